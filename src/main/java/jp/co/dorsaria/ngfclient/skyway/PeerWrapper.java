/*
 * Wraps a single Peer session and tracks at most one media call and one data connection at a time,
 * along with the local and remote streams and the canvases that render them. open builds the Peer
 * and routes its events: incoming calls and connections go through onCall and onConnection, which
 * store them only when the slot is free and then notify the listeners. call, connect, accept and
 * reject first check the peer and connection fields, and on failure report to the OnError callback
 * when one is given, then return early. close and destroy release both streams before the
 * connections, and pause/resume swap the local stream on a live call while keeping its track
 * states. Registered canvases are kept in lists, so streams created later get the same renderers
 * attached.
 */
package jp.co.dorsaria.ngfclient.skyway;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import io.skyway.Peer.Browser.Canvas;
import io.skyway.Peer.Browser.MediaConstraints;
import io.skyway.Peer.Browser.MediaStream;
import io.skyway.Peer.Browser.Navigator;
import io.skyway.Peer.CallOption;
import io.skyway.Peer.ConnectOption;
import io.skyway.Peer.DataConnection;
import io.skyway.Peer.MediaConnection;
import io.skyway.Peer.Peer;
import io.skyway.Peer.PeerError;
import io.skyway.Peer.PeerOption;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.dorsaria.ngfclient.skyway.callback.Completion;
import jp.co.dorsaria.ngfclient.skyway.callback.OnError;
import jp.co.dorsaria.ngfclient.skyway.value.ErrorCode;

import org.json.JSONArray;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

public class PeerWrapper {
    private static final String TAG = PeerWrapper.class.getSimpleName();

    /**
     * Used only to construct the Peer in open.
     */
    private final Context context;

    /**
     * Null until open succeeds and again after destroy; most public methods check it first and
     * stop with an error when it is null.
     */
    private Peer peer;
    private MediaListener mediaListener;
    private DataListener dataListener;

    /**
     * Holds either the outgoing call made by call or an incoming call stored by onCall while it
     * waits for accept or reject. While it is non-null, call fails and further incoming calls are
     * closed.
     */
    private MediaConnection mediaConnection;
    private DataConnection dataConnection;
    /**
     * Created by createLocalStream in call, accept and resume; released by pause, close and the
     * media CLOSE handler.
     */
    private MediaStream localStream;
    /**
     * Set only by the media STREAM handler.
     */
    private MediaStream remoteStream;

    /**
     * Canvases outlive the streams: every new local stream gets each entry attached at track index
     * 0, and tearDownLocalStream detaches them without removing them from the list.
     */
    private final List<Canvas> localViewList = new ArrayList<>();
    private final List<Canvas> remoteViewList = new ArrayList<>();

    /**
     * Set by pause; cleared by a successful resume or by closeMediaConnection.
     */
    private boolean isPause = false;
    /**
     * Track states saved by pause and reapplied by resume. The parameters of call, accept and
     * createLocalStream with the same names shadow these fields and never write them.
     */
    private boolean enabledAudio = false;
    private boolean enabledVideo = false;


    /**
     * The peerId passed to onMediaStream, onMediaClose and onMediaError is the local peer's
     * identity, not the remote one; only onMediaCall receives both ids.
     */
    public interface MediaListener {
        void onMediaStream(String peerId);

        void onMediaCall(String localPeerId, String remotePeerId);

        void onMediaClose(String peerId);

        void onMediaError(String peerId, String message);

        void mediaLog(String message);
    }

    /**
     * As with MediaListener, the single peerId argument is the local peer's identity.
     */
    public interface DataListener {
        void onDataConnection(String localPeerId, String remotePeerId);

        void onDataOpen(String peerId);

        void onDataClose(String peerId);

        void onDataError(String peerId, String message);

        void onDataReceive(String peerId, Object data);

        void dataLog(String message);
    }

