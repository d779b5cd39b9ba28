// Stand-in for the QR scanner library's CaptureActivity: reads the code from a picked picture instead of the camera.
package com.jwetherell.quick_response_code;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import ralvitor.connector.helper.VCardHelper;
import ralvitor.connector.model.Profile;

/**
 * Asks the system picker for a picture, decodes the QR code in it and returns the vCard in it as
 * the Serializable extra "profile" (RESULT_OK). A picture without a card gives -2; backing out of
 * the picker gives RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    private static final int RESULT_NO_CARD = -2;

    private static final int PICK_IMAGE = 1;
    // Pictures are read at most this many pixels on their longer side.
    private static final int MAX_SIDE = 1600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Profile profile = null;
                try {
                    Bitmap picture = loadPicture(data.getData());
                    String text = picture == null ? null : decode(picture);
                    // A text that is no vCard gives null; a card without a name throws.
                    profile = text == null ? null : VCardHelper.readVCard(text);
                } catch (Exception e) {
                    profile = null;
                }
                if (profile != null) {
                    setResult(RESULT_OK, new Intent().putExtra("profile", profile));
                } else {
                    setResult(RESULT_NO_CARD);
                }
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    private Bitmap loadPicture(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Returns the text of the QR code in the picture, or null when it holds none.
     */
    public static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
