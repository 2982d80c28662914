/*
 * Stores and lists the notes and photos of one locally stored meeting, and creates that meeting
 * when it is first needed. mMeetLocalId stays -1 until a meeting row exists, and every path checks
 * it to decide whether to create a meeting or close the screen. Pictures come from the camera
 * through a launcher that writes into a file in the app's own storage. The saved purpose mStart
 * then routes the result: it becomes a photo entry, or it is decoded as a QR code on a background
 * thread, looked up on the server and used to name a new meeting. Every stored row asks the upload
 * service to send new data.
 */
package ru.quatero.leader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Date;

import ru.quatero.leader.communicator.BackendCommunicator;
import ru.quatero.leader.communicator.CommunicatorFactory;
import ru.quatero.leader.communicator.RawIndex2GetUserProfile;
import ru.quatero.leader.dialogs.AddExpoMeetDialog;
import ru.quatero.leader.dialogs.ShowImageDialog;
import ru.quatero.leader.providers.ManagerMeet;
import ru.quatero.leader.providers.ManagerMeetExt;
import ru.quatero.leader.providers.ManagerMeetExtProvider;
import ru.quatero.leader.providers.ManagerMeetProvider;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.utils.DatabaseManager;
import ru.quatero.leader.utils.ExpodatHelper;

/**
 * One meeting's notes and photos, where more are added. Started with the local id of a meeting,
 * or with the exposition and the way the meeting starts (START_NEW, START_PHOTO, START_QR: the
 * choices of AddExpoMeetDialog): the camera opens first for a photo or the visitor's QR code.
 * Its static helpers show a fragment in a container and fade a closing activity out for the
 * other screens.
 */
public class MeetExtActivity extends LocalizedActivity {
    private static final String LOG_TAG = "MeetExtActivity";
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    public static final String MEET_LOCAL_ID_BUNDLE_KEY = "meet_local_id";
    /**
     * Holds START_NEW, START_PHOTO or START_QR. It is also put into the saved state, so a camera
     * result that arrives after recreation is still routed by the purpose it was taken for.
     */
    public static final String START_BUNDLE_KEY = "meet_start";
    public static final String START_NEW = "new";
    public static final String START_PHOTO = "photo";
    public static final String START_QR = "qr";
    /**
     * Used only in the saved state, never in the intent, because the path exists only once the
     * camera has been opened.
     */
    private static final String PHOTO_PATH_BUNDLE_KEY = "photo_path";
    /**
     * ManagerMeetExt types, as addMeetExt sends them.
     */
    public static final long TYPE_NOTE = 1;
    /**
     * Only entries of this type get a thumbnail and open the image dialog in showNotes.
     */
    public static final long TYPE_PHOTO = 2;

