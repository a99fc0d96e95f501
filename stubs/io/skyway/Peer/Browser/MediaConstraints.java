// Stand-in for the SkyWay Android SDK, written for this project: what getUserMedia is asked for.
// The stand-in reads none of it.
package io.skyway.Peer.Browser;

public class MediaConstraints {
    public boolean audioFlag;
    public boolean videoFlag;
    public int maxWidth;
    public int maxHeight;
}
