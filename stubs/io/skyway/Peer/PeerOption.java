// Stand-in for the SkyWay Android SDK, written for this project: peer settings. Key and domain
// are checked and group peers; turn has no effect.
package io.skyway.Peer;

public class PeerOption {
    public String key;
    public String domain;
    public boolean turn;
}
