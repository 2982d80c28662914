package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import ru.quatero.leader.dialogs.InstructionDialogFragment;
import ru.quatero.leader.fragments.MainMenuItemsAdapter;
import ru.quatero.leader.login.LoginActivity;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.MainMenuItem;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.utils.AuxManager;
import stub.StubBackend;

/**
 * Start, sign-in and logout, the main screen and the first-run slides, against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginMainTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private StubBackend mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = StubBackend.start(0);
        AuxManager.getInstance(mApp).saveApiHost(mBackend.url());
        // Logout cancels the WorkManager jobs; Robolectric runs no start-up provider to set it up
        try {
            WorkManager.getInstance(mApp);
        } catch (IllegalStateException e) {
            WorkManager.initialize(mApp, new Configuration.Builder().build());
        }
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void startOpensLoginThenMainOnceSignedIn() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        signIn("visitor@stub.example", "stub-pass");
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndLogoutReturnsWithItsMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText("visitor@stub.example");
        login.findViewById(R.id.loginButton).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.passwordEditText)).getError());

        ((EditText) login.findViewById(R.id.passwordEditText)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        TextView error = login.findViewById(R.id.errorTextView);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Wrong login or password", error.getText().toString());
        assertFalse(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("visitor@stub.example", "stub-pass")).setup().get();
        ServiceExpodatApi.sendStartBroadcast(mApp, ServiceExpodatApi.LOGOUT, -77, "Session expired");
        shadowOf(Looper.getMainLooper()).idle();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertEquals("Session expired", ((TextView) login.findViewById(R.id.errorTextView)).getText().toString());
        assertEquals(LoginActivity.class.getName(), shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainListsTheExpositionMenuAndSpinnerReopensItForAnother() throws Exception {
        Intent mainIntent = signIn("visitor@stub.example", "stub-pass");
        AuxManager.getInstance(mApp).saveNotFirstRun();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        RecyclerView menu = main.findViewById(R.id.recyclerView);
        MainMenuItemsAdapter adapter = (MainMenuItemsAdapter) menu.getAdapter();
        MainMenuItem first = (MainMenuItem) adapter.getItem(1);
        assertEquals(first.getTitle().get(InterfaceLanguage.initFromContext(main), main),
                ((TextView) menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(main.mExposition.getInterfaceSettings(main).getMainMenuSections().get(0).getFilteredSectionItems().size() + 1, adapter.getItemCount());

        Spinner spinner = (Spinner) main.getSupportActionBar().getCustomView();
        assertEquals(2, spinner.getCount());
        long otherId = spinner.getAdapter().getItemId(1);
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(otherId, next.getLongExtra("exposition_id", -1));
        assertEquals(otherId, Robolectric.buildActivity(MainActivity.class, next).setup().get().mExposition.getId());
    }

    @Test
    public void firstRunShowsTheInstructionUntilItsBlankLastSlide() throws Exception {
        Intent mainIntent = signIn("visitor@stub.example", "stub-pass");
        assertTrue(AuxManager.getInstance(mApp).isFirstRun());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        InstructionDialogFragment dialog = (InstructionDialogFragment) main.getSupportFragmentManager().findFragmentByTag("instructionDialogFragment");
        // Each slide moves on; the blank one after the last closes the dialog for good
        while (dialog != null && dialog.isAdded()) {
            dialog.moveToNextSlide();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(AuxManager.getInstance(mApp).isFirstRun());
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("instructionDialogFragment"));
    }

    /**
     * Signs in through the login screen, runs the sync it starts, and returns the main screen's
     * intent.
     */
    private Intent signIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);

        Intent sync = shadowOf(mApp).getNextStartedService();
        assertEquals(ServiceExpodatApi.SYNC_DATA, sync.getStringExtra(ServiceExpodatApi.COMMAND_NAME));
        Robolectric.buildService(ServiceExpodatApi.class, sync).create().startCommand(0, 1);
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(ServiceExpodatApi.IN_PROGRESS, true));
        return shadowOf(login).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
