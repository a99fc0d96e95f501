// Stand-in for the SkyWay Android SDK, written for this project: what an ERROR event carries, a
// message only.
package io.skyway.Peer;

public class PeerError {
    private final String message;

    public PeerError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
