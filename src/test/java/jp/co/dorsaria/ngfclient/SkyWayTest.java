/*
 * Exercises the skyway method channel end to end through DartSide. Before each test, the shared
 * event channel is subscribed and two peers, alice and bob, are opened under one random key. Each
 * test then calls, accepts, rejects, connects or sends between them and checks the event maps that
 * arrive. Video view tests create local and remote views bound to a peer id and look at the stream
 * behind each Canvas. Other tests check the activity lifecycle and the INVALID_ARGUMENTS,
 * INVALID_STATE and PEER_ERROR answers.
 */
package jp.co.dorsaria.ngfclient;

import io.skyway.Peer.Browser.Canvas;
import io.skyway.Peer.Browser.MediaStream;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SkyWayTest {
    private static final String SKYWAY = "jp.co.dorsaria.ngfclient/skyway";

    private DartSide app;
    private List<Object> events;
    private String alice;
    private String bob;
    /**
     * The signaling server outlives a test, so each test opens its peers under a key of its own.
     */
    private final String key = UUID.randomUUID().toString();

    @Before
    public void launch() {
        app = new DartSide().launch();
        // Subscribed before the peers open, so events from open onward are captured.
        events = app.listen(SKYWAY + "/event");
        alice = open(key);
        bob = open(key);
    }

    /**
     * Arguments come as alternating keys and values, as in skyway("send", "peerId", p, "data", d).
     * An odd count makes the index run past the array and throw.
     */
    private DartSide.Answer skyway(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return app.call(SKYWAY, method, arguments);
    }

    /**
     * The answer value is the new peer's id, and it is null if the open failed.
     */
    private String open(String apiKey) {
        return (String) skyway("open", "apiKey", apiKey, "domain", "localhost").value;
    }

    private void aliceCallsBob() {
        assertEquals("ok null", skyway("call", "peerId", alice, "targetPeerId", bob, "enabledAudio", true, "enabledVideo", true).toString());
        assertEquals("ok null", skyway("accept", "peerId", bob, "remotePeerId", alice, "enabledAudio", true, "enabledVideo", true).toString());
    }

    /**
     * Unlike events.contains, this ignores extra entries such as stream details and only compares
     * type, event and peerId.
     */
    private boolean heard(String type, String event, String peerId) {
        return events.stream().anyMatch(e -> e instanceof Map<?, ?> map && type.equals(map.get("type"))
                && event.equals(map.get("event")) && peerId.equals(map.get("peerId")));
    }

    /**
     * The view's creation arguments name the peer whose stream it shows.
     */
    private Canvas canvas(String viewType, int id, String peerId) {
        return (Canvas) app.view(SKYWAY + "/" + viewType, id, Map.of("id", peerId)).getView();
    }

    @Test
    public void openAnswersAnIdAndDestroyClosesThePeer() {
        assertNotNull(alice);
        assertNotEquals(alice, bob);

        assertEquals("ok null", skyway("destroy", "peerId", alice).toString());
        assertTrue(events.contains(Map.of("type", "peer", "event", "onClose")));
    }

    @Test
    public void listAllPeersListsThePeersOpenUnderTheSameKey() {
        // A peer opened under a different key must not show up in alice's listing.
        open(key + " other");

        // Compared as sets because the order of the listing is not fixed.
        assertEquals(Set.of(alice, bob), new HashSet<>((List<?>) skyway("listAllPeers", "peerId", alice).value));
    }

    @Test
    public void aCallRingsIsAcceptedStreamsAndClosesAtTheOtherSide() {
        skyway("call", "peerId", alice, "targetPeerId", bob, "enabledAudio", true, "enabledVideo", true);
        // The ring arrives for bob with the caller in from.
        assertTrue(events.contains(Map.of("type", "media", "event", "onCall", "peerId", bob, "from", alice)));

        skyway("accept", "peerId", bob, "remotePeerId", alice, "enabledAudio", true, "enabledVideo", true);
        // After accept, both ends get onStream.
        assertTrue(heard("media", "onStream", alice));
        assertTrue(heard("media", "onStream", bob));

        assertEquals("ok null", skyway("close", "peerId", alice).toString());
        assertTrue(heard("media", "onClose", bob));
    }

    @Test
    public void aRejectedOrClosedCallClosesAtTheCaller() {
        skyway("call", "peerId", alice, "targetPeerId", bob, "enabledAudio", true, "enabledVideo", true);
        // Rejecting closes the media connection at the caller.
        assertEquals("ok null", skyway("reject", "peerId", bob, "remotePeerId", alice).toString());
        assertTrue(heard("media", "onClose", alice));

        // Cleared so the second onClose check cannot pass on the event left over from the reject.
        events.clear();
        aliceCallsBob();
        assertEquals("ok null", skyway("closeMediaConnection", "peerId", bob).toString());
        assertTrue(heard("media", "onClose", alice));
    }

    @Test
    public void aDataConnectionCarriesDataBothWaysAndCloses() {
        // Both ends report: bob gets onDataConnection from alice, and alice gets onConnection.
        assertEquals("ok null", skyway("connect", "peerId", alice, "targetPeerId", bob).toString());
        assertTrue(events.contains(Map.of("type", "data", "event", "onDataConnection", "peerId", bob, "from", alice)));
        assertTrue(heard("data", "onConnection", alice));

        skyway("send", "peerId", alice, "data", "hello bob");
        skyway("send", "peerId", bob, "data", "hello alice");
        assertTrue(events.contains(Map.of("type", "data", "event", "onData", "peerId", bob, "data", "hello bob")));
        assertTrue(events.contains(Map.of("type", "data", "event", "onData", "peerId", alice, "data", "hello alice")));

        assertEquals("ok null", skyway("closeDataConnection", "peerId", alice).toString());
        assertTrue(heard("data", "onClose", bob));
    }

    @Test
    public void localMediaControlsActOnTheLocalStream() {
        Canvas local = canvas("localview", 1, alice);
        aliceCallsBob();

        assertEquals("ok null", skyway("switchCamera", "peerId", alice).toString());
        assertEquals("ok null", skyway("setEnabledLocalAudio", "peerId", alice, "enabled", false).toString());
        assertEquals("ok null", skyway("setEnabledLocalVideo", "peerId", alice, "enabled", false).toString());
        // Track 0 of the local view's stream reflects the audio and video switches just set on
        // alice.
        assertFalse(local.getStream().getEnableAudioTrack(0));
        assertFalse(local.getStream().getEnableVideoTrack(0));
    }

    @Test
    public void videoViewsShowThePeersStreamsUntilDisposed() {
        Canvas local = canvas("localview", 1, alice);
        Canvas remote = canvas("remoteview", 2, alice);
        // A local view has no stream until a call gives the peer one.
        assertNull(local.getStream());

        aliceCallsBob();
        assertNotNull(local.getStream());
        assertNotEquals(local.getStream(), remote.getStream());
        // The remote view of alice shows bob's stream, so bob turning video off shows up in it.
        skyway("setEnabledLocalVideo", "peerId", bob, "enabled", false);
        assertFalse(remote.getStream().getEnableVideoTrack(0));

        // Disposing a view detaches its stream.
        app.views.disposeView(1);
        app.views.disposeView(2);
        assertNull(local.getStream());
        assertNull(remote.getStream());
    }

    @Test
    public void theActivityLifecyclePausesAndResumesLocalMediaAndEmptiesTheCache() {
        Canvas local = canvas("localview", 1, alice);
        List<Object> lifecycle = app.listen(SKYWAY + "/lifecycle/event/1");
        aliceCallsBob();
        skyway("setEnabledLocalAudio", "peerId", alice, "enabled", false);
        MediaStream before = local.getStream();

        // A pause drops the local view's stream.
        app.activity.pause();
        assertNull(local.getStream());
        app.activity.resume();
        DartSide.idle();
        // After resume the view holds a new stream object. The audio switch set before the pause
        // carries over, and video stays on.
        assertNotEquals(before, local.getStream());
        assertFalse(local.getStream().getEnableAudioTrack(0));
        assertTrue(local.getStream().getEnableVideoTrack(0));
        // Only onResume arrives on the lifecycle channel; the pause posts nothing there.
        assertEquals(List.of(Map.of("event", "onResume")), lifecycle);

        // Destroying the activity must leave the application's SkyWay cache empty.
        app.activity.pause().stop().destroy();
        assertTrue(((NgfApplication) app.activity.get().getApplication()).getSkyWayCache().isEmpty());
    }

    @Test
    public void aPauseLeavesTheReleasedStreamAloneAndEndsWithTheCall() {
        Canvas local = canvas("localview", 1, alice);
        aliceCallsBob();
        MediaStream released = local.getStream();

        app.activity.pause();
        // After the pause, turning video off must not reach the stream the view gave up.
        skyway("setEnabledLocalVideo", "peerId", alice, "enabled", false);
        assertTrue(released.getEnableVideoTrack(0));

        // Once bob ends the call and a new call starts after resume, the next pause again clears
        // the view.
        skyway("close", "peerId", bob);
        app.activity.resume();
        aliceCallsBob();
        app.activity.pause();
        assertNull(local.getStream());
    }

    @Test
    public void methodsCheckTheirArguments() {
        // open without a domain.
        assertEquals("INVALID_ARGUMENTS", skyway("open", "apiKey", "key").code);
        // An unknown peer id is treated as a bad argument, not a bad state.
        assertEquals("INVALID_ARGUMENTS", skyway("listAllPeers", "peerId", "nobody").code);
        // The string "yes" is not accepted where a boolean is expected.
        assertEquals("INVALID_ARGUMENTS", skyway("call", "peerId", alice, "targetPeerId", bob, "enabledAudio", "yes", "enabledVideo", true).code);
        // destroy without a peerId still answers ok.
        assertEquals("ok null", skyway("destroy").toString());
        // Unknown method names answer notImplemented.
        assertEquals("notImplemented", skyway("hangUp", "peerId", alice).toString());
    }

    @Test
    public void peersKeepTheirStateRules() {
        // carol makes the call to an unknown target, so alice and bob stay free for the call
        // below.
        String carol = open(key);
        // switchCamera and send need a call and a data connection that do not exist yet.
        assertEquals("INVALID_STATE", skyway("switchCamera", "peerId", alice).code);
        assertEquals("INVALID_STATE", skyway("send", "peerId", alice, "data", "hello").code);
        assertEquals("PEER_ERROR", skyway("connect", "peerId", alice, "targetPeerId", "nobody").code);
        assertEquals("PEER_ERROR", skyway("call", "peerId", carol, "targetPeerId", "nobody", "enabledAudio", true, "enabledVideo", true).code);

        skyway("call", "peerId", alice, "targetPeerId", bob, "enabledAudio", true, "enabledVideo", true);
        // While alice's call to bob is pending, alice cannot start another call, and bob cannot
        // accept a call from carol, who never called.
        assertEquals("INVALID_STATE", skyway("call", "peerId", alice, "targetPeerId", carol, "enabledAudio", true, "enabledVideo", true).code);
        assertEquals("INVALID_STATE", skyway("accept", "peerId", bob, "remotePeerId", carol, "enabledAudio", true, "enabledVideo", true).code);
    }
}
