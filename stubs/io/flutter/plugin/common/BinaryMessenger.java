// Stand-in for Flutter's embedding, written for this project: channels set their handlers on it by
// name; a null handler removes the one set.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setHandler(String channel, Object handler);
}
