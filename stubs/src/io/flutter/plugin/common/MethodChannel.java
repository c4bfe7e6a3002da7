/*
 * Stand-in for the Flutter engine's MethodChannel (io.flutter.plugin.common): binds a handler to a named channel
 * of a FlutterView, which delivers the calls made on that channel.
 */
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final FlutterView view;
    private final String name;

    public MethodChannel(FlutterView view, String name) {
        this.view = view;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // The handler is bound as given, so calls reach it unencoded, unlike Flutter, where a
        // codec decodes each binary message first.
        view.setMessageHandler(name, handler);
    }
}
