/*
 * Process-wide singleton that keeps a single mid string in a private SharedPreferences file named
 * after the package.
 */
package com.tencent.mid.api;

import android.content.Context;
import android.content.SharedPreferences;

public class MidStore {

  private static MidStore instance;
  private Context context = null;
  private SharedPreferences prefs = null;
  private String midKey = "__QQ_MID_STR__";


  private MidStore(Context ctx) {
    context = ctx.getApplicationContext();
    prefs = context.getSharedPreferences(context.getPackageName() + ".mid.world.ro",
        Context.MODE_PRIVATE);
  }


  /**
   * The first caller's context builds the instance; contexts passed in later calls are ignored.
   */
  public static MidStore getInstance(Context ctx) {
    if (instance == null) {
      synchronized (MidStore.class) {
        if (instance == null) {
          instance = new MidStore(ctx);
        }
      }
    }
    return instance;
  }


  public String getMid() {
    return prefs.getString(midKey, null);
  }


  public void saveMid(String newMid) {
    // The write is skipped when the value is unchanged. A null value always goes through, and
    // commit writes synchronously.
    if (newMid != null && newMid.equals(this.getMid())) {
      return;
    }

    //保存新的mid，覆盖旧值
    prefs.edit().putString(midKey, newMid).commit();
  }

}
