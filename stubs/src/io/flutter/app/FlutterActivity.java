/*
 * Stand-in for the Flutter engine's v1 embedding (io.flutter.app.FlutterActivity), a host that can't be had here.
 * It creates the FlutterView (through createFlutterView, or a plain one) and hands it out; no Dart runs.
 */
package io.flutter.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity {
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = createFlutterView(this);
        if (flutterView == null) {
            flutterView = new FlutterView(this, null, createFlutterNativeView());
            setContentView(flutterView);
        }
    }

    public FlutterView createFlutterView(Context context) {
        return null;
    }

    /**
     * Flutter's own FlutterActivity returns null here and leaves the FlutterView to make its
     * native view; this stub makes one itself.
     */
    public FlutterNativeView createFlutterNativeView() {
        return new FlutterNativeView(this);
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }
}
