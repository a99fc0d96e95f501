// Stand-in for Flutter's embedding, written for this project. The Flutter tool generates this class
// from the Dart app's pub plugins; the Dart app is not in this repo, so it registers none.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
