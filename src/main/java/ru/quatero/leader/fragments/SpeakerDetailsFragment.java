package ru.quatero.leader.fragments;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import ru.quatero.leader.R;

/**
 * One speaker's details. Its static addToAddressBook also serves the company persons.
 */
public class SpeakerDetailsFragment extends Fragment {
    private static final String LOG_TAG = "SpeakerDetailsFragment";

    /**
     * Inserts a contact into the address book; the caller has WRITE_CONTACTS. Empty values are left
     * out.
     *
     * @param photo      the contact's photo, or null
     * @param withPhones adds the mobile and work phones
     * @param withEmail  adds the e-mail
     * @param showResult tells the user whether the contact was added
     */
    public static void addToAddressBook(Context ctx, String fullName, String mobilePhone, String email,
                                        String company, String jobTitle, String phone, Bitmap photo,
                                        boolean withPhones, boolean withEmail, boolean showResult) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, fullName, null, 0);
        if (withPhones) {
            addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, mobilePhone, Phone.TYPE, Phone.TYPE_MOBILE);
            addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone, Phone.TYPE, Phone.TYPE_WORK);
        }
        if (withEmail) {
            addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email, Email.TYPE, Email.TYPE_WORK);
        }
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(jobTitle)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, company)
                    .withValue(Organization.TITLE, jobTitle)
                    .withValue(Organization.TYPE, Organization.TYPE_WORK)
                    .build());
        }
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, stream.toByteArray())
                    .build());
        }

        boolean added;
        try {
            ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            added = true;
        } catch (Exception e) {
            e.printStackTrace();
            added = false;
        }
        if (showResult) {
            Toast.makeText(ctx, added ? R.string.contact_added : R.string.contact_not_added, Toast.LENGTH_SHORT).show();
        }
    }

    private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column,
                                String value, String typeColumn, int type) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(column, value);
        if (typeColumn != null) {
            builder.withValue(typeColumn, type);
        }
        ops.add(builder.build());
    }
}
