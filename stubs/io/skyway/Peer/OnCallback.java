// Stand-in for the SkyWay Android SDK, written for this project: the event handler type.
package io.skyway.Peer;

/** What object carries depends on the event. */
public interface OnCallback {
    void onCallback(Object object);
}
