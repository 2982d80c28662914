/*
 * Shows the current profile's contact details as a QR code. onCreate applies the non-drawer theme
 * and sets up a toolbar with an up arrow. It then calls generateQrCode, which puts the name, two
 * phone numbers, email and website from mUserProfile into a Bundle. QrCodeEncoder turns that
 * Bundle into a bitmap for the image view.
 */
package ru.quatero.leader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;

import qrCode.Contents;
import qrCode.QrCodeEncoder;

public class QrCodeActivity extends LocalizedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView, or the views would be
        // inflated with the manifest theme.
        setTheme(R.style.AppThemeNonDrawer);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(R.string.drawer_item_user_profile);

        generateQrCode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_back, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home closes the screen; every item returns true as handled.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    void generateQrCode() {
        Bundle bundle = new Bundle();
        // The name is stored as last name, a comma, then first name.
        bundle.putString(ContactsContract.Intents.Insert.NAME, mUserProfile.getLastName() + "," + mUserProfile.getFirstName());
        // The first two phone keys hold getPhone and getMobilePhone respectively.
        bundle.putString(Contents.PHONE_KEYS[0], mUserProfile.getPhone());
        bundle.putString(Contents.PHONE_KEYS[1], mUserProfile.getMobilePhone());
        bundle.putString(ContactsContract.Intents.Insert.EMAIL, mUserProfile.getEmail());
        bundle.putString("URL_KEY", mUserProfile.getWebsite());

        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder("Test QR-code encode", bundle, "CONTACT_TYPE", BarcodeFormat.QR_CODE.toString(), 800);

        // Any encoding failure only prints its stack trace, so the image view stays empty.
        try {
            Bitmap bmp = qrCodeEncoder.encodeAsBitmap();

            ImageView imageView = findViewById(R.id.imageView);

            imageView.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
