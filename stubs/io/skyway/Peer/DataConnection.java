// Stand-in for the SkyWay Android SDK, written for this project: one end of a data channel. Sent
// objects are handed to the other end as they are, not serialized.
package io.skyway.Peer;

/** One end of a data connection; events are posted to the main looper. */
public class DataConnection extends ConnectionEnd<DataConnection.DataEventEnum> {

    public enum DataEventEnum {
        OPEN, CLOSE, ERROR, DATA
    }

    DataConnection(String peer) {
        super(peer, DataEventEnum.CLOSE);
    }

    /** Posts a task that opens both ends and gives each OPEN, unless they were closed by then. */
    void postOpen() {
        post(() -> {
            if (!closed) {
                open = true;
                other.open = true;
                fire(DataEventEnum.OPEN, null);
                other.fire(DataEventEnum.OPEN, null);
            }
        });
    }

    /** The other end gets DATA with data; only while open. */
    public void send(Object data) {
        if (open) {
            other.emit(DataEventEnum.DATA, data);
        }
    }
}
