/*
 * Runs the start, login and main screens under Robolectric against a StubSession's backend. Setup
 * makes sure WorkManager exists before the session is created, and each test stops the backend
 * afterwards. Activities are built with setup(), and the main looper is idled so that broadcasts
 * and posted work run. Activities the screens start are read from Robolectric's shadow, not
 * launched. Results of network calls are polled with StubSession.waitFor. The tests cover the
 * logout broadcast leading back to login, password reset and registration reaching the stub data,
 * the main menu and the exposition spinner, the language switch, and the first-run instruction
 * dialog against ad mode.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.quatero.leader.dialogs.InstructionDialogFragment;
import ru.quatero.leader.fragments.MainMenuItemsAdapter;
import ru.quatero.leader.login.LoginActivity;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.MainMenuItem;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.utils.AuxManager;

/**
 * Start, sign-in and logout, the main screen and the first-run slides, against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginMainTest {
    private StubSession mSession;

    @Before
    public void setUp() throws Exception {
        // Logout cancels the WorkManager jobs; Robolectric runs no start-up provider to set it up
        try {
            // getInstance throws IllegalStateException while WorkManager is uninitialized; only in
            // that case is it initialized here with a default configuration.
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException e) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        mSession = new StubSession();
    }

    @After
    public void tearDown() {
        mSession.mBackend.stop();
    }

    @Test
    public void startOpensMainLogoutReturnsToLoginWhereAWrongPasswordShowsTheServersMessage() throws Exception {
        // With the session signed in, StartActivity goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), openedByStart());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
        // The LOGOUT broadcast carries a code and a message, and the message is what the login
        // screen shows later.
        ServiceExpodatApi.sendStartBroadcast(mSession.mApp, ServiceExpodatApi.LOGOUT, -77, "Session expired");
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The screens behind are cleared: the clear-task flag takes effect only with new-task
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, loginIntent.getFlags() & clear);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        TextView error = login.findViewById(R.id.errorTextView);
        assertEquals("Session expired", error.getText().toString());
        // After the logout, StartActivity sends the user to login instead of main.
        assertEquals(LoginActivity.class.getName(), openedByStart());

        ((EditText) login.findViewById(R.id.emailEditText)).setText("visitor@stub.example");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("");
        // With an empty password, the click sets an error on the password field.
        login.findViewById(R.id.loginButton).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.passwordEditText)).getError());
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // The login request is asynchronous, so the test polls until the error view is visible
        // with the text returned by the stub.
        StubSession.waitFor(() -> error.getVisibility() == View.VISIBLE && error.getText().toString().equals("Wrong login or password"));
        // A failed login leaves LoginActivity open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordResetAndRegistrationReachTheServer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView message = login.findViewById(R.id.errorTextView);
        ((EditText) login.findViewById(R.id.emailEditText)).setText("visitor@stub.example");
        login.findViewById(R.id.resetPasswordButton).performClick();
        StubSession.waitFor(() -> message.getText().toString().equals(login.getString(R.string.login_reset_password_sent)));
        // The reset changed the stub user's stored password, so it no longer equals the value the
        // session signs in with.
        assertFalse("stub-pass".equals(stubUser("visitor@stub.example").get("pswd").getAsString()));

        // After registerButton, the same loginButton submits the registration form with the extra
        // fields.
        login.findViewById(R.id.registerButton).performClick();
        ((EditText) login.findViewById(R.id.emailEditText)).setText("new@stub.example");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("secret");
        ((EditText) login.findViewById(R.id.passwordConfirmEditText)).setText("secret");
        ((EditText) login.findViewById(R.id.nameEditText)).setText("Anna");
        ((EditText) login.findViewById(R.id.secondNameEditText)).setText("Smirnova");
        login.findViewById(R.id.loginButton).performClick();
        StubSession.waitFor(() -> message.getText().toString().equals(login.getString(R.string.login_registered)));
        JsonObject user = stubUser("new@stub.example");
        assertEquals("Anna", user.get("firstname").getAsString());
        assertEquals("Smirnova", user.get("lastname").getAsString());
        // The second-name field is stored as "lastname", and no "secondname" key is added.
        assertFalse(user.has("secondname"));
    }

    /**
     * Linear search of the stub's users by email; it returns null when none matches, so callers
     * then fail with a NullPointerException.
     */
    private JsonObject stubUser(String email) {
        for (JsonElement user : mSession.mBackend.data().getAsJsonArray("users")) {
            if (email.equals(user.getAsJsonObject().get("email").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void mainListsTheExpositionMenuAndSpinnerReopensItForAnother() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
        RecyclerView menu = main.findViewById(R.id.recyclerView);
        MainMenuItemsAdapter adapter = (MainMenuItemsAdapter) menu.getAdapter();
        // Position 0 is an extra row ahead of the section items, which is why the item count below
        // is the section size plus one and the first menu item sits at position 1.
        MainMenuItem first = (MainMenuItem) adapter.getItem(1);
        // The item's title is resolved for the current interface language and must match the bound
        // row's text.
        assertEquals(first.getTitle().get(InterfaceLanguage.initFromContext(main), main),
                ((TextView) menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(main.mExposition.getInterfaceSettings(main).getMainMenuSections().get(0).getFilteredSectionItems().size() + 1, adapter.getItemCount());

        Spinner spinner = (Spinner) main.getSupportActionBar().getCustomView();
        // The action-bar spinner lists two expositions.
        assertEquals(2, spinner.getCount());
        long otherId = spinner.getAdapter().getItemId(1);
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing another exposition finishes this MainActivity and starts a new one with that
        // exposition's id as the "exposition_id" extra.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(otherId, next.getLongExtra("exposition_id", -1));
        // A MainActivity built from that intent loads the chosen exposition.
        assertEquals(otherId, Robolectric.buildActivity(MainActivity.class, next).setup().get().mExposition.getId());
    }

    @Test
    public void theLanguageItemSwitchesTheInterfaceLanguage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
        // other is whichever of "en" and "ru" is not current, since the LANGUAGE item switches
        // between the two.
        String other = "en".equalsIgnoreCase(AuxManager.getInstance(mSession.mApp).getDesiredLanguage()) ? "ru" : "en";
        main.openMenuItem(MainMenuItemType.LANGUAGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other, AuxManager.getInstance(mSession.mApp).getDesiredLanguage());
        main = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
        // Only a newly built activity shows the new locale in its configuration.
        assertEquals(other, main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void firstRunShowsTheInstructionUntilItsBlankLastSlide() throws Exception {
        // As after a logout
        AuxManager.getInstance(mSession.mApp).setFirstRun();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
        InstructionDialogFragment dialog = (InstructionDialogFragment) main.getSupportFragmentManager().findFragmentByTag("instructionDialogFragment");
        // On a first run the dialog is in instruction mode, not ad mode.
        assertFalse(dialog.getIsAdMode());
        // Three pages in instruction mode: the slides plus the blank last one.
        assertEquals(3, ((ViewPager2) dialog.getView().findViewById(R.id.viewPager)).getAdapter().getItemCount());
        // Each slide moves on; the blank one after the last closes the dialog for good
        while (dialog != null && dialog.isAdded()) {
            dialog.moveToNextSlide();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Closing the instruction clears the first-run flag.
        assertFalse(AuxManager.getInstance(mSession.mApp).isFirstRun());

        // Past the first run the main screen shows the ad once, and not again when re-created
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup();
        dialog = (InstructionDialogFragment) next.get().getSupportFragmentManager().findFragmentByTag("instructionDialogFragment");
        assertTrue(dialog.getIsAdMode());
        // Ad mode has two pages.
        assertEquals(2, ((ViewPager2) dialog.getView().findViewById(R.id.viewPager)).getAdapter().getItemCount());
        dialog.getView().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        next.recreate();
        // After the close button, recreating the activity does not show the ad dialog again.
        assertNull(next.get().getSupportFragmentManager().findFragmentByTag("instructionDialogFragment"));
    }

    /**
     * The screen that StartActivity opens.
     */
    private static String openedByStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Returns the class of the first activity StartActivity started; if it started none, this
        // throws a NullPointerException.
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }
}
