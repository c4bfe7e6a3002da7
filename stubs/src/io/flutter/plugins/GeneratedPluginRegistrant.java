/*
 * Stand-in for the registrant the Flutter tool generates (io.flutter.plugins). The app uses no Dart package
 * plugins, so there is nothing to register; its own channels come from FlutterPluginRegistry.
 */
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterActivity registry) {
    }
}
