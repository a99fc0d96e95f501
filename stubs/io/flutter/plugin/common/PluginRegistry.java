// Stand-in for Flutter's embedding, written for this project: what the older plugin registration
// hands a plugin's static registerWith.
package io.flutter.plugin.common;

import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Context context();

        PlatformViewRegistry platformViewRegistry();
    }
}
