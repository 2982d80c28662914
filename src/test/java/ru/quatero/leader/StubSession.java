/*
 * Builds a signed-in test session against a StubBackend, going through the real login screen
 * rather than setting the profile by hand. The constructor points AuxManager at the stub, fills
 * the login fields and clicks the login button, waits for the login screen to finish, and checks
 * that the first started service command is SYNC_DATA. It then runs that command and only
 * afterwards takes the main screen's intent. The static run and waitFor helpers are also used by
 * other tests to drive ServiceExpodatApi commands and to poll for results.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import ru.quatero.leader.login.LoginActivity;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.utils.AuxManager;
import stub.StubBackend;

/**
 * A stub backend with the visitor signed in through the login screen and the sync it starts run.
 */
public class StubSession {
    final Application mApp = RuntimeEnvironment.getApplication();
    final StubBackend mBackend;
    /**
     * The main screen's intent that the login screen started.
     */
    final Intent mMainIntent;

    StubSession() throws Exception {
        mBackend = StubBackend.start(0);
        AuxManager.getInstance(mApp).saveApiHost(mBackend.url());
        AuxManager.getInstance(mApp).saveNotFirstRun();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText("visitor@stub.example");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("stub-pass");
        login.findViewById(R.id.loginButton).performClick();
        // waitFor idles the main looper between checks, so work the click posted there gets to run
        // before isFinishing is expected to turn true.
        waitFor(login::isFinishing);
        // peek leaves the intent queued, so runStartedService below takes this same SYNC_DATA
        // intent.
        assertEquals(ServiceExpodatApi.SYNC_DATA, shadowOf(mApp).peekNextStartedService().getStringExtra(ServiceExpodatApi.COMMAND_NAME));
        runStartedService();
        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once
        // and kept here.
        mMainIntent = shadowOf(login).getNextStartedActivity();
    }

    /**
     * Runs the next command started on ServiceExpodatApi to its end.
     */
    void runStartedService() throws Exception {
        run(shadowOf(mApp).getNextStartedService());
    }

    /**
     * Runs a ServiceExpodatApi command to its end.
     */
    public static void run(Intent command) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // With the flag removed, getBoolean below returns its default true until the service
        // writes false, so a false left over from an earlier command cannot end the wait early.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(ServiceExpodatApi.IN_PROGRESS).commit();
        Robolectric.buildService(ServiceExpodatApi.class, command).create().startCommand(0, 1);
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ServiceExpodatApi.IN_PROGRESS, true));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each idling the looper and sleeping 20 ms, so about 10 s of sleep
        // before giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The last check catches a condition that turned true in the final round; otherwise the
        // failed assertion ends the test.
        assertTrue(condition.getAsBoolean());
    }
}
