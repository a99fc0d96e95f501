/*
 * Registers two Flutter platform-view factories, one for local and one for remote SkyWay video,
 * and each builds a view that inflates a Canvas layout and hands that Canvas to a PeerWrapper
 * looked up by the "id" creation argument. Views reach the plugin only through the
 * AddLifecycleObserver and RemoveLifecycleObserver callbacks that the factories pass down. The
 * plugin keeps every registered observer in lifecycleObserverList and mirrors that list onto the
 * host activity's Lifecycle while one is attached. Views created before the activity attaches
 * therefore still get their observers added later, and a view's dispose takes back both its Canvas
 * and its observer.
 */
package jp.co.dorsaria.ngfclient.skyway;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.skyway.Peer.Browser.Canvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.dorsaria.ngfclient.R;

public class SkyWayViewPlugin implements FlutterPlugin, ActivityAware {

    /**
     * Holds observers for the plugin's whole life, apart from activity attachment; each attach
     * re-adds observers from this list, including after a configuration change.
     */
    private final List<LifecycleObserver> lifecycleObserverList = new ArrayList<>();
    /**
     * Null while no activity is attached.
     */
    private Lifecycle lifecycle;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        PlatformViewRegistry registry = binding.getPlatformViewRegistry();
        BinaryMessenger messenger = binding.getBinaryMessenger();

