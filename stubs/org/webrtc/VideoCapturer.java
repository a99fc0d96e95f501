// Stand-in for WebRTC's org.webrtc types, written for this project: only the type PeerWrapper
// casts to; it captures nothing.
package org.webrtc;

public interface VideoCapturer {
}
