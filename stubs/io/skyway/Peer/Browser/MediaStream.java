// Stand-in for the SkyWay Android SDK, written for this project: one audio and one video track
// (any index), recording only their enabled state and canvases. Nothing is captured or rendered.
package io.skyway.Peer.Browser;

import org.webrtc.CameraVideoCapturer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A local stream from Navigator, or a received one standing for what the sender sends now. */
public class MediaStream {
    /** Null for a local stream; for a received one, gives the sender's stream (or null). */
    private final Supplier<MediaStream> sender;
    /** Null for a received stream. */
    private final CameraVideoCapturer videoCapturer;
    private final List<Canvas> canvases = new ArrayList<>();
    /** Enabled state of the audio [0] and video [1] track. */
    private final boolean[] enabled = {true, true};
    private boolean closed;

    MediaStream(Supplier<MediaStream> sender, CameraVideoCapturer videoCapturer) {
        this.sender = sender;
        this.videoCapturer = videoCapturer;
    }

    /** Stand-in only, for MediaConnection: the stream as received, sharing the sender's tracks. */
    public static MediaStream receiving(Supplier<MediaStream> sender) {
        return new MediaStream(sender, null);
    }

    /** The enabled states in use: this stream's, or those of what the sender sends now. */
    private boolean[] tracks() {
        MediaStream s = sender == null ? this : sender.get();
        return s != null ? s.enabled : new boolean[2];
    }

    public boolean getEnableAudioTrack(int index) {
        return tracks()[0];
    }

    public void setEnableAudioTrack(int index, boolean enable) {
        tracks()[0] = enable;
    }

    public boolean getEnableVideoTrack(int index) {
        return tracks()[1];
    }

    public void setEnableVideoTrack(int index, boolean enable) {
        tracks()[1] = enable;
    }

    /** canvas shows this stream instead of what it showed; a closed stream is not shown. */
    public void addVideoRenderer(Canvas canvas, int index) {
        if (!closed) {
            canvases.remove(canvas);
            canvases.add(canvas);
            canvas.stream = this;
        }
    }

    /** canvas shows no stream, if it showed this one. */
    public void removeVideoRenderer(Canvas canvas, int index) {
        canvases.remove(canvas);
        if (canvas.stream == this) {
            canvas.stream = null;
        }
    }

    /** Removes this stream from every canvas that shows it. */
    public void close() {
        closed = true;
        for (Canvas canvas : canvases) {
            if (canvas.stream == this) {
                canvas.stream = null;
            }
        }
        canvases.clear();
    }

    /** Flips between the front and back camera; false for a received stream. */
    public boolean switchCamera() {
        if (videoCapturer == null) {
            return false;
        }
        videoCapturer.switchCamera(null);
        return true;
    }

    /** A pretend camera: starts at the front; each switch flips it and reports done. */
    static final class Camera implements CameraVideoCapturer {
        private boolean front = true;

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            front = !front;
            if (handler != null) {
                handler.onCameraSwitchDone(front);
            }
        }
    }
}
