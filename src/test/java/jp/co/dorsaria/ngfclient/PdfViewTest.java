/*
 * Drives the per-view PDF channels through DartSide. Each test creates a view, loads a generated
 * three-page PDF through the view's method channel, then watches the view's event channel.
 * Listening starts after the first load, so the page event that load sends when it opens is not in
 * the list. From there the tests check the load answer and the metadata, the page and tap events,
 * and the decoding of PDF creation dates into epoch milliseconds.
 */
package jp.co.dorsaria.ngfclient;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PdfViewTest {
    private static final String PDF_VIEW = "jp.co.dorsaria.ngfclient/pdfview";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DartSide app;

    @Before
    public void launch() {
        app = new DartSide().launch();
    }

    /**
     * Writes a PDF with three blank pages whose Info dictionary carries a fixed title and author
     * and the given raw creation-date string, so the date parser sees exactly that text.
     */
    private File pdf(String creationDate) throws Exception {
        File file = folder.newFile();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage());
            }
            COSDictionary info = document.getDocumentInformation().getCOSObject();
            info.setString(COSName.TITLE, "Sample");
            info.setString(COSName.AUTHOR, "Author");
            info.setString(COSName.CREATION_DATE, creationDate);
            document.save(file);
        }
        return file;
    }

    /**
     * The view must exist before the call, because its method channel is named after the view id,
     * as in pdfview_1.
     */
    private DartSide.Answer load(int id, File file) {
        app.view(PDF_VIEW, id, null);
        return app.call(PDF_VIEW + "_" + id, "load", file.getPath());
    }

    @Test
    public void loadAnswersThePageCountAndMetadata() throws Exception {
        Map<?, ?> document = (Map<?, ?>) load(1, pdf("D:20160324144500+09'00'")).value;

        assertEquals(3, document.get("totalPage"));
        assertEquals("Sample", document.get("title"));
        assertEquals("Author", document.get("author"));
        assertEquals(1458798300000L, document.get("dateCreated"));

        // Text that is not a PDF must come back as an error answer with this code, not as a
        // success.
        File text = folder.newFile("notes.txt");
        Files.writeString(text.toPath(), "not a PDF");
        DartSide.Answer failed = load(2, text);
        assertEquals("ERROR_PDF_LOAD_FAILED", failed.code);
    }

    @Test
    public void jumpToAndTapReachTheEventChannel() throws Exception {
        load(1, pdf("D:2016"));
        // Subscribed after load, so only the jump and the tap below are recorded.
        List<Object> events = app.listen(PDF_VIEW + "_event_1");

        assertEquals("ok null", app.call(PDF_VIEW + "_1", "jumpTo", 2).toString());
        app.views.getView(1).getView().performClick();

        assertEquals(List.of(Map.of("event", "onPageChanged", "pageNumber", 2), Map.of("event", "onTap")), events);
    }

    @Test
    public void theShownPageSendsNoEventAgainOnJumpOrReload() throws Exception {
        load(1, pdf("D:2016"));
        List<Object> events = app.listen(PDF_VIEW + "_event_1");

        // The second jump to the page already shown and the reload must both stay silent, which
        // leaves exactly one event.
        app.call(PDF_VIEW + "_1", "jumpTo", 2);
        app.call(PDF_VIEW + "_1", "jumpTo", 2);
        assertEquals("ok null", app.call(PDF_VIEW + "_1", "reload", null).toString());

        assertEquals(1, events.size());
    }

    @Test
    public void aNewFileOpensAtItsFirstPage() throws Exception {
        load(1, pdf("D:2016"));
        app.call(PDF_VIEW + "_1", "jumpTo", 2);
        // Loading a new file into the same view starts at its first page, so the next jumpTo 2
        // counts as a change and is reported.
        app.call(PDF_VIEW + "_1", "load", pdf("D:2017").getPath());
        List<Object> events = app.listen(PDF_VIEW + "_event_1");

        app.call(PDF_VIEW + "_1", "jumpTo", 2);
        assertEquals(List.of(Map.of("event", "onPageChanged", "pageNumber", 2)), events);
    }

    @Test
    public void pdfDatesDecodeToEpochMillis() throws Exception {
        Map<String, Long> dates = new LinkedHashMap<>();
        dates.put("D:20160324144500Z", 1458830700000L);
        // Same wall time as the Z entry. At +09'00' it is 9 hours (32,400,000 ms) earlier, and at
        // -05'30' it is 19,800,000 ms later.
        dates.put("D:20160324144500+09'00'", 1458798300000L);
        dates.put("D:20160324144500-05'30'", 1458850500000L);
        // Without a zone, the date is read in the device's default zone, and a bare year means
        // January 1 at midnight.
        dates.put("D:20160324144500", local(LocalDateTime.of(2016, 3, 24, 14, 45)));
        dates.put("D:2016", local(LocalDateTime.of(2016, 1, 1, 0, 0)));
        int id = 1;
        for (Map.Entry<String, Long> date : dates.entrySet()) {
            // Each file gets a fresh view id, since earlier views are still registered.
            Map<?, ?> document = (Map<?, ?>) load(id++, pdf(date.getKey())).value;
            assertEquals(date.getKey(), date.getValue(), document.get("dateCreated"));
        }
        // An unparseable date gives no dateCreated value at all.
        assertNull(((Map<?, ?>) load(id, pdf("D:20xx")).value).get("dateCreated"));
    }

    /**
     * Uses the system default zone so the expectation matches however the app reads zoneless dates
     * on the same JVM.
     */
    private static long local(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
