/*
 * Lazily created singleton that shows centered toasts by posting to the main-thread Handler, so it
 * can be called from any thread. The resource-id overloads resolve the string first, on the
 * caller's thread.
 */
package com.tencent.txccm.base.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

  private static ToastHelper instance;

  private ToastHelper() {
  }

  public static ToastHelper getInstance() {
    if (instance == null) {
      instance = new ToastHelper();
    }
    return instance;
  }

  public void showToast(final Context context, int resId) {
    showToast(context, resId, Toast.LENGTH_SHORT);
  }

  public void showToast(final Context context, int resId, final int duration) {
    final String string = context.getString(resId);
    showToast(context, string, duration);
  }

  public void showToast(final Context context, final String text) {
    showToast(context, text, Toast.LENGTH_SHORT);
  }

  public void showToast(final Context context, final String text, final int duration) {

    Handler handler = MainHandler.getHandler();
    handler.post(new Runnable() {
      @Override
      public void run() {
        // LENGTH_SHORT is replaced right away by setDuration, so the caller's duration decides how
        // long the toast shows.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    });
  }
}
