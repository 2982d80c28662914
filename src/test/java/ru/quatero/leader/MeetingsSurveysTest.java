/*
 * Exercises meetings and surveys through MainActivity against a stub backend, ending most flows by
 * running the started service and reading what the stub received. Meetings start from the floating
 * button's add-meeting dialog via chooseInAddMeetDialog. takePicture plays the camera by writing a
 * picture to the file the capture intent names and returning RESULT_OK. Promo codes are entered
 * while ShadowPausedAsyncTask's executor is replaced, so the test decides when each request runs
 * and can see the waiting state. Survey answers are given through rows that answerRow lays out at
 * a fixed size first, and one unit test drives QuestionAnswersViewAdapter without any screen.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ru.quatero.leader.fragments.QuestionAnswersViewAdapter;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.SurveyQuestion;
import ru.quatero.leader.surveys.entities.QuestionType;
import stub.StubBackend;

/**
 * Meetings (the add-meeting dialog, a meeting's notes and photos, the image dialog) and surveys,
 * against the stub backend, up to the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsSurveysTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private StubSession mSession;
    private StubBackend mBackend;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders of its first app statically; each test has new ones
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        mSession = new StubSession();
        mBackend = mSession.mBackend;
        mMain = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void newMeetingKeepsNoteAndPhotoSharesThePhotoAndUploadsThem() throws Exception {
        MeetExtActivity meet = chooseInAddMeetDialog(R.id.create_new_meeting_button);
        // The title shown for the new meeting is later sent as its meet_num.
        String title = meet.getSupportActionBar().getTitle().toString();
        ((EditText) meet.findViewById(R.id.noteEditText)).setText("Wants a catalogue");
        meet.findViewById(R.id.addNoteButton).performClick();
        // The photo button starts the capture intent that takePicture answers.
        meet.findViewById(R.id.addPhotoButton).performClick();
        takePicture(meet, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));

        LinearLayout notes = meet.findViewById(R.id.notesLinearLayout);
        // The note and the photo each add one row to the notes layout.
        assertEquals(2, notes.getChildCount());
        // The note row ends with the typed text; other text may come before it.
        assertTrue(((TextView) notes.getChildAt(0).findViewById(R.id.textView)).getText().toString().endsWith("Wants a catalogue"));
        // Tapping the photo row opens the image dialog under the tag showImageDialog.
        notes.getChildAt(1).performClick();
        idle();
        DialogFragment image = (DialogFragment) meet.getSupportFragmentManager().findFragmentByTag("showImageDialog");
        image.getDialog().findViewById(R.id.shareImageButton).performClick();
        // Closed before the picture has loaded, the dialog still shares it
        image.dismissNow();
        // Sharing completes off the main thread, so the test waits until a start is recorded.
        StubSession.waitFor(() -> shadowOf(meet).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(meet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content URI of the app's provider under a fixed file name.
        assertEquals("content://ru.quatero.leader.provider/images/shared_image.png", shared.toString());

        mSession.runStartedService();
        // The meeting sent last is the one just created.
        JsonObject sent = last(mBackend.data().getAsJsonArray("meets"));
        assertEquals(title, sent.get("meet_num").getAsString());
        assertEquals(101, sent.get("exposition_id").getAsLong());
        Map<Long, JsonObject> exts = new HashMap<>();
        // meet_ext rows are keyed by type, and every row must point at the sent meeting's id.
        for (JsonElement e : mBackend.data().getAsJsonArray("meet_ext")) {
            exts.put(e.getAsJsonObject().get("type").getAsLong(), e.getAsJsonObject());
            assertEquals(sent.get("id"), e.getAsJsonObject().get("meet_id"));
        }
        // Type 1 holds the note text and type 2 a file path ending in .jpg.
        assertEquals("Wants a catalogue", exts.get(1L).get("msg").getAsString());
        assertTrue(exts.get(2L).get("filepath").getAsString().endsWith(".jpg"));
    }

    @Test
    public void visitorsQrCodeStartsAMeetingWithThatVisitor() throws Exception {
        MeetExtActivity meet = chooseInAddMeetDialog(R.id.read_qr_button);
        // A real QR image of the text V801 is drawn pixel by pixel, black where the matrix is set
        // and white elsewhere.
        BitMatrix matrix = new QRCodeWriter().encode("V801", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        takePicture(meet, code);
        // Decoding and the visitor lookup finish asynchronously; the title changing to the
        // visitor's name marks the end.
        StubSession.waitFor(() -> "Кузнецов Олег".equals(String.valueOf(meet.getSupportActionBar().getTitle())));

        mSession.runStartedService();
        JsonObject sent = last(mBackend.data().getAsJsonArray("meets"));
        // The scanned text becomes the meeting's cart_guid and the visitor's name its meet_num.
        assertEquals("V801", sent.get("cart_guid").getAsString());
        assertEquals("Кузнецов Олег", sent.get("meet_num").getAsString());
    }

    @Test
    public void thePromoCodeButtonAddsTheCodesExpositionToTheSpinnerAndAWrongCodeNothing() throws Exception {
        mMain.findViewById(R.id.floatingActionButton).performClick();
        idle();
        Dialog dialog = ((DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("addExpoMeetDialog")).getDialog();
        View progress = dialog.findViewById(R.id.promoCodeProgressBar);
        // The action bar's custom view is the exposition spinner, which starts with two entries.
        Spinner spinner = (Spinner) mMain.getSupportActionBar().getCustomView();
        assertEquals(2, spinner.getCount());

        // A wrong code ends with a toast and leaves the spinner at two entries.
        enterPromoCode(dialog, "NOSUCHCODE");
        StubSession.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("Promo code not found", ShadowToast.getTextOfLatestToast());
        assertEquals(2, spinner.getCount());

        // A valid code adds its exposition as a third entry once the request ends.
        enterPromoCode(dialog, "TECH2035");
        StubSession.waitFor(() -> progress.getVisibility() == View.GONE && spinner.getCount() == 3);
        assertEquals(mMain.getString(R.string.activity_main_promocode_activation_successfull, "TECH2035"), ShadowToast.getTextOfLatestToast());

        // From the main menu only an activated code reloads the screen; a wrong one leaves it
        Fragment menu = mMain.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
        // The count before the request lets the wait below notice the new toast.
        int toasts = ShadowToast.shownToastCount();
        // From here requests run at once on a new thread instead of being held.
        ShadowPausedAsyncTask.overrideExecutor(request -> new Thread(request).start());
        mMain.openMenuItem(MainMenuItemType.PROMOCODE);
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(promo.getWindow().getDecorView()).setText("NOSUCHCODE");
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubSession.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The same fragment object is still in the container, so the screen was not reloaded.
        assertSame(menu, mMain.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout));
    }

    /**
     * The add-meeting dialog's promo-code button, then a code typed into the promo-code dialog.
     */
    private static void enterPromoCode(Dialog addMeetDialog, String code) {
        ArrayList<Runnable> requests = new ArrayList<>();
        // Requests handed to AsyncTask are collected instead of run, which keeps the dialog
        // waiting.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        addMeetDialog.findViewById(R.id.addPromoCodeImageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The request waits here: the dialog is in waiting mode until it ends
        assertEquals(View.VISIBLE, addMeetDialog.findViewById(R.id.promoCodeProgressBar).getVisibility());
        // Only the first held request is started, on its own thread; callers then wait for the
        // progress bar to hide.
        new Thread(requests.get(0)).start();
    }

    /**
     * Searches the view tree depth first and returns the first EditText, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void surveyStoresTheChosenAnswersAndUploadsThem() throws Exception {
        mMain.openMenuItem(MainMenuItemType.SURVEYS);
        // Opening the surveys item starts SurveyActivity, which is built from the recorded intent.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        idle();
        TextView question = survey.findViewById(R.id.questionTextView);
        assertEquals("Did you like it?", question.getText().toString());
        // Next with no answer chosen is refused with a toast and the question stays.
        survey.findViewById(R.id.nextButton).performClick();
        assertEquals(survey.getString(R.string.survey_answer_required), ShadowToast.getTextOfLatestToast());
        answerRow(survey, 0).performClick();
        next(survey);
        ((EditText) answerRow(survey, 0).findViewById(R.id.editText)).setText("Больше кофе");
        next(survey);
        assertEquals("What did you visit?", question.getText().toString());
        // The third question allows several answers: rows 0 and 2 are both picked.
        answerRow(survey, 0).performClick();
        answerRow(survey, 2).performClick();
        // The other row's text is 4 px smaller than the answers'
        assertEquals(((TextView) answerRow(survey, 0).findViewById(R.id.textView)).getTextSize() - 4,
                ((TextView) answerRow(survey, 3).findViewById(R.id.textView)).getTextSize(), 0.01);
        ((EditText) answerRow(survey, 3).findViewById(R.id.textView)).setText("Выставка");
        next(survey);
        ((EditText) answerRow(survey, 0).findViewById(R.id.editText)).setText("Иван");
        ((EditText) answerRow(survey, 1).findViewById(R.id.editText)).setText("+7 900");
        next(survey);
        assertTrue(survey.isFinishing());

        mSession.runStartedService();
        // Answers are keyed by question id; a repeated id would keep only the last row.
        Map<String, JsonObject> answers = new HashMap<>();
        for (JsonElement e : mBackend.data().getAsJsonArray("survey_answers")) {
            answers.put(e.getAsJsonObject().get("question_id").getAsString(), e.getAsJsonObject());
        }
        assertEquals("Да", answers.get("1").get("values").getAsString());
        assertEquals("Больше кофе", answers.get("2").get("values").getAsString());
        // Chosen values are joined with semicolons, here in the same order as the rows.
        assertEquals("Стенды;Мастер-классы", answers.get("3").get("values").getAsString());
        assertEquals("Выставка", answers.get("3").get("value_other").getAsString());
        assertEquals("Иван;+7 900", answers.get("4").get("values").getAsString());
        // expo_id arrives as a string.
        assertEquals("101", answers.get("4").get("expo_id").getAsString());
    }

    @Test
    public void singleChoiceKeepsOneAnswerOrTheOtherTextMultipleKeepsAll() {
        SurveyQuestion single = question(QuestionType.select, "a", "b");
        QuestionAnswersViewAdapter adapter = new QuestionAnswersViewAdapter(new GridLayoutManager(mApp, 1), single, mApp);
        // Two values plus isOther give three rows, the last one of the other type.
        assertEquals(3, adapter.getItemCount());
        assertEquals(QuestionType.other.getTypeId(), adapter.getItemViewType(2));
        adapter.onItemClicked(0);
        // In single choice a second click replaces the first value.
        adapter.onItemClicked(1);
        assertEquals(Arrays.asList("b"), single.getSelectedValues());
        adapter.setOtherAnswer("c");
        // Typing other text clears the chosen values.
        assertTrue(single.getSelectedValues().isEmpty());
        // Picking a value again clears the other text.
        adapter.onItemClicked(0);
        assertEquals(Arrays.asList("a"), single.getSelectedValues());
        assertNull(single.getSelectedOtherAnswer());

        SurveyQuestion multi = question(QuestionType.multi, "a", "b");
        adapter = new QuestionAnswersViewAdapter(new GridLayoutManager(mApp, 1), multi, mApp);
        adapter.onItemClicked(0);
        adapter.onItemClicked(1);
        adapter.setOtherAnswer("c");
        // In multi choice clicks toggle: a second click on a removes it, while b and the other
        // text stay.
        adapter.onItemClicked(0);
        assertEquals(Arrays.asList("b"), multi.getSelectedValues());
        assertEquals("c", multi.getSelectedOtherAnswer());
        adapter.setOtherAnswer("");
        // An empty other text is kept as null.
        assertNull(multi.getSelectedOtherAnswer());
    }

    private static JsonObject last(JsonArray array) {
        // Throws on an empty array, so callers rely on the stub having received at least one row.
        return array.get(array.size() - 1).getAsJsonObject();
    }

    private static SurveyQuestion question(QuestionType type, String... values) {
        // Every question built here has id 1 and offers an other answer.
        SurveyQuestion question = new SurveyQuestion(1);
        question.setQuestionType(type);
        question.setValues(new ArrayList<>(Arrays.asList(values)));
        question.setIsOther(true);
        return question;
    }

    private View answerRow(SurveyActivity survey, int position) {
        RecyclerView answers = survey.findViewById(R.id.answersRecyclerView);
        // Measuring and laying out at 480 by 2000 px binds the rows; without it
        // findViewHolderForAdapterPosition returns null.
        answers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        answers.layout(0, 0, 480, 2000);
        return answers.findViewHolderForAdapterPosition(position).itemView;
    }

    private void next(SurveyActivity survey) {
        survey.findViewById(R.id.nextButton).performClick();
        // Idling lets the next question bind before the test reads it.
        idle();
    }

    /**
     * The main screen's floating button, then a choice of the add-meeting dialog.
     */
    private MeetExtActivity chooseInAddMeetDialog(int buttonId) {
        mMain.findViewById(R.id.floatingActionButton).performClick();
        // The dialog fragment is shown through a transaction, so the looper runs before it is
        // looked up.
        idle();
        DialogFragment dialog = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("addExpoMeetDialog");
        dialog.getDialog().findViewById(buttonId).performClick();
        idle();
        // The chosen button starts MeetExtActivity, built here from the recorded intent.
        return Robolectric.buildActivity(MeetExtActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    /**
     * Plays the camera: writes the picture where the intent asks and returns OK.
     */
    private void takePicture(Activity activity, Bitmap picture) throws Exception {
        // The last start recorded must be the camera capture.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ru.quatero.leader.provider", uri.getAuthority());
        // The file is written under the files directory at the URI's path, where the app is
        // expected to read it.
        try (OutputStream out = new FileOutputStream(new File(mApp.getFilesDir(), uri.getPath()))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered by hand, then the looper runs so the activity handles the
        // picture.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