    private long mExpositionId;
    /**
     * Stays negative until createMeet stores a row. While it is negative, showNotes hides the note
     * input, and a failed or cancelled start closes the screen.
     */
    private long mMeetLocalId;
    /**
     * takePicture overwrites this, so after a QR start the add-photo button switches it to
     * START_PHOTO.
     */
    private String mStart;
    /**
     * Absolute path of the file handed to the camera. It must survive recreation because the
     * camera app may run while this activity is destroyed.
     */
    private String mPhotoPath;
    private ManagerMeetProvider mMeetProvider;
    private ManagerMeetExtProvider mMeetExtProvider;
    private LinearLayout mNotesLinearLayout;
    private EditText mNoteEditText;

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started. The callback gets true when the camera reports that it saved the
     * picture.
     */
    private final ActivityResultLauncher<Uri> mTakePictureLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), this::onPictureTaken);

    /**
     * Puts the fragment into the container. A fragment that is already shown stays as it is.
     */
    public static void replaceFragment(FragmentManager fragmentManager, ViewGroup container, Fragment fragment, boolean addToBackStack) {
        // A null container also skips the transaction. Otherwise the fragment goes into the view
        // whose id the container carries, so that view must have an id.
        if (fragment.isAdded() || container == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(container.getId(), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Commits even after the state has been saved, accepting that this change may be lost on
        // restore instead of throwing IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Call right after finish().
     */
    public static void setFadeOutAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens the screen for a meeting that starts as the add-meeting dialog's choice says.
     */
    public static Intent newMeetIntent(Context context, long expositionId, String start) {
        // No meeting id is put in, so onCreate sees -1 and either creates the meeting or opens the
        // camera.
        return new Intent(context, MeetExtActivity.class)
                .putExtra(EXPOSITION_ID_BUNDLE_KEY, expositionId)
                .putExtra(START_BUNDLE_KEY, start);
    }

    /**
     * Shows the add-meeting dialog of the exposition; each choice opens this screen.
     */
    public static void showAddMeetDialog(final androidx.fragment.app.FragmentActivity activity, final long expositionId) {
        // Each button starts a fresh screen without a meeting id, so every choice leads to a new
        // meeting.
        AddExpoMeetDialog.newInstance(new AddExpoMeetDialog.AddMeetDialogInterface() {
            @Override
            public void onReadQRButtonClicked() {
                activity.startActivity(newMeetIntent(activity, expositionId, START_QR));
            }

            @Override
            public void onTakeAPhotoButtonClicked() {
                activity.startActivity(newMeetIntent(activity, expositionId, START_PHOTO));
            }

            @Override
            public void onCreateNewMeetButtonClicked() {
                activity.startActivity(newMeetIntent(activity, expositionId, START_NEW));
            }
        }, expositionId).show(activity.getSupportFragmentManager(), "addExpoMeetDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_ext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.main_menu_item_meetings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Each signed-in user has a separate database, and both providers work on that same
        // database and language.
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        mMeetProvider = new ManagerMeetProvider(databaseManager.getDb(), mDesiredLanguage);
        mMeetExtProvider = new ManagerMeetExtProvider(databaseManager.getDb(), mDesiredLanguage);
        mNotesLinearLayout = findViewById(R.id.notesLinearLayout);
        mNoteEditText = findViewById(R.id.noteEditText);

        // The saved state wins because it carries the meeting id created after launch. For
        // example, a screen opened with START_PHOTO that has stored meeting 7 gets 7 back after
        // rotation, not -1, so the camera is not reopened.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mExpositionId = state != null ? state.getLong(EXPOSITION_ID_BUNDLE_KEY, -1) : -1;
        mMeetLocalId = state != null ? state.getLong(MEET_LOCAL_ID_BUNDLE_KEY, -1) : -1;
        mStart = state != null ? state.getString(START_BUNDLE_KEY) : null;
        mPhotoPath = state != null ? state.getString(PHOTO_PATH_BUNDLE_KEY) : null;

        findViewById(R.id.addNoteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input adds nothing and leaves the field as it is.
                String text = mNoteEditText.getText().toString().trim();
                if (!text.isEmpty()) {
                    addMeetExt(TYPE_NOTE, text, null);
                    mNoteEditText.setText("");
                }
            }
        });
        findViewById(R.id.addPhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // START_PHOTO makes the result a photo entry of this meeting, even when the screen
                // was started for a QR code.
                takePicture(START_PHOTO);
            }
        });

        // START_NEW creates the meeting at once. A photo or QR start opens the camera only on
        // first creation. After recreation without a meeting, the pending camera result is awaited
        // instead of launching a second camera.
        if (mMeetLocalId < 0 && START_NEW.equals(mStart)) {
            createMeet(null, null);
        } else if (mMeetLocalId < 0 && savedInstanceState == null) {
            takePicture(mStart);
        }
        // With no meeting yet this only clears the list and hides the note input.
        showNotes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys match the intent extras, so onCreate reads either source the same way.
        super.onSaveInstanceState(outState);
        outState.putLong(EXPOSITION_ID_BUNDLE_KEY, mExpositionId);
        outState.putLong(MEET_LOCAL_ID_BUNDLE_KEY, mMeetLocalId);
        outState.putString(START_BUNDLE_KEY, mStart);
        outState.putString(PHOTO_PATH_BUNDLE_KEY, mPhotoPath);
    }

    /**
     * Stores a new meeting of the exposition, titled by the visitor's name or else by its time.
     */
    private void createMeet(String visitorName, String visitorCode) {
        // -1 marks an unsaved row. The local id that save assigns is read back below.
        ManagerMeet meet = new ManagerMeet(-1);
        meet.setExpositionId(mExpositionId);
        meet.setDate(new Date().getTime());
        meet.setStatus("0");
        // The visitor code from the QR scan is stored here. It is null for meetings started
        // without a scan.
        meet.setCartGuid(visitorCode);
        // Without a visitor name, the title is the creation time in the yyyy-MM-dd HH:mm pattern.
        meet.setMeetNum(!TextUtils.isEmpty(visitorName) ? visitorName
                : DateFormat.format("yyyy-MM-dd HH:mm", meet.getDate()).toString());
        mMeetProvider.save(meet);
        mMeetLocalId = meet.getLocalId();
        requestUpload();
    }

    /**
     * Adds one entry row linked to the meeting by its local id: notes carry msg, photos carry
     * filePath, and the other field stays null. The list is then rebuilt and an upload requested.
     */
    private void addMeetExt(long type, String msg, String filePath) {
        ManagerMeetExt ext = new ManagerMeetExt(-1);
        ext.setInternalMeetId(mMeetLocalId);
        ext.setType(type);
        ext.setDateCreated(new Date().getTime());
        ext.setMsg(msg);
        ext.setFilePath(filePath);
        ext.setAuthorId(mUserProfile.getId());
        ext.activate();
        mMeetExtProvider.save(ext);
        showNotes();
        requestUpload();
    }

    /**
     * Asks only for new local data to be sent, unlike the full SYNC_DATA that StartActivity
     * starts.
     */
    private void requestUpload() {
        startService(new Intent(this, ServiceExpodatApi.class)
                .putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA));
    }

    /**
     * Opens the camera; the picture goes to a new file of the app, which the camera writes
     * through the FileProvider.
     */
    private void takePicture(String purpose) {
        // The purpose is recorded before launch because onPictureTaken reads it to decide what the
        // picture is.
        mStart = purpose;
        // The name is the current time in milliseconds, under a meet folder in the app's files
        // directory.
        File file = new File(getFilesDir(), "meet/" + System.currentTimeMillis() + ".jpg");
        // The folder must exist before the camera can write the file. The return value is not
        // checked.
        file.getParentFile().mkdirs();
        mPhotoPath = file.getAbsolutePath();
        // The authority has to match the one the FileProvider is declared with, or getUriForFile
        // throws.
        mTakePictureLauncher.launch(FileProvider.getUriForFile(this, "ru.quatero.leader.provider", file));
    }

    private void onPictureTaken(Boolean taken) {
        // The path can be null after a recreation in which no picture was requested.
        File file = mPhotoPath == null ? null : new File(mPhotoPath);
        // Cancelled, failed or empty shots delete the leftover file. The screen closes only when
        // no meeting exists yet, so a cancelled add-photo on an existing meeting keeps the screen
        // open.
        if (file == null || !Boolean.TRUE.equals(taken) || !file.exists() || file.length() == 0) {
            if (file != null) file.delete();
            if (mMeetLocalId < 0) finish();
            return;
        }
        // For a QR start the picture is only input for decoding. readVisitorCode deletes it.
        if (START_QR.equals(mStart)) {
            readVisitorCode(file);
            return;
        }
        // A START_PHOTO meeting is created only once a real picture exists, so a cancelled camera
        // leaves no empty meeting.
        if (mMeetLocalId < 0) {
            createMeet(null, null);
        }
        addMeetExt(TYPE_PHOTO, null, file.getAbsolutePath());
    }

    /**
     * Decodes the visitor's code from the picture, looks the visitor up on the server and starts
     * the meeting with them. The picture itself is not kept.
     */
    private void readVisitorCode(final File file) {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding and the server call run off the main thread. The picture is deleted
                // whether or not a code was found.
                String code = decodeQrCode(file);
                file.delete();
                RawIndex2GetUserProfile profile = null;
                String error = null;
                if (code == null) {
                    error = context.getString(R.string.meet_qr_not_recognized);
                } else {
                    BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                    communicator.initialize(context);
                    profile = communicator.getCodeUserProfile(mExpositionId, code);
                    // Any of three cases counts as a failure: no response, a RES other than OK, or
                    // no RECORDITEMS. The server's MESSAGE is shown when it has one, otherwise the
                    // connection error text.
                    if (profile == null || !BackendCommunicator.OK_RESULT.equals(profile.RES) || profile.RECORDITEMS == null) {
                        error = profile != null && !TextUtils.isEmpty(profile.MESSAGE) ? profile.MESSAGE
                                : context.getString(R.string.error_connection);
                    }
                }
                final String finalError = error;
                final RawIndex2GetUserProfile finalProfile = profile;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The network call may outlast the activity, so a destroyed screen gets no
                        // toast and no new meeting.
                        if (isDestroyed()) {
                            return;
                        }
                        if (finalError != null) {
                            Toast.makeText(context, finalError, Toast.LENGTH_LONG).show();
                            if (mMeetLocalId < 0) finish();
                            return;
                        }
                        // A missing name entry makes createMeet fall back to the time title. The
                        // decoded code becomes the meeting's cart guid.
                        createMeet(finalProfile.RECORDITEMS.get(RawIndex2GetUserProfile.FIO_ALIAS_KEY), code);
                        // createMeet does not refresh the views, so this call sets the title and
                        // shows the note input.
                        showNotes();
                    }
                });
            }
        }).start();
    }

    /**
     * The text of the QR code in the picture, or null when there is none.
     */
    static String decodeQrCode(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the picture size, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // Keeps the longer side near 1600 px. For example, 4000 px gives 4000/1600 = 2, so
            // about 2000 px is decoded; 1000 px gives 0, raised to 1. The decoder rounds other
            // values down to a power of two, so 3 acts as 2.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1600);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // RGBLuminanceSource takes packed ARGB ints, one per pixel, row by row.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Throws when no supported code is found, which ends in the catch below.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any failure, including a file that does not decode to a bitmap, gives null.
            ExpodatHelper.logError(LOG_TAG, "No QR code in the picture", e);
            return null;
        }
    }

    /**
     * Lists the meeting's notes and photos, oldest first; a photo opens in ShowImageDialog.
     */
    private void showNotes() {
        // When no meeting is found, the title stays as it is and the list is left empty.
        ManagerMeet meet = mMeetProvider.select(mMeetLocalId);
        if (meet != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(meet.getMeetNum());
        }
        findViewById(R.id.addNoteLayout).setVisibility(meet != null ? View.VISIBLE : View.GONE);
        // The whole list is rebuilt on every call, and every change calls this method.
        mNotesLinearLayout.removeAllViews();
        if (meet == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final ManagerMeetExt ext : mMeetExtProvider.selectByMeetId(mMeetLocalId)) {
            View cell = inflater.inflate(R.layout.cell_meet_ext, mNotesLinearLayout, false);
            // The date comes first, with the note text on a second line when there is one.
            String date = DateFormat.format("dd.MM.yyyy HH:mm", ext.getDateCreated()).toString();
            ((TextView) cell.findViewById(R.id.textView)).setText(TextUtils.isEmpty(ext.getMsg()) ? date : date + "\n" + ext.getMsg());
            ImageView imageView = cell.findViewById(R.id.imageView);
            if (ext.getType() == TYPE_PHOTO) {
                imageView.setVisibility(View.VISIBLE);
                // Glide loads the local file and shows the placeholder while loading or when the
                // file is gone.
                Glide.with(this).load(new File(ext.getFilePath())).placeholder(R.drawable.no_image).into(imageView);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The dialog gets the entry's local id, not its file path.
                        bundle.putLong(ShowImageDialog.MEET_EXT_LOCAL_ID, ext.getLocalId());
                        ShowImageDialog.newInstance(bundle).show(getSupportFragmentManager(), "showImageDialog");
                    }
                });
            }
            mNotesLinearLayout.addView(cell);
        }
    }

    @Override
    public void finish() {
        // Overriding finish gives every close, including those after a failed start, the fade.
        super.finish();
        setFadeOutAnimation(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
