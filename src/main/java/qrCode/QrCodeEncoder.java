/*
 * Turns either a plain data string or, for the contact type, a MECARD built from a bundle into a
 * barcode bitmap. The constructor settles the text, the format and the requested side length once.
 * encodeAsBitmap then asks ZXing's MultiFormatWriter for a bit matrix and paints each set module
 * opaque black and each clear one opaque white.
 */
package qrCode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text, or a contact from a bundle (type Contents.Type.CONTACT) as a MECARD, into a square
 * black-on-white barcode bitmap.
 */
public class QrCodeEncoder {
    private final String mContents;
    private final BarcodeFormat mFormat;
    private final int mDimension;

    public QrCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        // Any type other than the contact type, including null, keeps data as given and ignores
        // the bundle.
        mContents = Contents.Type.CONTACT.equals(type) ? toMecard(bundle) : data;
        // Enum.valueOf needs the exact constant name, such as QR_CODE, and throws
        // IllegalArgumentException for anything else.
        mFormat = BarcodeFormat.valueOf(format);
        mDimension = dimension;
    }

    /**
     * "MECARD:N:Last,First;TEL:...;EMAIL:...;URL:...;;", leaving out empty values.
     */
    private static String toMecard(Bundle bundle) {
        // Example: name "Ann", phone "+7 1" and no other values give "MECARD:N:Ann;TEL:+7 1;;". A
        // bundle with none of the keys gives "MECARD:;".
        StringBuilder mecard = new StringBuilder("MECARD:");
        appendField(mecard, "N", bundle.getString(ContactsContract.Intents.Insert.NAME));
        for (String phoneKey : Contents.PHONE_KEYS) {
            appendField(mecard, "TEL", bundle.getString(phoneKey));
        }
        appendField(mecard, "EMAIL", bundle.getString(ContactsContract.Intents.Insert.EMAIL));
        appendField(mecard, "URL", bundle.getString(Contents.URL_KEY));
        return mecard.append(';').toString();
    }

    private static void appendField(StringBuilder mecard, String name, String value) {
        // Null or blank values add nothing, so no field is ever empty. A value "a;b" is written as
        // "a\;b".
        if (value != null && !value.trim().isEmpty()) {
            // MECARD escapes its separators with a backslash
            mecard.append(name).append(':').append(value.trim().replaceAll("([\\\\:;])", "\\\\$1")).append(';');
        }
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Non-Latin names need UTF-8; plain ASCII is left in the default encoding
        if (!StandardCharsets.US_ASCII.newEncoder().canEncode(mContents)) {
            hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
        }
        BitMatrix matrix = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One int per pixel, row by row, so the module at (x, y) lands at y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
