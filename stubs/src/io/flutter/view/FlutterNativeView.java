/*
 * Stand-in for the Flutter engine's native view (io.flutter.view.FlutterNativeView): the engine that can't be had
 * here. It only holds the context it was made for.
 */
package io.flutter.view;

import android.content.Context;

public class FlutterNativeView {
    private final Context context;

    public FlutterNativeView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
