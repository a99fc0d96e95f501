/*
 * Checks with a single launch that MainActivity runs under NgfApplication and that the utils
 * method channel, the skyway event channel and the three platform view types are all reachable.
 */
package jp.co.dorsaria.ngfclient;

import com.github.barteksc.pdfviewer.PDFView;

import io.skyway.Peer.Browser.Canvas;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainActivityRegistersThePluginsAndTheUtilsChannel() {
        DartSide app = new DartSide().launch();

        assertTrue(app.activity.get().getApplication() instanceof NgfApplication);
        // With no position the method still answers, with an empty string, which Answer prints as
        // "ok ".
        assertEquals("ok ", app.call("jp.co.dorsaria.ngfclient/utils", "getLocationAddress", Map.of()).toString());
        // An empty list rather than one holding "no stream handler" shows the listen was accepted
        // and nothing has been sent yet.
        assertTrue(app.listen("jp.co.dorsaria.ngfclient/skyway/event").isEmpty());
        assertTrue(app.view("jp.co.dorsaria.ngfclient/pdfview", 1, null).getView() instanceof PDFView);
        assertTrue(app.view("jp.co.dorsaria.ngfclient/skyway/localview", 2, Map.of()).getView() instanceof Canvas);
        assertTrue(app.view("jp.co.dorsaria.ngfclient/skyway/remoteview", 3, Map.of()).getView() instanceof Canvas);
    }
}
