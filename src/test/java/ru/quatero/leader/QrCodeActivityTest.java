/*
 * Saves a filled-in user profile through UserProfileManager, opens QrCodeActivity, and decodes its
 * image with ZXing to check the contact it encodes. The desired language is set to "ru" and names
 * are given under both EN and RU. The test expects only the Russian pair in the decoded contact,
 * so the code shows that the activity picks the names for the desired language. The pixels are
 * taken straight from the ImageView's bitmap, binarized and read as a QR code. The text is then
 * parsed as an address-book entry.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.userProfile.UserProfileManager;
import ru.quatero.leader.utils.AuxManager;

/**
 * The saved profile comes back as a QR code that a scanner reads as the user's contact.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {

    @Test
    public void showsSavedProfileAsContactQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuxManager.getInstance(app).saveDesiredLanguage("ru", 0);
        UserProfile profile = UserProfile.getInstance();
        // setLang switches which language the following name setters fill, so "Ivan Petrov" is
        // stored under EN and the Cyrillic names under RU.
        profile.setLang("EN");
        profile.setFirstName("Ivan");
        profile.setLastName("Petrov");
        profile.setLang("RU");
        profile.setFirstName("Иван");
        profile.setLastName("Петров");
        profile.setPhone("+7 495 111-22-33");
        profile.setMobilePhone("+7 916 444-55-66");
        profile.setEmail("ivan@example.com");
        profile.setWebsite("https://example.com/ivan");
        new UserProfileManager(app).save();
        // What the activity shows must come from storage, not from memory
        profile.setEmail("stale@example.com");

        QrCodeActivity activity = Robolectric.buildActivity(QrCodeActivity.class).setup().get();

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row in ARGB, with a stride equal to the width, which is
        // the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white modules; decode throws if no QR
        // code is found in the image.
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        // ResultParser picks the result type from the decoded text; the cast fails unless the text
        // is a contact format.
        AddressBookParsedResult contact = (AddressBookParsedResult) ResultParser.parseResult(result);

        assertArrayEquals(new String[]{"Иван Петров"}, contact.getNames());
        // Both numbers are present, with the landline before the mobile.
        assertArrayEquals(new String[]{"+7 495 111-22-33", "+7 916 444-55-66"}, contact.getPhoneNumbers());
        assertArrayEquals(new String[]{"ivan@example.com"}, contact.getEmails());
        // Only the first URL is checked.
        assertEquals("https://example.com/ivan", contact.getURLs()[0]);
    }
}
