// Stand-in for Flutter's embedding, written for this project. Values pass between the stand-in's
// Dart side and Java as Java objects, so nothing is encoded.
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private StandardMessageCodec() {
    }
}
