package ralvitor.connector.qr;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square barcode image, black modules on white. Only plain text ("TEXT_TYPE") is
 * encoded; the bundle is not read.
 */
public class QRCodeEncoder {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private final String mContents;
    private final BarcodeFormat mFormat;
    private final int mDimension;

    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        mContents = data;
        mFormat = BarcodeFormat.valueOf(format);
        mDimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = null;
        // Text beyond ASCII (a Cyrillic name, for example) is written as UTF-8, and the code
        // names its charset so that readers decode it the same way.
        String encoding = guessAppropriateEncoding(mContents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        BitMatrix result = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension, hints);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0x7F) {
                return "UTF-8";
            }
        }
        return null;
    }
}
