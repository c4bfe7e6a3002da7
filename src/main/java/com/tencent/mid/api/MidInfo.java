/*
 * Holds one identity record (imei, imsi, mac, mid, timestamp, guid) and converts it to and from
 * JSON. fromJson fills a fresh object from a string, and toString serializes through toJson, which
 * lets MidProvider pass records around as JSON text.
 */
package com.tencent.mid.api;

import e.f.b.c.d_2;

import org.json.JSONException;
import org.json.JSONObject;

public class MidInfo {

  private static e.f.b.c.a LOGGER = d_2.a();
  private String imei = null;
  private String imsi = null;
  private String mac = null;
  /**
   * These defaults remain whenever fromJson cannot read a field: mid "0", ts 0, guid 0, and null
   * for the strings.
   */
  private String mid = "0";
  private long ts = 0;
  private long guid = 0;


  public static MidInfo fromJson(String s) {
    MidInfo info = new MidInfo();
    // If this check fails or parsing throws, the object still comes back with its defaults rather
    // than null. A failure midway keeps any fields set before it.
    if (d_2.g(s)) {
      try {
        JSONObject json = new JSONObject(s);
        if (!json.isNull("imei")) {
          info.setImei(json.getString("imei"));
        }
        if (!json.isNull("imsi")) {
          info.setImsi(json.getString("imsi"));
        }

        if (!json.isNull("mac")) {
          info.setMac(json.getString("mac"));
        }
        if (!json.isNull("mid")) {
          info.setMid(json.getString("mid"));
        }
        if (!json.isNull("ts")) {
          info.setTimestamp(json.getLong("ts"));
        }
        if (!json.isNull("ver")) {
          json.optInt("ver", 0);
        }
        if (!json.isNull("guid")) {
          // optLong falls back to 0 when the value is not a number.
          info.guid = json.optLong("guid", 0);
        }
      } catch (JSONException e) {
        LOGGER.g(e.toString());
      }
    }
    return info;
  }


  JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      d_2.a(json, "imei", imei);
      d_2.a(json, "imsi", imsi);
      d_2.a(json, "mac", mac);
      d_2.a(json, "mid", mid);
      // guid is written under its own catch, so a failure there still lets ts be written.
      try {
        json.put("guid", guid);
      } catch (Throwable th) {
      }
      json.put("ts", ts);
    } catch (JSONException e) {
      LOGGER.g(e.toString());
    }
    return json;
  }


  public void setTimestamp(long time) {
    ts = time;
  }


  public void setImei(String imei) {
    this.imei = imei;
  }


  public String getMid() {
    return mid;
  }


  public void setImsi(String imsi) {
    this.imsi = imsi;
  }


  public long getTimestamp() {
    return ts;
  }


  public void setMac(String mac) {
    this.mac = mac;
  }


  public void setMid(String mid) {
    this.mid = mid;
  }


  public boolean isMidValid() {
    return d_2.f(this.mid);
  }


  @Override
  public String toString() {
    JSONObject json = this.toJson();
    return json.toString();
  }
}
