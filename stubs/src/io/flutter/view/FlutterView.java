/*
 * Stand-in for the Flutter engine's view (io.flutter.view.FlutterView). No Dart runs here: the view keeps the
 * initial route and the method-channel handlers the app registers, tells its first-frame listeners once it is
 * attached, and lets a run call a channel method the way Dart would (invokeMethod) and read the reply.
 */
package io.flutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterView extends FrameLayout {
    public interface FirstFrameListener {
        void onFirstFrame();
    }

    private final List<FirstFrameListener> firstFrameListeners = new ArrayList<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private String initialRoute = "/";

    public FlutterView(Context context, AttributeSet attrs, FlutterNativeView nativeView) {
        super(context, attrs);
    }

    public void setInitialRoute(String route) {
        // The route is only stored for getInitialRoute, while Flutter's view also passes it to
        // Dart over its navigation channel.
        initialRoute = route;
    }

    public String getInitialRoute() {
        return initialRoute;
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            // Flutter calls these listeners when the engine draws its first frame; here they run
            // after every attach to a window, with no frame drawn.
            for (FirstFrameListener listener : new ArrayList<>(firstFrameListeners)) listener.onFirstFrame();
        });
    }

    /** Binds (or with null, unbinds) the handler of a channel, as MethodChannel does. */
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Calls a channel method as the Dart side would; an unbound channel answers notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), result);
    }
}
