// Stand-in for the SkyWay Android SDK, written for this project: connect options; none are
// supported.
package io.skyway.Peer;

public class ConnectOption {
}
