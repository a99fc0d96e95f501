/*
 * Bakes an image file's EXIF orientation into its pixels: it reads the orientation tag, builds a
 * matching Matrix and rewrites the file in place. rotateImageWithExif drives the flow,
 * getExifRotation reads the tag and returns 0 when it is absent or unreadable, and getRotateMatrix
 * maps values 2 to 8 to a rotation, a horizontal flip or both. The tag is read twice per rotation,
 * once to decide whether to work and once inside getRotateMatrix.
 */
package jp.co.dorsaria.ngfclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.lang3.math.NumberUtils;

public class ExifUtils {
    private final static String TAG = "ExifUtils";

    /**
     * Returns true when nothing needed doing or the file was rewritten, and false when decoding,
     * encoding or writing failed.
     */
    public static boolean rotateImageWithExif(String path) {
        Log.e(TAG, "start rotate " + path);

        final int orientation = getExifRotation(path);
        // 0 stands for no tag or a failed read, so the file is left untouched and reported as
        // success.
        if (orientation == 0) {
            Log.e(TAG, "no orientation defined");
            return true;
        }

        Log.e(TAG, path + " has exif orientation. rotate and remove it");

        File imageFile = new File(path);

        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        // A file that doesn't decode as a bitmap returns false before anything is written.
        if (bitmap == null) {
            return false;
        }

        FileOutputStream fos = null;

        try {
            // createBitmap sizes the result to the transformed bounds, so for orientation 6 a
            // 4000x3000 image becomes 3000x4000; filter true turns on bilinear filtering.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), getRotateMatrix(imageFile.getAbsolutePath()), true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // The format follows the file extension: .jpg or .jpeg is re-encoded as JPEG at
            // quality 100, anything else as PNG, whose quality argument is ignored because PNG is
            // lossless. The bytes come from pixels alone, so this code carries no EXIF block over.
            String imageFileName = imageFile.getName().toLowerCase();
            if (imageFileName.endsWith("jpeg") || imageFileName.endsWith("jpg")) {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            } else {
                rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
            }
            byte[] rotatedData = byteArrayOutputStream.toByteArray();

            // Encoding finishes in memory first, so the file is opened, which truncates it, only
            // once the new bytes exist.
            fos = new FileOutputStream(imageFile);
            fos.write(rotatedData);
            fos.flush();
        } catch (Exception e) {
            Log.e(TAG, "rotate failed", e);
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {}
        }
        return true;
    }

    // normal orientation:1
    // hmirror orientation:2
    // rotate180 orientation:3
    // vmirror orientation:4
    // vmirror_rotate270 orientation:5
    // rotate90  orientation:6
    // hmirror_rotate270 orientation:7
    // rotate270 orientation:8
    public static int getExifRotation(String path) {
        // Returns the raw tag value, or 0 if the file can't be opened, the tag is missing (null
        // fails isNumber), or the text isn't an int; for example "1.5" passes isNumber but makes
        // Integer.valueOf throw, which the inner catch handles.
        try {
            ExifInterface exif = new ExifInterface(path);

            try {
                String orientationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (NumberUtils.isNumber(orientationStr)) {
                    int num = Integer.valueOf(orientationStr);
                    Log.e(TAG, path + " Exif orientation:" + num);
                    return num;
                }
                Log.e(TAG, "ExifInterface.getAttribute return illegal value:" + orientationStr + " .");
            } catch (Exception e) {
                Log.e(TAG, "ExifInterface get orientation failed");
            }
        } catch (Exception ignored) {}

        return 0;
    }

    public static Matrix getRotateMatrix(String path) {
        Matrix rotateMatrix = new Matrix();
        try {
            int orientation = getExifRotation(path);

            // Values outside 2 to 8, including 1 and the failure value 0, leave the identity
            // matrix.
            switch (orientation) {
                case 2:
                    rotateMatrix.setScale(-1, 1);
                    break;
                case 3:
                    rotateMatrix.setRotate(180);
                    break;
                case 4:
                    rotateMatrix.setRotate(180);
                    // postScale applies the flip after the rotation, so case 4 rotates by 180 and
                    // then mirrors horizontally, and cases 5 and 7 work the same way with 90 and
                    // -90.
                    rotateMatrix.postScale(-1, 1);
                    break;
                case 5:
                    rotateMatrix.setRotate(90);
                    rotateMatrix.postScale(-1, 1);
                    break;
                case 6:
                    rotateMatrix.setRotate(90);
                    break;
                case 7:
                    rotateMatrix.setRotate(-90);
                    rotateMatrix.postScale(-1, 1);
                    break;
                case 8:
                    rotateMatrix.setRotate(-90);
                    break;
                default:
            }
        } catch (Exception e) {
            Log.e(TAG, "ExifInterface getAttribute failed", e);
        }

        return rotateMatrix;
    }
}
