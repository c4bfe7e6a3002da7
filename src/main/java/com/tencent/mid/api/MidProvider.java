/*
 * ContentProvider used as a string channel for mid data rather than for table access; query,
 * delete and update do nothing useful. Reads go through getType, which parses the last URI segment
 * as a number and answers with a mid or a JSON record. Writes go through insert, which parses the
 * segment the same way and hands a MidInfo built from the "mid" value to f_2.a(context). Both
 * return an error code or null instead of throwing.
 */
package com.tencent.mid.api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import e.f.b.b.f_2;
import e.f.b.c.d_2;

public class MidProvider
    extends ContentProvider {

  public static final int RESP_MID = 1;
  public static final int RESP_MID_INFO = 2;
  public static final int RESP_MID_INFO_WITHOUT_PRIVACY = 3;
  public static final int PATH_SAVE_MID = 10;
  public static final int PATH_SAVE_MID_INFO = 11;

  public static final int ERR_REQUEST = -1;
  public static final int ERR_OTHER = -2;


  @Override
  public boolean onCreate() {
    return false;
  }


  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    return null;
  }


  // 路径最后一段：1 返回 mid；2、3 返回去掉 imei/imsi/mac 的 MidInfo JSON
  @Override
  public String getType(Uri uri) {
    String path = uri.getLastPathSegment();
    Context context = this.getContext().getApplicationContext();
    context.getPackageName();
    // When d_2.e rejects the segment, the answer is "-1" (ERR_REQUEST) as text.
    if (d_2.e(path)) {
      return String.valueOf(ERR_REQUEST);
    }

    String type = "";
    try {
      // A non-numeric segment throws here and is answered with "-2". A number outside 1 to 3 falls
      // through and returns the empty string; for example, ".../abc" gives "-2" and ".../7" gives
      // "".
      int respType = Integer.parseInt(path);
      switch (respType) {
        case RESP_MID:
          MidInfo midInfo = f_2.a(context).e();
          return midInfo == null ? null : midInfo.getMid();
        case RESP_MID_INFO:
          midInfo = f_2.a(context).e();
          if (midInfo == null) {
            return null;
          }
          // imei, imsi and mac are set to empty strings on the record before it is serialized, so
          // those three keys carry "" in the JSON.
          midInfo.setImei("");
          midInfo.setImsi("");
          midInfo.setMac("");
          return midInfo.toString();
        case RESP_MID_INFO_WITHOUT_PRIVACY:
          // Produces the same output as RESP_MID_INFO, but the record comes from f() instead of
          // e().
          midInfo = f_2.a(context).f();
          if (midInfo == null) {
            return null;
          }
          midInfo.setImei("");
          midInfo.setImsi("");
          midInfo.setMac("");
          return midInfo.toString();
        default:
          break;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      return String.valueOf(ERR_OTHER);
    }
    return type;
  }


  // 路径最后一段为 10、11 时，若本地 mid 无效，则保存传入的 MidInfo
  @Override
  public Uri insert(Uri uri, ContentValues values) {

    String path = uri.getLastPathSegment();

    Context appCtx = getContext().getApplicationContext();
    if (appCtx == null) {
      return null;
    }
    appCtx.getPackageName();

    if (d_2.e(path)) {
      return null;
    }

    int pathCode = 0;
    try {
      pathCode = Integer.parseInt(path);
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }

    String currentMid = "";
    switch (pathCode) {
      case MidProvider.PATH_SAVE_MID:
        try {
          // The "mid" value holds a whole MidInfo JSON string, not just the mid.
          String savedMidInfoStr = values.getAsString("mid");
          Context context = getContext().getApplicationContext();
          currentMid = MidUtils.getMid(context);
          // The incoming record is stored only when the local mid fails the same d_2.f check that
          // isMidValid uses. Any exception is swallowed, and insert still returns null.
          if (!d_2.f(currentMid)) {
            MidInfo savedMidInfo = MidInfo.fromJson(savedMidInfoStr);
            f_2.a(appCtx)
                .a(savedMidInfo, false);
          }
        } catch (Throwable th) {

        }
        break;
      case MidProvider.PATH_SAVE_MID_INFO:
        try {
          String savedMidInfoStr = values.getAsString("mid");
          Context context = getContext().getApplicationContext();
          currentMid = MidUtils.getMid(context);
          if (!d_2.f(currentMid)) {
            MidInfo savedMidInfo = MidInfo.fromJson(savedMidInfoStr);
            // Same as PATH_SAVE_MID, except the record is passed to b() instead of a().
            f_2.a(appCtx)
                .b(savedMidInfo, false);
          }

        } catch (Throwable th) {

        }
        break;
    }
    return null;
  }


  /**
   * dummy method
   */
  @Override
  public int delete(Uri p1, String p2, String[] p3) {
    return 0;
  }


  /**
   * dummy method
   */
  @Override
  public int update(Uri p1, ContentValues p2, String p3, String[] p4) {
    return 0;
  }
}
