// Stand-in for the SkyWay Android SDK, written for this project: the event handling shared by
// Peer, MediaConnection and DataConnection. Not an SDK type.
package io.skyway.Peer;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One handler per event. Events are posted to the main looper; handlers are looked up then. */
abstract class Emitter<E extends Enum<E>> {
    private final Map<E, OnCallback> handlers = new ConcurrentHashMap<>();

    /** Sets the handler for event; null removes it. */
    public void on(E event, OnCallback callback) {
        if (callback == null) {
            handlers.remove(event);
        } else {
            handlers.put(event, callback);
        }
    }

    /** Calls the handler at once; for use inside a posted task. */
    void fire(E event, Object arg) {
        OnCallback callback = handlers.get(event);
        if (callback != null) {
            callback.onCallback(arg);
        }
    }

    void emit(E event, Object arg) {
        post(() -> fire(event, arg));
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
