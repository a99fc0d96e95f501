/*
 * Ties an Android lifecycle to the application-wide PeerWrapper map, pausing and resuming every
 * cached wrapper and emptying the map on destroy. A per-id event channel reports onResume to Dart
 * while a listener is subscribed. Its stream handler is attached in onCreate and removed in
 * onDestroy, so Dart can subscribe only between those calls.
 */
package jp.co.dorsaria.ngfclient.skyway;

import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

public class LifeCycleObserver implements DefaultLifecycleObserver, EventChannel.StreamHandler {

    private EventChannel.EventSink eventSink;

    private final HasSkyWayCache cache;

    private final EventChannel eventChannel;

    /**
     * Throws IllegalStateException unless the application context implements HasSkyWayCache, as
     * NgfApplication does.
     */
    public LifeCycleObserver(final Context context, final BinaryMessenger messenger,final int id) {
        final Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof HasSkyWayCache) {
            this.cache = (HasSkyWayCache) applicationContext;
        } else {
            throw new IllegalStateException("context is not implements HasSkyWayCache. " + applicationContext.getClass());
        }
        eventChannel = new EventChannel(messenger, "jp.co.dorsaria.ngfclient/skyway/lifecycle/event/" + id);
    }

    @Override
    public void onCreate(final LifecycleOwner owner) {
        this.eventChannel.setStreamHandler(this);
    }

    @Override
    public void onResume(final LifecycleOwner owner) {
        // Every cached wrapper is resumed before Dart is told.
        for (PeerWrapper o : cache.getSkyWayCache().values()) {
            o.resume();
        }

        if (this.eventSink != null) {
            final Map<String, Object> rets = new HashMap<>();
            rets.put("event", "onResume");
            this.eventSink.success(rets);
        }
    }

    @Override
    public void onPause(final LifecycleOwner owner) {
        for (PeerWrapper o : cache.getSkyWayCache().values()) {
            o.pause();
        }
    }

    @Override
    public void onDestroy(final LifecycleOwner owner) {
        // Clearing the application-wide map drops every cached wrapper, including any added
        // through other observers.
        cache.getSkyWayCache().clear();
        this.eventChannel.setStreamHandler(null);
    }

    @Override
    public void onListen(final Object arguments, final EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(final Object arguments) {
        this.eventSink = null;
    }
}
