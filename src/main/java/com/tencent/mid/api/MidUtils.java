/*
 * Static shortcuts that pass their argument to f_2.a(context) or e.f.b.a.a and return the result
 * unchanged; MidProvider uses getMid to check the local mid.
 */
package com.tencent.mid.api;

import android.content.Context;

import e.f.b.b.f_2;

public class MidUtils {

  public static String getMid(Context context) {
    return f_2.a(context).b();
  }


  public static boolean isNonEmpty(String s) {
    return e.f.b.a.a.a(s);
  }


  public static String getDeviceMid(Context context) {
    return f_2.a(context).d();
  }
}
