// Stand-in for the SkyWay Android SDK, written for this project: peers of one process list, call
// and connect to each other through SignalingServer. No network; keys are only checked for blanks.
package io.skyway.Peer;

import android.content.Context;

import io.skyway.Peer.Browser.MediaStream;

import java.util.ArrayList;
import java.util.List;

/** One endpoint; events are posted to the main looper. */
public class Peer extends Emitter<Peer.PeerEventEnum> {

    public enum PeerEventEnum {
        OPEN, CLOSE, ERROR, CALL, CONNECTION
    }

    /** API key and domain; null when they were refused. */
    final String group;
    private final List<ConnectionEnd<?>> ends = new ArrayList<>();
    private String id;
    private boolean destroyed;

    /** A blank key or domain gives ERROR and the peer never opens; otherwise OPEN gives the id. */
    public Peer(Context context, PeerOption option) {
        String key = option != null ? option.key : null;
        String domain = option != null ? option.domain : null;
        if (key == null || key.trim().isEmpty() || domain == null || domain.trim().isEmpty()) {
            group = null;
            emit(PeerEventEnum.ERROR, new PeerError("API key and domain must not be blank."));
            return;
        }
        group = key + '\n' + domain;
        String newId = SignalingServer.newId();
        post(() -> {
            if (!destroyed) {
                id = newId;
                SignalingServer.join(this);
                fire(PeerEventEnum.OPEN, newId);
            }
        });
    }

    /** This peer's id; null until OPEN. */
    public String identity() {
        return id;
    }

    /** Posts a JSONArray of the open ids in this peer's group. */
    public void listAllPeers(OnCallback callback) {
        Object ids = SignalingServer.list(group);
        post(() -> callback.onCallback(ids));
    }

    /** Null unless this peer and targetId are open in the same group; the target gets CALL. */
    public MediaConnection call(String targetId, MediaStream stream, CallOption option) {
        Peer target = findOpen(targetId);
        return target == null ? null : pair(target, new MediaConnection(targetId, stream),
                new MediaConnection(id, null), PeerEventEnum.CALL);
    }

    /** Like call, but the target gets CONNECTION, and then both ends get OPEN. */
    public DataConnection connect(String targetId, ConnectOption option) {
        Peer target = findOpen(targetId);
        if (target == null) {
            return null;
        }
        DataConnection mine = pair(target, new DataConnection(targetId), new DataConnection(id),
                PeerEventEnum.CONNECTION);
        mine.postOpen();
        return mine;
    }

    private Peer findOpen(String targetId) {
        return id != null && !destroyed ? SignalingServer.find(group, targetId) : null;
    }

    /** Links mine to theirs, which target gets with event. */
    private <E extends Enum<E>, C extends ConnectionEnd<E>> C pair(Peer target, C mine, C theirs,
            PeerEventEnum event) {
        mine.other = theirs;
        theirs.other = mine;
        ends.add(mine);
        target.ends.add(theirs);
        target.emit(event, theirs);
        return mine;
    }

    /** Closes its connections, leaves the server and posts CLOSE; only the first call acts. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (ConnectionEnd<?> end : ends) {
            end.close(true);
        }
        ends.clear();
        SignalingServer.leave(this);
        emit(PeerEventEnum.CLOSE, null);
    }
}
