// Stand-in for the SkyWay Android SDK, written for this project: hands out local streams. No
// camera or microphone is opened and the constraints are ignored.
package io.skyway.Peer.Browser;

import io.skyway.Peer.Peer;

/** Local media for the peer given to initialize. */
public final class Navigator {
    private static Peer peer;

    public static void initialize(Peer newPeer) {
        peer = newPeer;
    }

    /** A new local stream; null before initialize or after terminate. */
    public static MediaStream getUserMedia(MediaConstraints constraints) {
        return peer != null ? new MediaStream(null, new MediaStream.Camera()) : null;
    }

    public static void terminate() {
        peer = null;
    }
}
