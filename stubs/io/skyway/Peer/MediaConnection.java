// Stand-in for the SkyWay Android SDK, written for this project: one end of a call. Answering
// opens both ends and hands each the other's stream; no media is encoded or sent.
package io.skyway.Peer;

import io.skyway.Peer.Browser.MediaStream;

/** One end of a call; events are posted to the main looper. */
public class MediaConnection extends ConnectionEnd<MediaConnection.MediaEventEnum> {

    public enum MediaEventEnum {
        STREAM, CLOSE, REMOVE_STREAM, ERROR
    }

    /** What this end sends; null sends nothing. */
    private MediaStream sending;

    MediaConnection(String peer, MediaStream sending) {
        super(peer, MediaEventEnum.CLOSE);
        this.sending = sending;
    }

    /** Opens both ends of a pending call; each gets STREAM with what the other end sends. */
    public void answer(MediaStream stream) {
        if (open || closed) {
            return;
        }
        MediaConnection caller = (MediaConnection) other;
        sending = stream;
        open = true;
        caller.open = true;
        emit(MediaEventEnum.STREAM, MediaStream.receiving(() -> caller.sending));
        caller.emit(MediaEventEnum.STREAM, MediaStream.receiving(() -> sending));
    }

    /** Sends stream from now on; null sends nothing. */
    public void replaceStream(MediaStream stream) {
        sending = stream;
    }
}
