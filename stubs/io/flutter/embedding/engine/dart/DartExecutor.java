// Stand-in for Flutter's embedding, written for this project: the engine's messenger. Channels
// register their handlers here by name, and the Dart side (the example and the tests) calls them
// through invokeMethod, listen and cancel, on the main thread.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Invokes a method as Dart would; a channel with no method handler answers notImplemented.
     */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        if (handlers.get(channel) instanceof MethodChannel.MethodCallHandler handler) {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Subscribes to an event channel; false when no stream handler is set on it.
     */
    public boolean listen(String channel, EventChannel.EventSink events) {
        if (handlers.get(channel) instanceof EventChannel.StreamHandler handler) {
            handler.onListen(null, events);
            return true;
        }
        return false;
    }

    public void cancel(String channel) {
        if (handlers.get(channel) instanceof EventChannel.StreamHandler handler) {
            handler.onCancel(null);
        }
    }
}
