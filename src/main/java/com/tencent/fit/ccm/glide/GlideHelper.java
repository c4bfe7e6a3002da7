package com.tencent.fit.ccm.glide;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideHelper {

  /**
   * Both overloads cast the returned manager. Anything that is not a GlideRequestManager throws
   * ClassCastException.
   */
  public static GlideRequestManager with(Context context) {
    return (GlideRequestManager) Glide.d(context);
  }

  public static GlideRequestManager with(Fragment fragment) {
    return (GlideRequestManager) Glide.with(fragment);
  }
}
