// Stand-in for WebRTC's org.webrtc types, written for this project: the camera switch PeerWrapper
// calls. The only implementation is MediaStream's pretend camera; no real camera is opened.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    /** Switches between the front and back camera and reports to handler, which may be null. */
    void switchCamera(CameraSwitchHandler handler);

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }
}
