// Stand-in for Flutter's embedding, written for this project.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
    /**
     * The stand-in hands creation arguments on as Java objects, so the codec goes unused.
     */
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int id, Object args);
}
