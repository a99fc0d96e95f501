// Stand-in for the SkyWay Android SDK, written for this project: an in-process signaling server.
// Peers with the same API key and domain form a group and see only each other. No network.
package io.skyway.Peer;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands out ids and finds the open peers of this process. */
final class SignalingServer {
    private static final Map<String, Peer> peers = new LinkedHashMap<>();
    private static long count;

    /** An id never given out before in this process (the odd multiplier keeps them distinct). */
    static synchronized String newId() {
        return String.format("%012x", ++count * 0x9E3779B1L & 0xFFFFFFFFFFFFL);
    }

    static synchronized void join(Peer peer) {
        peers.put(peer.identity(), peer);
    }

    static synchronized void leave(Peer peer) {
        peers.values().remove(peer);
    }

    /** The open peer with this id in group, or null. */
    static synchronized Peer find(String group, String id) {
        Peer peer = peers.get(id);
        return peer != null && peer.group.equals(group) ? peer : null;
    }

    /** The ids of the open peers in group, in the order they opened. */
    static synchronized JSONArray list(String group) {
        JSONArray ids = new JSONArray();
        for (Peer peer : peers.values()) {
            if (peer.group.equals(group)) {
                ids.put(peer.identity());
            }
        }
        return ids;
    }
}
