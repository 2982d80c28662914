/*
 * Builds a speaker's detail screen from the local database. It finds the speaker by the id in its
 * arguments, loads the photo with Glide and lists the exposition's program items whose speaker
 * list contains that id. The add-to-contacts button checks WRITE_CONTACTS and either inserts at
 * once or asks through a launcher whose grant callback does the same insert. onResume swaps the
 * action bar's custom view for the speaker's name and an up arrow, and onPause puts it back.
 * addToAddressBook and addData write one raw contact and its data rows in a single ContentResolver
 * batch.
 */
package ru.quatero.leader.fragments;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.ExpoProgramItem;
import ru.quatero.leader.providers.ExpoProgramItemProvider;
import ru.quatero.leader.providers.Speaker;
import ru.quatero.leader.providers.SpeakerProvider;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * One speaker's details: photo, name, description and talks in the exposition program, with
 * "add to contacts". Its static addToAddressBook also serves the company persons. Back returns to
 * the speakers list.
 */
public class SpeakerDetailsFragment extends Fragment {
    private static final String LOG_TAG = "SpeakerDetailsFragment";

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    public static final String SPEAKER_ID_BUNDLE_KEY = "speakerId";

    private Speaker mSpeaker;
    private ImageView mPhotoImageView;

    /**
     * The launcher is registered in a field initializer because registerForActivityResult must be
     * called before the fragment is created. A denied permission does nothing.
     */
    private final ActivityResultLauncher<String> mContactsPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean granted) {
                    if (granted) {
                        addSpeakerToAddressBook();
                    }
                }
            });

    /**
     * Both ids are required: onCreateView reads them through requireArguments, which throws for a
     * fragment made without this factory.
     */
    public static SpeakerDetailsFragment newInstance(long expositionId, int speakerId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putInt(SPEAKER_ID_BUNDLE_KEY, speakerId);
        SpeakerDetailsFragment fragment = new SpeakerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_details, container, false);
        Context context = requireContext();
        String lang = AuxManager.getInstance(context).getDesiredLanguage();
        DatabaseManager databaseManager = DatabaseManager.getInstance(context, UserProfile.getInstance().getUserGuid());
        long expositionId = requireArguments().getLong(EXPOSITION_ID_BUNDLE_KEY);
        int speakerId = requireArguments().getInt(SPEAKER_ID_BUNDLE_KEY);

        // type 0: the speakers, not their categories
        for (Speaker speaker : new SpeakerProvider(databaseManager.getDb(), lang)
                .selectAllByExpoId(expositionId, null, 0, 0)) {
            // Every speaker of the exposition is loaded and scanned; if two share the id, the last
            // one wins.
            if (speaker.getId() == speakerId) {
                mSpeaker = speaker;
            }
        }
        // When the id is not found, the layout is returned unfilled, the button gets no listener
        // and mSpeaker stays null, which onResume checks.
        if (mSpeaker == null) {
            return view;
        }

        mPhotoImageView = view.findViewById(R.id.photoImageView);
        String image = mSpeaker.getImage();
        // Image paths that do not start with "http" in any case (so "https" also passes) are taken
        // as relative to the API host and prefixed with it. Empty ones are passed on as they are,
        // and the no_image drawable shows while loading and on failure.
        Glide.with(this)
                .load(TextUtils.isEmpty(image) || image.toLowerCase().startsWith("http") ? image
                        : AuxManager.getInstance(context).getApiHost() + image)
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(mPhotoImageView);
        ((TextView) view.findViewById(R.id.nameTextView)).setText(mSpeaker.getLocalizedName(lang));
        // A null description becomes an empty text; otherwise its HTML markup is rendered.
        String description = mSpeaker.getLocalizedDescription(lang);
        ((TextView) view.findViewById(R.id.descriptionTextView)).setText(description == null ? "" : Html.fromHtml(description));
        view.findViewById(R.id.addToContactsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already granted, the contact is written at once; otherwise
                // the launcher's callback writes it after a grant.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    addSpeakerToAddressBook();
                } else {
                    mContactsPermissionLauncher.launch(Manifest.permission.WRITE_CONTACTS);
                }
            }
        });

        // The talks name their speakers by id in a comma-separated list
        LinearLayout programLinearLayout = view.findViewById(R.id.programLinearLayout);
        for (ExpoProgramItem item : new ExpoProgramItemProvider(databaseManager.getDb(), lang).selectByExpoId(expositionId)) {
            String speakers = item.getSpeakersList();
            // The list is split on commas with the spaces around them dropped, and the parts are
            // matched as whole strings. So "12, 7 ,3" matches speaker 7 but not speaker 1.
            if (speakers != null && Arrays.asList(speakers.split("\\s*,\\s*")).contains(String.valueOf(speakerId))) {
                TextView textView = new TextView(context);
                // The padding values are in pixels.
                textView.setPadding(0, 8, 0, 8);
                // The Spanned from fromHtml is concatenated into a String, so the tags are removed
                // but no styling remains. The line shows the start as day.month with 24-hour time,
                // two spaces, then the talk name.
                textView.setText(DateFormat.format("dd.MM HH:mm", item.getDateStart()) + "  " + Html.fromHtml(item.getNameLocalized()));
                programLinearLayout.addView(textView);
            }
        }
        // With no talks, the program heading is hidden as well.
        if (programLinearLayout.getChildCount() == 0) {
            view.findViewById(R.id.programTitleTextView).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // mSpeaker is null when the id was not found, and the bar is then left as it is.
        if (actionBar != null && mSpeaker != null) {
            if (actionBar.getCustomView() != null) {
                // The custom view hidden here is shown again in onPause, so the two methods must
                // stay paired.
                actionBar.getCustomView().setVisibility(View.GONE);
            }
            actionBar.setTitle(mSpeaker.getLocalizedName(AuxManager.getInstance(requireContext()).getDesiredLanguage()));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // Restores the bar for the screen returned to: no title, the custom view visible and no up
        // arrow.
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    private void addSpeakerToAddressBook() {
        // The photo is taken from what the ImageView shows. Only a BitmapDrawable yields a bitmap;
        // any other drawable gives a contact without a photo.
        Drawable photo = mPhotoImageView.getDrawable();
        // Only the name and photo are passed for a speaker. addData skips the null phones and
        // e-mail even though the flags are true.
        addToAddressBook(requireContext(), mSpeaker.getLocalizedName(AuxManager.getInstance(requireContext()).getDesiredLanguage()),
                null, null, null, null, null, photo instanceof BitmapDrawable ? ((BitmapDrawable) photo).getBitmap() : null,
                true, true, true);
    }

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
        // Operation 0 creates the raw contact with a null account type and name. Every later
        // operation takes its RAW_CONTACT_ID by back reference to index 0, so this insert must
        // stay first in the list.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // The name row is added only when fullName is non-empty, and with no type column no type
        // is written for it.
        addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, fullName, null, 0);
        if (withPhones) {
            addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, mobilePhone, Phone.TYPE, Phone.TYPE_MOBILE);
            addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone, Phone.TYPE, Phone.TYPE_WORK);
        }
        if (withEmail) {
            addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email, Email.TYPE, Email.TYPE_WORK);
        }
        // One organisation row carries both values. It is written when either is present, and the
        // other may then be null.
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
            // PNG is lossless, so the quality of 100 has no effect; the encoded bytes go into the
            // photo row.
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, stream.toByteArray())
                    .build());
        }

        boolean added;
        try {
            // applyBatch runs all the operations in one call. Any exception leaves added false,
            // which gives the "not added" message when showResult is set.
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
        // Null or empty values add no row, so a contact can end up with only a name.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(column, value);
        // The name row passes no type column, hence the null check.
        if (typeColumn != null) {
            builder.withValue(typeColumn, type);
        }
        ops.add(builder.build());
    }
}
