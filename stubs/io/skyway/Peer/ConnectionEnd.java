// Stand-in for the SkyWay Android SDK, written for this project: what MediaConnection and
// DataConnection share, one end of a pair between two peers of this process. Not an SDK type.
package io.skyway.Peer;

abstract class ConnectionEnd<E extends Enum<E>> extends Emitter<E> {
    private final String peer;
    private final E closeEvent;
    ConnectionEnd<E> other;
    boolean open;
    boolean closed;

    ConnectionEnd(String peer, E closeEvent) {
        this.peer = peer;
        this.closeEvent = closeEvent;
    }

    /** The id of the peer at the other end. */
    public String peer() {
        return peer;
    }

    public boolean isOpen() {
        return open;
    }

    /** Closes both ends; the other end gets CLOSE. Only the first call acts. */
    public void close(boolean forceClose) {
        if (closed) {
            return;
        }
        closed = true;
        open = false;
        if (!other.closed) {
            other.closed = true;
            other.open = false;
            other.emit(other.closeEvent, null);
        }
    }
}