        // The view-type strings must match the ones the Dart side uses to create these platform
        // views; the method references let views add and remove observers without holding the
        // plugin.
        registry.registerViewFactory(
                "jp.co.dorsaria.ngfclient/skyway/localview",
                new LocalViewFactory(messenger, this::addLifecycleObserver, this::removeLifecycleObserver));
        registry.registerViewFactory(
                "jp.co.dorsaria.ngfclient/skyway/remoteview",
                new RemoteViewFactory(messenger, this::addLifecycleObserver, this::removeLifecycleObserver));

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Each attach fetches the new activity's Lifecycle and adds every stored observer, so
        // observers registered while no activity was attached are not lost.
        lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding);

        for (LifecycleObserver observer : lifecycleObserverList) {
            lifecycle.addObserver(observer);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach, then
        // onReattachedToActivityForConfigChanges adds the observers to the new Lifecycle.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Covers a detach with no attach before it; observers stay in the list either way, so the
        // next attach can add them again.
        if (lifecycle == null) {
            return;
        }
        for (LifecycleObserver observer : lifecycleObserverList) {
            lifecycle.removeObserver(observer);
        }
        lifecycle = null;
    }

    private void addLifecycleObserver(LifecycleObserver observer) {
        // The observer is recorded first so it outlives a detach; it joins a Lifecycle now only if
        // an activity is attached, otherwise onAttachedToActivity adds it.
        lifecycleObserverList.add(observer);

        if (lifecycle != null) {
            lifecycle.addObserver(observer);
        }
    }

    private void removeLifecycleObserver(LifecycleObserver observer) {
        // Removing from both the list and the live Lifecycle keeps a disposed view's observer from
        // being re-added on a later attach.
        lifecycleObserverList.remove(observer);

        if (lifecycle != null) {
            lifecycle.removeObserver(observer);
        }
    }

    // -------------------------------------------------------------------------
    //   PlatformViewFactory
    // -------------------------------------------------------------------------
    public static abstract class SkyWayPlatformViewFactory extends PlatformViewFactory {

        private static final String TAG = SkyWayPlatformViewFactory.class.getSimpleName();
        private final BinaryMessenger messenger;
        private final AddLifecycleObserver addLifecycleObserver;
        private final RemoveLifecycleObserver removeLifecycleObserver;

        public SkyWayPlatformViewFactory(BinaryMessenger messenger, AddLifecycleObserver addLifecycleObserver, RemoveLifecycleObserver removeLifecycleObserver) {
            // StandardMessageCodec decodes the Dart creation params, so a Dart map {"id": "abc"}
            // arrives here as a java.util.Map with a String value.
            super(StandardMessageCodec.INSTANCE);
            this.messenger = messenger;
            this.addLifecycleObserver = addLifecycleObserver;
            this.removeLifecycleObserver = removeLifecycleObserver;
        }

        @Override
        public PlatformView create(Context context, int id, Object args) {
            // The application context, not the view's own context, must implement HasSkyWayCache;
            // if it doesn't, view creation fails with IllegalStateException.
            final Context applicationContext = context.getApplicationContext();
            if (!(applicationContext instanceof HasSkyWayCache)) {
                throw new IllegalStateException("context is not implements HasSkyWayCache. " + context.getClass());
            }
            // peerId stays null unless args is a Map holding a String under "id"; args of null or
            // {"id": 5} both end with a null peer.
            String peerId = null;
            if (args instanceof Map) {
                final Map<?, ?> map = (Map<?, ?>) args;
                if (map.get("id") instanceof String) {
                    peerId = (String) map.get("id");
                }
            }

            // The cache is a ConcurrentHashMap, which takes no null key.
            PeerWrapper peer = peerId == null ? null : ((HasSkyWayCache) applicationContext).getSkyWayCache().get(peerId);
            // A missing or unknown id only logs a warning; the view is still built, with a null
            // peer and a Canvas given to no peer.
            if (peer == null) {
                Log.w(TAG, "invalid args. " + args);
            }

            return createPlatformView(id, context, peer, messenger, addLifecycleObserver, removeLifecycleObserver);
        }

        /**
         * Subclasses pick the concrete view type; peer may be null here.
         */
        abstract PlatformView createPlatformView(int id, Context context, PeerWrapper peer, BinaryMessenger messenger, AddLifecycleObserver addLifecycleObserver, RemoveLifecycleObserver removeLifecycleObserver);


    }

    /**
     * Builds views whose Canvas is registered through the peer's local-view methods.
     */
    public static class LocalViewFactory extends SkyWayPlatformViewFactory {

        public LocalViewFactory(BinaryMessenger messenger, AddLifecycleObserver addLifecycleObserver, RemoveLifecycleObserver removeLifecycleObserver) {
            super(messenger, addLifecycleObserver, removeLifecycleObserver);
        }

        @Override
        PlatformView createPlatformView(int id, Context context, PeerWrapper peer, BinaryMessenger messenger, AddLifecycleObserver addLifecycleObserver, RemoveLifecycleObserver removeLifecycleObserver) {
            return new LocalPlatformView(id, context, peer, messenger, addLifecycleObserver, removeLifecycleObserver);
        }
    }

    /**
     * Builds views whose Canvas is registered through the peer's remote-view methods.
     */
    public static class RemoteViewFactory extends SkyWayPlatformViewFactory {

        public RemoteViewFactory(BinaryMessenger messenger, AddLifecycleObserver addLifecycleObserver, RemoveLifecycleObserver removeLifecycleObserver) {
            super(messenger, addLifecycleObserver, removeLifecycleObserver);
        }

        @Override
        PlatformView createPlatformView(int id, Context context, PeerWrapper peer, BinaryMessenger messenger, AddLifecycleObserver addLifecycleObserver, RemoveLifecycleObserver removeLifecycleObserver) {
            return new RemotePlatformView(id, context, peer, messenger, addLifecycleObserver, removeLifecycleObserver);
        }
    }


    // -------------------------------------------------------------------------
    //   PlatformView
    // -------------------------------------------------------------------------
    public static abstract class SkyWayPlatformView implements PlatformView {
        private final View view;
        private final Canvas canvas;
        private final PeerWrapper peer;
        private final RemoveLifecycleObserver removeLifecycleObserver;
        /**
         * Set only when a peer exists; dispose uses its null to skip removal.
         */
        private LifeCycleObserver observer;

        public SkyWayPlatformView(int id, Context context, PeerWrapper peer, BinaryMessenger messenger, AddLifecycleObserver addLifecycleObserver, RemoveLifecycleObserver removeLifecycleObserver) {
            // Inflates with a null root, so the layout's root View is returned as the platform
            // view itself.
            this.view = View.inflate(context, R.layout.skyway_canvas, null);
            this.canvas = view.findViewById(R.id.canvas);
            // Mirroring is turned off for every view, local and remote alike.
            this.canvas.mirror = false;

            this.peer = peer;
            // Canvas registration and the lifecycle observer both need a non-null peer; without
            // one the view is a bare Canvas.
            if (peer != null) {
                addCanvasToPeer(canvas, peer);
                // The observer is built from the view id and messenger and handed to the plugin,
                // which adds it to the activity Lifecycle now or on the next attach.
                observer = new LifeCycleObserver(context, messenger, id);
                addLifecycleObserver.accept(observer);
            }
            this.removeLifecycleObserver = removeLifecycleObserver;
        }

        @Override
        public View getView() {
            return view;
        }

        abstract protected void addCanvasToPeer(Canvas canvas, PeerWrapper peer);
        abstract protected void removeCanvasFromPeer(Canvas canvas, PeerWrapper peer);

        @Override
        public void dispose() {
            // Undoes the constructor's steps under the same conditions: the Canvas leaves the peer
            // only if a peer was given, and the observer is removed only if one was made.
            if (peer != null) {
                removeCanvasFromPeer(canvas, peer);
            }
            if (observer != null){
                removeLifecycleObserver.accept(observer);
            }
        }
    }

    public static class LocalPlatformView extends SkyWayPlatformView {

        public LocalPlatformView(int id, Context context, PeerWrapper peer, BinaryMessenger messenger, AddLifecycleObserver addLifecycleObserver, RemoveLifecycleObserver removeLifecycleObserver) {
            super(id, context, peer, messenger, addLifecycleObserver, removeLifecycleObserver);
        }

        @Override
        protected void addCanvasToPeer(Canvas canvas, PeerWrapper peer) {
            peer.addLocalView(canvas);
        }

        @Override
        protected void removeCanvasFromPeer(Canvas canvas, PeerWrapper peer) {
            peer.removeLocalView(canvas);
        }
    }

    public static class RemotePlatformView extends SkyWayPlatformView {

        public RemotePlatformView(int id, Context context, PeerWrapper peer, BinaryMessenger messenger, AddLifecycleObserver addLifecycleObserver, RemoveLifecycleObserver removeLifecycleObserver) {
            super(id, context, peer, messenger, addLifecycleObserver, removeLifecycleObserver);
        }

        @Override
        protected void addCanvasToPeer(Canvas canvas, PeerWrapper peer) {
            peer.addRemoteView(canvas);
        }

        @Override
        protected void removeCanvasFromPeer(Canvas canvas, PeerWrapper peer) {
            peer.removeRemoteView(canvas);
        }
    }

    /**
     * Callback types let views reach the plugin's observer list without holding the plugin itself.
     */
    @FunctionalInterface
    public interface AddLifecycleObserver {
        void accept(LifecycleObserver value);
    }

    @FunctionalInterface
    public interface RemoveLifecycleObserver {
        void accept(LifecycleObserver value);
    }
}
