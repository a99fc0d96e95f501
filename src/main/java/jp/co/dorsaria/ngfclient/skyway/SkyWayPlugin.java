/*
 * Connects Flutter to native SkyWay peer objects over two channels. Method calls are dispatched by
 * name to one handler, which looks up PeerWrapper instances in a map keyed by peer id and replies
 * through a wrapper that lets only the first reply through. The same handler is the stream
 * handler, so peer, media and data callbacks become maps pushed to Dart through the event sink. A
 * peer must first be created with "open", because every other call finds its peer by the id that
 * "open" returned. The map comes from the application context, which must implement
 * HasSkyWayCache.
 */
package jp.co.dorsaria.ngfclient.skyway;

import android.content.Context;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.dorsaria.ngfclient.skyway.value.CallbackType;
import jp.co.dorsaria.ngfclient.skyway.value.ErrorCode;

import org.apache.commons.lang3.RandomUtils;

/**
 * Registered either through the deprecated registrar or the current embedding; both paths end in
 * setupChannel, so the channels are set up the same way.
 */
public class SkyWayPlugin implements FlutterPlugin {

    /**
     * Kept as fields only so tearDownChannel can detach their handlers and drop them.
     */
    private MethodChannel methodChannel;
    private EventChannel eventChannel;

    /**
     * Legacy entry point: builds a fresh plugin and uses the registrar's context. The handler
     * constructor still resolves the application context from it.
     */
    @Deprecated
    @SuppressWarnings("unused")
    public static void registerWith(PluginRegistry.Registrar registrar) {
        SkyWayPlugin plugin = new SkyWayPlugin();
        plugin.setupChannel(registrar.messenger(), registrar.context());
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The application context is passed on, and the handler constructor throws
        // IllegalStateException if it does not implement HasSkyWayCache, so attaching fails at
        // this call.
        setupChannel(binding.getBinaryMessenger(), binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        tearDownChannel();
    }

    /**
     * One handler instance serves both channels, so the sink stored by onListen is the one the
     * peer listeners (registered in open) write to. The channel names must match the Dart side
     * exactly.
     */
    private void setupChannel(BinaryMessenger messenger, Context context) {
        // Setup MethodChannel
        methodChannel = new MethodChannel(messenger, "jp.co.dorsaria.ngfclient/skyway");
        // May throw IllegalStateException before either channel has a handler.
        SkyWayPluginHandler handler = new SkyWayPluginHandler(context);
        methodChannel.setMethodCallHandler(handler);

        // Setup EventChannel
        eventChannel = new EventChannel(messenger, "jp.co.dorsaria.ngfclient/skyway/event");
        eventChannel.setStreamHandler(handler);
    }

    /**
     * The null checks let this run more than once. Clearing the handlers stops dispatch to the
     * handler, but no PeerWrapper in the cache is destroyed here; the map lives on the application
     * context.
     */
    private void tearDownChannel() {
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
        }

        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
            eventChannel = null;
        }
    }

    /**
     * Ensures a Flutter Result gets at most one reply. For example, if a callback calls success
     * and then error, only success reaches Dart and the error is logged and dropped.
     */
    private static class ResultWrapper implements MethodChannel.Result {

        private static final String TAG = ResultWrapper.class.getSimpleName();

        private final MethodChannel.Result delegate;

        /**
         * getAndSet makes the check and the mark one atomic step, so two threads replying at once
         * cannot both reach the delegate.
         */
        private final AtomicBoolean done = new AtomicBoolean(false);

        public ResultWrapper(MethodChannel.Result delegate) {
            this.delegate = delegate;
        }

        @Override
        public void success(Object result) {
            // getAndSet returns the old value: the first reply sees false and delegates, and every
            // later reply sees true.
            if (done.getAndSet(true)) {
                Log.w(TAG, "success is called, but replay already submitted.");
            } else {
                delegate.success(result);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage,
                          Object errorDetails) {
            // Same single-reply rule as success, shared through the one flag, so a success
            // followed by an error counts as a second reply.
            if (done.getAndSet(true)) {
                Log.w(TAG, "error is called, but replay already submitted.");
            } else {
                delegate.error(errorCode, errorMessage, errorDetails);
            }
        }

        @Override
        public void notImplemented() {
            // A notImplemented also uses up the one reply.
            if (done.getAndSet(true)) {
                Log.w(TAG, "notImplemented is called, but replay already submitted.");
            } else {
                delegate.notImplemented();
            }
        }
    }

    /**
     * Turns channel calls into PeerWrapper operations and turns PeerWrapper listener callbacks
     * into event maps. All state is the shared cache plus the current sink.
     */
    private static class SkyWayPluginHandler implements MethodChannel.MethodCallHandler,
        EventChannel.StreamHandler, PeerWrapper.MediaListener, PeerWrapper.DataListener {

        /**
         * Argument map keys; they must match the keys the Dart side puts in its call arguments.
         */
        public static final String METHOD_ARGS_KEY_API_KEY = "apiKey";
        public static final String METHOD_ARGS_KEY_DOMAIN = "domain";
        public static final String METHOD_ARGS_KEY_PEER_ID = "peerId";
        public static final String METHOD_ARGS_KEY_TARGET_PEER_ID = "targetPeerId";
        public static final String METHOD_ARGS_KEY_ENABLED_AUDIO = "enabledAudio";
        public static final String METHOD_ARGS_KEY_ENABLED_VIDEO = "enabledVideo";
        public static final String METHOD_ARGS_KEY_REMOTE_PEER_ID = "remotePeerId";
        public static final String METHOD_ARGS_KEY_ENABLED = "enabled";
        public static final String METHOD_ARGS_KEY_DATA = "data";

        /**
         * Event map keys. Every event has type and event; peerId, from, code, message and data
         * appear only for the events that set them.
         */
        public static final String SINK_EVENT_KEY_TYPE = "type";
        public static final String SINK_EVENT_KEY_EVENT = "event";
        public static final String SINK_EVENT_KEY_CODE = "code";
        public static final String SINK_EVENT_KEY_MESSAGE = "message";
        public static final String SINK_EVENT_KEY_PEER_ID = "peerId";
        public static final String SINK_EVENT_KEY_FROM = "from";
        public static final String SINK_EVENT_KEY_DATA = "data";

        private final Context context;
        /**
         * Peer id to wrapper. open inserts, destroy removes, and every other method finds its peer
         * here; an unknown id behaves like a missing argument.
         */
        private final Map<String, PeerWrapper> cache;
        /**
         * Null until Dart listens and again after cancel; any event raised while it is null is
         * dropped, not queued.
         */
        private EventChannel.EventSink eventSink;

        /**
         * Fails fast when the application context cannot supply the shared cache, so no handler
         * exists without one.
         */
        public SkyWayPluginHandler(Context context) {
            this.context = context;
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof HasSkyWayCache) {
                this.cache = ((HasSkyWayCache) applicationContext).getSkyWayCache();
            } else {
                throw new IllegalStateException(
                    "context is not implements HasSkyWayCache. " + context.getClass()
                );
            }
        }

        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            // Wrapping once here gives every method below the single-reply guarantee, including
            // the asynchronous callbacks.
            MethodChannel.Result r = new ResultWrapper(result);
            switch (call.method) {
                case "open" -> open(call, r);
                case "destroy" -> destroy(call, r);
                case "listAllPeers" -> listAllPeers(call, r);
                case "call" -> call(call, r);
                case "connect" -> connect(call, r);
                case "close" -> close(call, r);
                case "accept" -> accept(call, r);
                case "reject" -> reject(call, r);
                case "switchCamera" -> switchCamera(call, r);
                case "setEnabledLocalAudio" -> setEnabledLocalAudio(call, r);
                case "setEnabledLocalVideo" -> setEnabledLocalVideo(call, r);
                case "send" -> send(call, r);
                case "closeMediaConnection" -> closeMediaConnection(call, r);
                case "closeDataConnection" -> closeDataConnection(call, r);
                // Any unknown method name is answered with notImplemented, not an error.
                default -> r.notImplemented();
            }
        }

        private void open(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            String apiKey = null;
            String domain = null;
            // Pattern matching leaves a value null when the arguments are not a map, the key is
            // absent, or the value has the wrong type; the null check below then rejects the call.
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_API_KEY) instanceof String value) {
                    apiKey = value;
                }
                if (args.get(METHOD_ARGS_KEY_DOMAIN) instanceof String value) {
                    domain = value;
                }
            }

            if (apiKey == null || domain == null) {
                result.error(
                    ErrorCode.INVALID_ARGUMENTS.code(),
                    "'apiKey' and 'domain' must not be null.",
                    null
                );
                return;
            }

            // Formats a random int in [0, Integer.MAX_VALUE) as hex, e.g. 255 gives "ff". This
            // temporary key holds the wrapper in the cache while open is pending.
            PeerWrapper wrapper = new PeerWrapper(context);
            String idTemp = String.format("%x", RandomUtils.nextInt(0, Integer.MAX_VALUE));
            cache.put(idTemp, wrapper);

            // The success callback moves the wrapper from the temporary key to the id the service
            // assigned. Listeners are attached only then, so media and data events can reach Dart
            // only after the peer has its real id.
            wrapper.open(apiKey, domain, (id) -> {
                // If the temporary entry is already gone, the id is still returned to Dart, but
                // the wrapper is not re-cached under it.
                PeerWrapper peer = cache.remove(idTemp);
                if (peer != null) {
                    peer.setMediaListener(this);
                    peer.setDataListener(this);
                    cache.put(id, peer);
                }
                result.success(id);
            }, () -> {
                if (eventSink != null) {
                    Map<String, Object> event = new HashMap<>();
                    event.put(SINK_EVENT_KEY_TYPE, CallbackType.PEER.code());
                    event.put(SINK_EVENT_KEY_EVENT, "onClose");
                    eventSink.success(event);
                }
            }, (errCd, errMsg) -> {
                // A failed open drops the temporary entry, so the cache never keeps a wrapper that
                // has no real id.
                cache.remove(idTemp);
                result.error(errCd.code(), errMsg, null);
            });
        }

        /**
         * A missing peer id or an unknown peer is answered with success, so destroy can be called
         * repeatedly. For a known peer, the cache entry is removed and the reply sent only once
         * the wrapper reports that it is destroyed.
         */
        private void destroy(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            String peerId = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peerId = value;
                }
            }

            if (peerId == null) {
                result.success(null);
                return;
            }

            PeerWrapper peer = cache.get(peerId);
            if (peer != null) {
                // peerId is reassigned above, so it is not effectively final; the lambda needs
                // this final copy.
                String key = peerId;
                peer.destroy(() -> {
                    cache.remove(key);
                    result.success(null);
                });
            } else {
                result.success(null);
            }
        }

        /**
         * Needs a cached peer. The value the wrapper passes to its success callback is forwarded
         * to Dart unchanged.
         */
        private void listAllPeers(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
            }

            if (peer == null) {
                // Argument errors carry only the code; the message is null.
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            peer.listAllPeers(result::success, (errCd, errMsg) -> {
                result.error(errCd.code(), errMsg, null);
            });
        }

        /**
         * Starts an outgoing media call. All four arguments are required; a boxed Boolean stays
         * null when the key is missing or not a bool, which rejects the call.
         */
        private void call(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            String targetId = null;
            Boolean enabledAudio = null;
            Boolean enabledVideo = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
                if (args.get(METHOD_ARGS_KEY_TARGET_PEER_ID) instanceof String value) {
                    targetId = value;
                }
                if (args.get(METHOD_ARGS_KEY_ENABLED_AUDIO) instanceof Boolean value) {
                    enabledAudio = value;
                }
                if (args.get(METHOD_ARGS_KEY_ENABLED_VIDEO) instanceof Boolean value) {
                    enabledVideo = value;
                }
            }

            if (peer == null || targetId == null || enabledAudio == null || enabledVideo == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            // The reply is deferred until the wrapper reports success or an error code, which is
            // mapped with code().
            peer.call(targetId, enabledAudio, enabledVideo, () -> {
                result.success(null);
            }, (errCd, errMsg) -> {
                result.error(errCd.code(), errMsg, null);
            });
        }

        /**
         * Starts a data connection to the target, with the same deferred reply pattern as call.
         */
        private void connect(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            String targetId = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
                if (args.get(METHOD_ARGS_KEY_TARGET_PEER_ID) instanceof String value) {
                    targetId = value;
                }
            }

            if (peer == null || targetId == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            peer.connect(targetId, () -> {
                result.success(null);
            }, (errCd, errMsg) -> {
                result.error(errCd.code(), errMsg, null);
            });
        }

        /**
         * The wrapper's close takes only a completion callback, so close never replies with an
         * error once the peer is found.
         */
        private void close(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
            }

            if (peer == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            peer.close(() -> {
                result.success(null);
            });
        }

        /**
         * Answers an incoming media call, identified by remotePeerId, with the given audio and
         * video flags. All four arguments are required.
         */
        private void accept(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            String remoteId = null;
            Boolean enabledAudio = null;
            Boolean enabledVideo = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
                if (args.get(METHOD_ARGS_KEY_REMOTE_PEER_ID) instanceof String value) {
                    remoteId = value;
                }
                if (args.get(METHOD_ARGS_KEY_ENABLED_AUDIO) instanceof Boolean value) {
                    enabledAudio = value;
                }
                if (args.get(METHOD_ARGS_KEY_ENABLED_VIDEO) instanceof Boolean value) {
                    enabledVideo = value;
                }
            }

            if (peer == null || remoteId == null || enabledAudio == null || enabledVideo == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            peer.accept(remoteId, enabledAudio, enabledVideo, () -> result.success(null),
                (errCd, errMsg) -> result.error(errCd.code(), errMsg, null));
        }

        /**
         * Declines the incoming call from remotePeerId. The reply waits for the wrapper's success
         * or error.
         */
        private void reject(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            String remoteId = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
                if (args.get(METHOD_ARGS_KEY_REMOTE_PEER_ID) instanceof String value) {
                    remoteId = value;
                }
            }

            if (peer == null || remoteId == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            peer.reject(remoteId, () -> result.success(null),
                (errCd, errMsg) -> result.error(errCd.code(), errMsg, null));
        }

        /**
         * Needs only the peer id; the camera change is reported through the wrapper's callbacks.
         */
        private void switchCamera(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
            }

            if (peer == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            peer.switchCamera(() -> result.success(null),
                (errCd, errMsg) -> result.error(errCd.code(), errMsg, null));
        }

        /**
         * Synchronous: success is sent as soon as the wrapper call returns, with no error path
         * past argument checks.
         */
        private void setEnabledLocalAudio(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            Boolean enabled = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
                if (args.get(METHOD_ARGS_KEY_ENABLED) instanceof Boolean value) {
                    enabled = value;
                }
            }

            if (peer == null || enabled == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            peer.setEnabledLocalAudio(enabled);
            result.success(null);
        }

        /**
         * Same as setEnabledLocalAudio but for the local video track.
         */
        private void setEnabledLocalVideo(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            Boolean enabled = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
                if (args.get(METHOD_ARGS_KEY_ENABLED) instanceof Boolean value) {
                    enabled = value;
                }
            }

            if (peer == null || enabled == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            peer.setEnabledLocalVideo(enabled);
            result.success(null);
        }

        /**
         * The payload may be of any type the channel codec delivered; only a missing or null data
         * value is rejected, and the value is passed to the wrapper unchanged.
         */
        private void send(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            Object data = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
                data = args.get(METHOD_ARGS_KEY_DATA);
            }

            if (peer == null || data == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            peer.send(data, () -> result.success(null),
                (errCd, errMsg) -> result.error(errCd.code(), errMsg, null));
        }

        private void closeMediaConnection(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
            }

            if (peer == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            // Passes a null callback and replies at once, so success means the close was
            // requested, not that it finished.
            peer.closeMediaConnection(null);
            result.success(null);
        }

        private void closeDataConnection(MethodCall call, MethodChannel.Result result) {
            // 引数を整形
            PeerWrapper peer = null;
            if (call.arguments instanceof Map<?, ?> args) {
                if (args.get(METHOD_ARGS_KEY_PEER_ID) instanceof String value) {
                    peer = cache.get(value);
                }
            }

            if (peer == null) {
                result.error(ErrorCode.INVALID_ARGUMENTS.code(), null, null);
                return;
            }

            // Also replies right after the call, without waiting for any close event.
            peer.closeDataConnection();
            result.success(null);
        }

        /**
         * Only one sink is kept; a second listen replaces the first, and later events go only to
         * the newest listener.
         */
        @Override
        public void onListen(Object arguments, EventChannel.EventSink events) {
            this.eventSink = events;
        }

        @Override
        public void onCancel(Object arguments) {
            // After cancel, every listener callback below becomes a no-op until the next listen.
            this.eventSink = null;
        }

        /**
         * Each event is a new HashMap, which the standard codec sends to Dart as a map. Type MEDIA
         * plus the event name tell Dart how to route it.
         */
        @Override
        public void onMediaStream(String peerId) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.MEDIA.code());
                event.put(SINK_EVENT_KEY_EVENT, "onStream");
                event.put(SINK_EVENT_KEY_PEER_ID, peerId);
                eventSink.success(event);
            }
        }

        /**
         * Same shape as onStream with event "onClose"; the cache entry is not touched.
         */
        @Override
        public void onMediaClose(String peerId) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.MEDIA.code());
                event.put(SINK_EVENT_KEY_EVENT, "onClose");
                event.put(SINK_EVENT_KEY_PEER_ID, peerId);
                eventSink.success(event);
            }
        }

        /**
         * The code is always PEER_ERROR; the only detail about the cause is the message text.
         */
        @Override
        public void onMediaError(String peerId, String message) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.MEDIA.code());
                event.put(SINK_EVENT_KEY_EVENT, "onError");
                event.put(SINK_EVENT_KEY_PEER_ID, peerId);
                event.put(SINK_EVENT_KEY_CODE, ErrorCode.PEER_ERROR.code());
                event.put(SINK_EVENT_KEY_MESSAGE, message);
                eventSink.success(event);
            }
        }

        /**
         * Reports an incoming media call with both peerId and from; Dart can answer through accept
         * or reject.
         */
        @Override
        public void onMediaCall(String peerId, String from) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.MEDIA.code());
                event.put(SINK_EVENT_KEY_EVENT, "onCall");
                event.put(SINK_EVENT_KEY_PEER_ID, peerId);
                event.put(SINK_EVENT_KEY_FROM, from);
                eventSink.success(event);
            }
        }

        /**
         * Log lines are sent as events with only a message and no peer id.
         */
        @Override
        public void mediaLog(String message) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.MEDIA.code());
                event.put(SINK_EVENT_KEY_EVENT, "log");
                event.put(SINK_EVENT_KEY_MESSAGE, message);
                eventSink.success(event);
            }
        }

        /**
         * Sent with event name "onConnection", which differs from the callback name; Dart matches
         * on the string.
         */
        @Override
        public void onDataOpen(String peerId) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.DATA.code());
                event.put(SINK_EVENT_KEY_EVENT, "onConnection");
                event.put(SINK_EVENT_KEY_PEER_ID, peerId);
                eventSink.success(event);
            }
        }

        /**
         * Shares the event name "onClose" with the media close, so Dart must check type to tell
         * them apart.
         */
        @Override
        public void onDataClose(String peerId) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.DATA.code());
                event.put(SINK_EVENT_KEY_EVENT, "onClose");
                event.put(SINK_EVENT_KEY_PEER_ID, peerId);
                eventSink.success(event);
            }
        }

        /**
         * Like onMediaError, the code is always PEER_ERROR, here under type DATA.
         */
        @Override
        public void onDataError(String peerId, String message) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.DATA.code());
                event.put(SINK_EVENT_KEY_EVENT, "onError");
                event.put(SINK_EVENT_KEY_PEER_ID, peerId);
                event.put(SINK_EVENT_KEY_CODE, ErrorCode.PEER_ERROR.code());
                event.put(SINK_EVENT_KEY_MESSAGE, message);
                eventSink.success(event);
            }
        }

        /**
         * The received payload is forwarded as is, so it must be a type the channel codec can
         * encode.
         */
        @Override
        public void onDataReceive(String peerId, Object data) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.DATA.code());
                event.put(SINK_EVENT_KEY_EVENT, "onData");
                event.put(SINK_EVENT_KEY_PEER_ID, peerId);
                event.put(SINK_EVENT_KEY_DATA, data);
                eventSink.success(event);
            }
        }

        /**
         * Uses event name "onDataConnection", distinct from "onConnection" sent by onDataOpen, and
         * carries the from id.
         */
        @Override
        public void onDataConnection(String peerId, String from) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.DATA.code());
                event.put(SINK_EVENT_KEY_EVENT, "onDataConnection");
                event.put(SINK_EVENT_KEY_PEER_ID, peerId);
                event.put(SINK_EVENT_KEY_FROM, from);
                eventSink.success(event);
            }
        }

        /**
         * Data-side log lines, sent like mediaLog but with type DATA.
         */
        @Override
        public void dataLog(String message) {
            if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put(SINK_EVENT_KEY_TYPE, CallbackType.DATA.code());
                event.put(SINK_EVENT_KEY_EVENT, "log");
                event.put(SINK_EVENT_KEY_MESSAGE, message);
                eventSink.success(event);
            }
        }
    }
}