    /**
     * No Peer exists until open is called.
     */
    public PeerWrapper(Context context) {
        this.context = context;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Every handler is attached to the new Peer before it is stored in the field. complete must be
     * non-null because the OPEN handler calls it without a check. finish is handed to destroy when
     * the Peer closes. If construction throws, UNKNOWN is reported and the peer field keeps its
     * previous value.
     */
    public void open(String apiKey, String domain, final Completion<String> complete, final Runnable finish, final OnError error) {
        PeerOption peerOption = new PeerOption();
        peerOption.key = apiKey;
        peerOption.domain = domain;
        peerOption.turn = true;

        final Peer newPeer;
        try {
            newPeer = new Peer(context, peerOption);
        } catch (Exception e) {
            if (error != null) {
                error.accept(ErrorCode.UNKNOWN, "Peer creation failed.");
            }
            return;
        }

        // (OPEN event)
        newPeer.on(Peer.PeerEventEnum.OPEN, o -> {
            // The OPEN payload is the assigned peer id string; any other payload is reported as
            // UNKNOWN, and complete does not run.
            if (o instanceof String) {
                complete.accept((String) o);
            } else {
                if (error != null) {
                    error.accept(ErrorCode.UNKNOWN, "argument is not String. " + o);
                }
            }
        });

        // (CLOSE event)
        newPeer.on(Peer.PeerEventEnum.CLOSE, o -> destroy(finish));

        // (ERROR event)
        newPeer.on(Peer.PeerEventEnum.ERROR, o -> {
            // Library errors map to PEER_ERROR with the library's message; any other payload is
            // reported as UNKNOWN.
            if (o instanceof PeerError) {
                if (error != null) {
                    PeerError peerError = (PeerError) o;
                    error.accept(ErrorCode.PEER_ERROR, peerError.getMessage());
                }
            } else {
                if (error != null) {
                    error.accept(ErrorCode.UNKNOWN, "argument is not SKWPeerError " + o);
                }
            }
        });

        // (CALL event)
        newPeer.on(Peer.PeerEventEnum.CALL, o -> {
            // Payloads that are not a MediaConnection are ignored without a report.
            if (o instanceof MediaConnection) {
                onCall((MediaConnection) o);
            }
        });

        // (CONNECTION event)
        newPeer.on(Peer.PeerEventEnum.CONNECTION, o -> {
            if (o instanceof DataConnection) {
                onConnection((DataConnection) o);
            }
        });

        // onCall and onConnection read this field, so an incoming call or connection that finds it
        // null is closed.
        peer = newPeer;
    }

    /**
     * close runs first, releasing streams and both connections. Inside its completion the
     * Navigator is terminated and the peer destroyed and cleared before complete runs, so complete
     * must be non-null.
     */
    public void destroy(final Runnable complete) {
        close(() -> {
            // Runs even when peer is already null, so destroy can be called a second time.
            Navigator.terminate();
            if (peer != null) {
                peer.destroy();
                peer = null;
            }
            complete.run();
        });
    }

    /**
     * Reports INITIALIZE_ERROR here, while the other methods use INVALID_STATE for a missing peer.
     * complete always runs, with an empty list when the payload is not a JSONArray.
     */
    public void listAllPeers(final Completion<List<String>> complete, final OnError error) {
        if (peer == null) {
            if (error != null) {
                error.accept(ErrorCode.INITIALIZE_ERROR, "peer is not initialize.");
            }
            return;
        }
        peer.listAllPeers(o -> {
            List<String> peerList = new ArrayList<>();
            if (o instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) o;
                // Ids are gathered in a temporary list and copied only after the whole loop
                // succeeds. For example, if the array is ["a","b",x] and reading index 2 throws,
                // the exception is logged and complete receives an empty list rather than
                // ["a","b"].
                List<String> peers = new ArrayList<>();
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String peerId = jsonArray.getString(i);
                        peers.add(peerId);
                    }
                    peerList.addAll(peers);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            complete.accept(peerList);
        });
    }

