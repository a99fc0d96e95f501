/*
 * Checks the utils method channel and ExifUtils against small JPEGs written to a temporary folder,
 * and checks address lookup against addresses set through the DeviceGeocoder shadow. The JPEGs are
 * 40 by 20 pixels, with an optional EXIF orientation tag. Rotation tests check the answer, the
 * decoded size and the orientation left afterwards, and the matrix test checks where one point
 * lands. The shadow's resetter clears the address between tests, so each test starts with no
 * address until it calls answer().
 */
package jp.co.dorsaria.ngfclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import jp.co.dorsaria.ngfclient.utils.ExifUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class UtilsChannelTest {
    private static final String UTILS = "jp.co.dorsaria.ngfclient/utils";
    private static final String LINE = "日本、〒100-8111 東京都千代田区千代田1-1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DartSide app;

    @Before
    public void launch() {
        app = new DartSide().launch();
    }

    /**
     * With a null orientation no EXIF tag is written at all, so the image counts as upright.
     */
    private File jpeg(String name, String orientation) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    private Object rotate(File file) {
        return app.call(UTILS, "rotateImageWithExif", Map.of("filePath", file.getPath())).value;
    }

    private static String size(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * Maps the point (1, 0) through the orientation matrix. A quarter turn sends it to (0, 1), and
     * a horizontal mirror sends it to (-1, 0).
     */
    private static float[] mapOneZero(File file) {
        float[] point = {1, 0};
        ExifUtils.getRotateMatrix(file.getPath()).mapPoints(point);
        return point;
    }

    private Object address(Map<String, Object> position) {
        return app.call(UTILS, "getLocationAddress", position).value;
    }

    @Test
    public void rotateImageWithExifBakesTheOrientationIn() throws Exception {
        File photo = jpeg("photo.jpg", "6");

        // EXIF orientation 6 is a quarter turn. Baking it in swaps 40x20 to 20x40, and afterwards
        // the file reads as unrotated.
        assertEquals(true, rotate(photo));
        assertEquals("20x40", size(photo));
        assertEquals(0, ExifUtils.getExifRotation(photo.getPath()));
    }

    @Test
    public void rotateImageWithExifLeavesUprightImagesAndKeepsTheSizeForHalfTurns() throws Exception {
        File upright = jpeg("upright.jpg", null);
        byte[] before = Files.readAllBytes(upright.toPath());
        assertEquals(true, rotate(upright));
        // An upright file still answers true and is left byte for byte unchanged.
        assertArrayEquals(before, Files.readAllBytes(upright.toPath()));

        File upsideDown = jpeg("upside-down.jpg", "3");
        assertEquals(true, rotate(upsideDown));
        // Orientation 3 is a half turn, so the size stays 40x20 and only the orientation is reset.
        assertEquals("40x20", size(upsideDown));
        assertEquals(0, ExifUtils.getExifRotation(upsideDown.getPath()));
    }

    @Test
    public void getRotateMatrixTurnsAndMirrorsByTheOrientation() throws Exception {
        // 6 and 8 turn the point in opposite directions, and 2 mirrors it. Each coordinate is
        // compared within 1e-6.
        assertArrayEquals(new float[] {0, 1}, mapOneZero(jpeg("rotate90.jpg", "6")), 1e-6f);
        assertArrayEquals(new float[] {0, -1}, mapOneZero(jpeg("rotate270.jpg", "8")), 1e-6f);
        assertArrayEquals(new float[] {-1, 0}, mapOneZero(jpeg("hmirror.jpg", "2")), 1e-6f);
    }

    @Test
    public void getLocationAddressStartsAtThePrefectureOnAJapaneseDevice() {
        // On a Japanese default locale, the answer is LINE from the admin area onward, with the
        // country and postal-code prefix cut off.
        Locale.setDefault(Locale.JAPAN);
        DeviceGeocoder.answer(LINE, "JP", "東京都");

        assertEquals("東京都千代田区千代田1-1", address(Map.of("latitude", 35.685, "longitude", 139.753)));
    }

    @Test
    public void getLocationAddressKeepsTheLineElsewhereAndGivesEmptyWithoutAnAddress() {
        Locale.setDefault(Locale.US);
        // No address has been set in this test yet, so the answer is an empty string.
        assertEquals("", address(Map.of("latitude", 35.685, "longitude", 139.753)));

        DeviceGeocoder.answer(LINE, "JP", "東京都");
        // On other locales the address line comes back whole.
        assertEquals(LINE, address(Map.of("latitude", 35.685, "longitude", 139.753)));
        // Without a latitude, no lookup is made and the answer is empty, even though an address is
        // set.
        assertEquals("", address(Map.of("longitude", 139.753)));
    }
}
