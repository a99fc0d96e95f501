// Stand-in for the SkyWay Android SDK, written for this project: call options; none are supported.
package io.skyway.Peer;

public class CallOption {
}