    /**
     * The checks run in order: peer, then an existing call, then stream creation. complete runs as
     * soon as the connection object exists, before any remote stream arrives. Media events are
     * reported later through MediaListener.
     */
    public void call(String mediaPeerId, boolean enabledAudio, boolean enableVideo, Runnable complete, OnError error) {
        if (peer == null) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "peer is not initialize.");
            }
            return;
        }
        if (mediaConnection != null) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "mediaConnection is not null.");
            }
            return;
        }
        localStream = createLocalStream(peer, enabledAudio, enableVideo);
        if (localStream == null) {
            if (error != null) {
                error.accept(ErrorCode.PEER_ERROR, "failed to create local stream.");
            }
            return;
        }

        CallOption callOption = new CallOption();
        // When the call cannot be created, the new local stream is torn down and the field
        // cleared, so no capture is left running.
        MediaConnection newMediaConnection = peer.call(mediaPeerId, localStream, callOption);
        if (newMediaConnection == null) {
            tearDownLocalStream(localStream);
            localStream = null;
            if (error != null) {
                error.accept(ErrorCode.PEER_ERROR, "failed to call:" + mediaPeerId);
            }
            return;
        }
        // Handlers are attached before the field is assigned, so a STREAM or CLOSE event can
        // already act on this connection.
        setUpMediaConnectionCallbacks(newMediaConnection);
        mediaConnection = newMediaConnection;
        complete.run();
    }

    /**
     * complete runs once the DataConnection object exists. The actual open is reported later by
     * onDataOpen, and send is allowed from this point.
     */
    public void connect(String dataPeerId, Runnable complete, OnError error) {
        if (peer == null) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "peer is not initialize.");
            }
            return;
        }
        if (dataConnection != null) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "dataConnection is not null.");
            }
            return;
        }
        ConnectOption option = new ConnectOption();
        DataConnection newDataConnection = peer.connect(dataPeerId, option);
        if (newDataConnection == null) {
            if (error != null) {
                error.accept(ErrorCode.PEER_ERROR, "failed to connect:" + dataPeerId);
            }
            return;
        }
        setUpDataConnectionCallbacks(newDataConnection);
        dataConnection = newDataConnection;
        complete.run();
    }

    /**
     * Streams are released first, then the data connection, then the media connection. complete is
     * run by closeMediaConnection, so it may be null.
     */
    public void close(Runnable complete) {
        if (remoteStream != null) {
            tearDownRemoteStream(remoteStream);
            remoteStream = null;
        }
        if (localStream != null) {
            tearDownLocalStream(localStream);
            localStream = null;
        }
        closeDataConnection();
        closeMediaConnection(complete);
    }

    /**
     * Answers a call that onCall stored. mediaPeerId must be non-null and match that call's remote
     * id. For example, with a stored call from "bob", accept("alice") reports INVALID_STATE naming
     * both ids and answers nothing.
     */
    public void accept(String mediaPeerId, boolean enabledAudio, boolean enableVideo, Runnable complete, OnError error) {
        if (peer == null) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "peer is not initialize.");
            }
            return;
        }

        if (mediaConnection == null || !mediaPeerId.equals(mediaConnection.peer())) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "mediaConnection.peer is not remotePeerId. mediaConnection.peer: "
                        + (mediaConnection != null ? mediaConnection.peer() : "null") + ", remotePeerId: " + mediaPeerId);
            }
            return;
        }

        // A failure here is reported as INVALID_STATE, while call reports the same failure as
        // PEER_ERROR. The stored call stays open and unanswered.
        localStream = createLocalStream(peer, enabledAudio, enableVideo);
        if (localStream == null) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "failed to create local stream.");
            }
            return;
        }

        // onCall does not attach media handlers, so STREAM, CLOSE and ERROR are handled only from
        // here on. The handlers are attached before answer.
        setUpMediaConnectionCallbacks(mediaConnection);
        mediaConnection.answer(localStream);
        complete.run();
    }

    /**
     * Unlike accept, this does not check the peer. The call is closed before any media handlers
     * exist, so no close callback reaches MediaListener. The local stream is not touched.
     */
    public void reject(String mediaPeerId, Runnable complete, OnError error) {
        if (mediaConnection == null || !mediaPeerId.equals(mediaConnection.peer())) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "mediaConnection.peer is not remotePeerId. mediaConnection.peer: "
                        + (mediaConnection != null ? mediaConnection.peer() : "null") + ", remotePeerId: " + mediaPeerId);
            }
            return;
        }
        mediaConnection.close(true);
        mediaConnection = null;
        complete.run();
    }

    /**
     * The direct capturer switch is tried first. Only when that path is not possible does the
     * stream's own switchCamera run, and that fallback reports its result synchronously.
     */
    public void switchCamera(Runnable complete, OnError error) {
        if (localStream == null) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "localStream is null.");
            }
            return;
        }

        switchCameraInternal(localStream, complete, error, () -> {
            if (localStream.switchCamera()) {
                complete.run();
            } else {
                if (error != null) {
                    error.accept(ErrorCode.INVALID_STATE, "switch camera failed.");
                }
            }
        });
    }

    // Switches the camera through the stream's private capturer; runs the fallback if reflection fails
    // or the capturer is not a camera capturer
    private void switchCameraInternal(MediaStream stream, Runnable complete, OnError error, Runnable fallback) {
        try {
            // The Handler binds to the calling thread's Looper, so switch results are posted back
            // to that thread. On a thread without a Looper the constructor throws, and the catch
            // below runs the fallback.
            final Handler callbackHandler = new Handler();
            Field field = MediaStream.class.getDeclaredField("videoCapturer");
            field.setAccessible(true);
            VideoCapturer videoCapturer = (VideoCapturer) field.get(stream);
            // Only a CameraVideoCapturer can switch cameras. A null or any other capturer sends
            // control to the fallback.
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                    @Override
                    public void onCameraSwitchDone(boolean b) {
                        // The boolean from the switch result is ignored; complete is posted either
                        // way.
                        callbackHandler.post(complete);
                    }

                    @Override
                    public void onCameraSwitchError(String s) {
                        callbackHandler.post(() -> {
                            if (error != null) {
                                error.accept(ErrorCode.INVALID_STATE, "switch camera failed. errorDescription: " + s);
                            }
                        });
                    }
                });
            } else {
                fallback.run();
            }
        } catch (Exception e) {
            Log.e(TAG, "switchCameraInternal failed.", e);
            fallback.run();
        }
    }

    /**
     * Affects only track index 0, and does nothing without a local stream. A later call or accept
     * sets the track from its own argument instead, while pause saves this state for resume.
     */
    public void setEnabledLocalVideo(boolean enable) {
        if (localStream != null) {
            localStream.setEnableVideoTrack(0, enable);
        }
    }

    public void setEnabledLocalAudio(boolean enable) {
        if (localStream != null) {
            localStream.setEnableAudioTrack(0, enable);
        }
    }

    /**
     * complete runs right after the data is handed to send. No check is made that the connection
     * has reached the open state.
     */
    public void send(Object data, Runnable complete, OnError error) {
        if (dataConnection == null) {
            if (error != null) {
                error.accept(ErrorCode.INVALID_STATE, "dataConnection is null");
            }
            return;
        }

        dataConnection.send(data);
        complete.run();
    }

    /**
     * All handlers are cleared before closing, so none of this class's handlers, including the
     * CLOSE handler that calls back into this method, runs for a close started here. The field and
     * the pause state are cleared even when the field was already null.
     */
    public void closeMediaConnection(Runnable complete) {
        if (mediaConnection != null) {
            mediaConnection.on(MediaConnection.MediaEventEnum.STREAM, null);
            mediaConnection.on(MediaConnection.MediaEventEnum.CLOSE, null);
            mediaConnection.on(MediaConnection.MediaEventEnum.REMOVE_STREAM, null);
            mediaConnection.on(MediaConnection.MediaEventEnum.ERROR, null);
            mediaConnection.close(true);
        }
        mediaConnection = null;
        isPause = false;

        if (complete != null) {
            complete.run();
        }
    }

    /**
     * close is sent only to an open connection, but the field is cleared in every case. Unlike
     * closeMediaConnection, the handlers stay attached. The data CLOSE handler also calls back
     * into this method, and once the field is null that call changes nothing.
     */
    public void closeDataConnection() {
        if (dataConnection != null) {
            if (dataConnection.isOpen()) {
                dataConnection.close(true);
            }
        }
        dataConnection = null;
    }

    /**
     * Navigator is initialized on every call with the current peer. Both audio and video are
     * always requested, capped at 640x480, and then the tracks are enabled or disabled from the
     * flags, so a disabled track still exists and can be turned on later. For example, call(id,
     * true, false) gives a stream whose video stays off until setEnabledLocalVideo(true).
     */
    private MediaStream createLocalStream(Peer peer, boolean enabledAudio, boolean enableVideo) {
        Navigator.initialize(peer);
        MediaConstraints constraints = new MediaConstraints();
        constraints.audioFlag = true;
        constraints.videoFlag = true;
        constraints.maxWidth = 640;
        constraints.maxHeight = 480;
        MediaStream newLocalStream = Navigator.getUserMedia(constraints);
        if (newLocalStream != null) {
            newLocalStream.setEnableAudioTrack(0, enabledAudio);
            newLocalStream.setEnableVideoTrack(0, enableVideo);
            // Canvases registered before the stream existed are attached here.
            for (Canvas view : localViewList) {
                newLocalStream.addVideoRenderer(view, 0);
            }
        }
        return newLocalStream;
    }

    /**
     * STREAM stores the remote stream and attaches the registered remote canvases. CLOSE releases
     * both streams and then clears the connection. ERROR only notifies and closes nothing. In
     * every handler, the listener is called only while the local peer id can be read.
     */
    private void setUpMediaConnectionCallbacks(MediaConnection mc) {
        // (STREAM event)
        mc.on(MediaConnection.MediaEventEnum.STREAM, o -> {
            if (o instanceof MediaStream) {
                MediaStream newMediaStream = (MediaStream) o;
                for (Canvas view : remoteViewList) {
                    newMediaStream.addVideoRenderer(view, 0);
                }
                remoteStream = newMediaStream;

                // The id passed to the listener is the local peer's identity.
                String localPeerId = peer != null ? peer.identity() : null;
                if (localPeerId != null) {
                    if (mediaListener != null) {
                        mediaListener.onMediaStream(localPeerId);
                    }
                }
            }
        });
        // (CLOSE event)
        mc.on(MediaConnection.MediaEventEnum.CLOSE, o -> {
            String localPeerId = peer != null ? peer.identity() : null;
            if (localPeerId != null) {
                if (mediaListener != null) {
                    mediaListener.onMediaClose(localPeerId);
                }
            }
            // The streams are released before closeMediaConnection(null), which detaches these
            // handlers, clears the field and resets isPause.
            if (remoteStream != null) {
                tearDownRemoteStream(remoteStream);
                remoteStream = null;
            }
            if (localStream != null) {
                tearDownLocalStream(localStream);
                localStream = null;
            }
            closeMediaConnection(null);
        });
        // (ERROR event)
        mc.on(MediaConnection.MediaEventEnum.ERROR, o -> {
            String localPeerId = peer != null ? peer.identity() : null;
            if (localPeerId != null) {
                String message = null;
                if (o instanceof PeerError) {
                    PeerError peerError = (PeerError) o;
                    message = peerError.getMessage();
                }

                if (mediaListener != null) {
                    // A payload that is not a PeerError, or that has a null message, is reported
                    // as "Unknown error".
                    mediaListener.onMediaError(localPeerId, message != null ? message : "Unknown error");
                }
            }
        });
    }

    /**
     * Same pattern as the media handlers. CLOSE clears the field after notifying, and DATA passes
     * the payload through unchanged.
     */
    private void setUpDataConnectionCallbacks(DataConnection dc) {
        // (OPEN event)
        dc.on(DataConnection.DataEventEnum.OPEN, o -> {
            String localPeerId = peer != null ? peer.identity() : null;
            if (localPeerId != null) {
                if (dataListener != null) {
                    dataListener.onDataOpen(localPeerId);
                }
            }
        });
        // (CLOSE event)
        dc.on(DataConnection.DataEventEnum.CLOSE, o -> {
            String localPeerId = peer != null ? peer.identity() : null;
            if (localPeerId != null) {
                if (dataListener != null) {
                    dataListener.onDataClose(localPeerId);
                }
            }
            // Clears the field so that connect and incoming connections are accepted again.
            closeDataConnection();
        });
        // (ERROR event)
        dc.on(DataConnection.DataEventEnum.ERROR, o -> {
            String localPeerId = peer != null ? peer.identity() : null;
            if (localPeerId != null) {
                String message = null;
                if (o instanceof PeerError) {
                    PeerError peerError = (PeerError) o;
                    message = peerError.getMessage();
                }

                if (dataListener != null) {
                    dataListener.onDataError(localPeerId, message != null ? message : "Unknown error");
                }
            }
        });
        // (DATA event)
        dc.on(DataConnection.DataEventEnum.DATA, o -> {
            String localPeerId = peer != null ? peer.identity() : null;
            if (localPeerId != null) {
                if (dataListener != null) {
                    dataListener.onDataReceive(localPeerId, o);
                }
            }
        });
    }

    /**
     * Each registered canvas is detached before the stream is closed. The canvases stay in the
     * list for the next stream.
     */
    private void tearDownLocalStream(MediaStream ms) {
        for (Canvas view : localViewList) {
            ms.removeVideoRenderer(view, 0);
        }
        ms.close();
    }

    private void tearDownRemoteStream(MediaStream ms) {
        for (Canvas view : remoteViewList) {
            ms.removeVideoRenderer(view, 0);
        }
        remoteStream.close();
    }

    /**
     * The incoming call is closed at once, with no listener notification, when the local id is
     * unavailable, when a call is already held (only one at a time), or when the remote id is
     * missing. A stored call gets no handlers until accept.
     */
    private void onCall(MediaConnection mc) {
        String localPeerId = peer != null ? peer.identity() : null;
        if (localPeerId == null) {
            mc.close(true);
            return;
        }
        if (mediaConnection != null) {
            mc.close(true);
            return;
        }

        String mediaPeerId = mc.peer();
        if (mediaPeerId == null) {
            mc.close(true);
            return;
        }
        mediaConnection = mc;
        if (mediaListener != null) {
            mediaListener.onMediaCall(localPeerId, mediaPeerId);
        }
    }

    /**
     * Uses the same rejection rules as onCall. There is no accept step for data, so handlers are
     * attached as soon as the connection is stored.
     */
    private void onConnection(DataConnection dc) {
        String localPeerId = peer != null ? peer.identity() : null;
        if (localPeerId == null) {
            dc.close(true);
            return;
        }
        if (dataConnection != null) {
            dc.close(true);
            return;
        }

        String dataPeerId = dc.peer();
        if (dataPeerId == null) {
            dc.close(true);
            return;
        }
        setUpDataConnectionCallbacks(dc);
        dataConnection = dc;
        if (dataListener != null) {
            dataListener.onDataConnection(localPeerId, dataPeerId);
        }
    }

    /**
     * The canvas is added to the list even when a stream exists, so later streams get it too.
     * ArrayList keeps duplicates: adding the same canvas twice attaches it twice to each new
     * stream, and one removeLocalView call removes only one entry.
     */
    public void addLocalView(Canvas localView) {
        // Set scaling and add renderer to MediaStream
        localView.scaling = Canvas.ScalingEnum.ASPECT_FIT;
        if (localStream != null) {
            localStream.addVideoRenderer(localView, 0);
        }
        localViewList.add(localView);
    }

    /**
     * Works without a stream; it then only drops the canvas from the list.
     */
    public void removeLocalView(Canvas localView) {
        if (localStream != null) {
            localStream.removeVideoRenderer(localView, 0);
        }
        localViewList.remove(localView);
    }

    /**
     * Same list rules as addLocalView, applied to remote streams delivered by the STREAM handler.
     */
    public void addRemoteView(Canvas remoteView) {
        // Set scaling and add renderer to MediaStream
        remoteView.scaling = Canvas.ScalingEnum.ASPECT_FIT;
        if (remoteStream != null) {
            remoteStream.addVideoRenderer(remoteView, 0);
        }
        remoteViewList.add(remoteView);
    }

    public void removeRemoteView(Canvas remoteView) {
        remoteView.scaling = Canvas.ScalingEnum.ASPECT_FIT;
        if (remoteStream != null) {
            remoteStream.removeVideoRenderer(remoteView, 0);
        }
        remoteViewList.remove(remoteView);
    }

    /**
     * Stops sending local media without ending the call. The current audio and video track states
     * are saved, the stream is detached from the connection, and then the stream is released. Once
     * isPause is set, repeat calls do nothing until resume succeeds or the call ends. Both this
     * method and resume are synchronized so the two never interleave.
     */
    public synchronized void pause() {
        if (isPause) {
            return;
        }

        if (peer == null) {
            return;
        }

        if (mediaConnection == null) {
            return;
        }

        if (localStream == null) {
            return;
        }

        // The track states are read before the stream is released, because resume rebuilds the
        // stream from them.
        enabledAudio = localStream.getEnableAudioTrack(0);
        enabledVideo = localStream.getEnableVideoTrack(0);
        // The stream is detached from the connection before it is closed.
        mediaConnection.replaceStream(null);
        tearDownLocalStream(localStream);
        localStream = null;
        isPause = true;
    }

    /**
     * Needs a prior pause and an open call. If the call is not open yet, isPause stays true so a
     * later resume can retry. If the call has closed, closeMediaConnection has already reset the
     * flag.
     */
    public synchronized void resume() {
        if (!isPause) {
            return;
        }

        if (peer == null) {
            return;
        }

        if (mediaConnection == null || !mediaConnection.isOpen()) {
            return;
        }

        // Reapplies the states saved by pause. For example, with audio on and video off before
        // pause, the new stream has audio on and video off.
        localStream = createLocalStream(peer, enabledAudio, enabledVideo);
        if (localStream == null) {
            // isPause stays true after this failure, so resume can be called again.
            if (mediaListener != null) {
                mediaListener.onMediaError(peer.identity(), "failed to create local stream.");
            }
            return;
        }
        mediaConnection.replaceStream(localStream);
        isPause = false;
    }

}
