// Stand-in for the image cropping library's CropImage activity: a centre crop to the asked aspect, without a crop screen.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at IMAGE_PATH to the centre part of ratio ASPECT_X:ASPECT_Y, writes it back to
 * the same file as a JPEG and returns RESULT_OK with IMAGE_PATH. SCALE is not read: the crop keeps
 * the picture's pixels unscaled. A file that cannot be read or written gives RESULT_CANCELED.
 */
public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(IMAGE_PATH);
        int aspectX = intent.getIntExtra(ASPECT_X, 0);
        int aspectY = intent.getIntExtra(ASPECT_Y, 0);

        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture != null && save(crop(picture, aspectX, aspectY), path)) {
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The largest centred part of the picture with the given aspect; without an aspect the
     * picture is kept whole.
     */
    private static Bitmap crop(Bitmap picture, int aspectX, int aspectY) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return picture;
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        return Bitmap.createBitmap(picture, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
    }

    private static boolean save(Bitmap picture, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
