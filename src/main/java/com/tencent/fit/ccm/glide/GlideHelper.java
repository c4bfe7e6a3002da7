package com.tencent.fit.ccm.glide;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideHelper {

  /**
   * Both overloads hand out Glide's own request manager, bound to the context's or the fragment's lifecycle.
   */
  public static RequestManager with(Context context) {
    return Glide.with(context);
  }

  public static RequestManager with(Fragment fragment) {
    return Glide.with(fragment);
  }
}
