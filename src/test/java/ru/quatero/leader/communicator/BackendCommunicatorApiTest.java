/*
 * Checks backend calls made through a communicator from CommunicatorFactory against a fresh
 * StubBackend. Before each test, setUp points the API host at the stub, sets the language,
 * initializes the communicator and logs in, and tearDown stops the stub. The tests check that
 * results belong to the exposition asked for and that the password never appears in a recorded
 * query string. They also check that an ERR_CODE of -77 produces the logout broadcast, and that
 * once the stub is down, getNextExpositions returns null while resetPassword throws.
 */
package ru.quatero.leader.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quatero.leader.utils.AuxManager;
import stub.StubBackend;

/**
 * Backend calls through CommunicatorFactory against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCommunicatorApiTest {
    private static final String USER = "visitor@stub.example";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private StubBackend mStub;
    private BackendCommunicator mCommunicator;

    @Before
    public void setUp() throws Exception {
        mStub = StubBackend.start(0);
        AuxManager.getInstance(mApp).saveApiHost(mStub.url());
        AuxManager.getInstance(mApp).saveDesiredLanguage("en", 1);
        mCommunicator = CommunicatorFactory.createBackendCommunicator();
        mCommunicator.initialize(mApp);
        // Every test relies on this login, so a failed login fails the test here rather than in
        // its body.
        assertTrue(mCommunicator.logIn(USER, "stub-pass"));
    }

    @After
    public void tearDown() {
        mStub.stop();
    }

    @Test
    public void theProgramAndExhibitorsAreThoseOfTheExpositionAskedFor() {
        // 102 is the exposition id passed in, and the first program record must carry the same id.
        assertEquals(102, mCommunicator.getExpoProgram(102).RECORDITEMS.get(0).exposition_id);
        assertEquals(1, mCommunicator.getExhibitors(102).RECORDITEMS.size());
    }

    @Test
    public void thePasswordGoesInNoQueryString() {
        assertEquals(2, mCommunicator.getNextExpositions().RECORDITEMS.size());
        // The stub's query log holds exactly two entries here, so the loop checks every query
        // string it recorded in this test.
        assertEquals(2, mStub.queries().size());
        for (String query : mStub.queries()) {
            assertFalse(query, query.contains("stub-pass"));
        }
    }

    @Test
    public void aLogoutReplyBroadcastsStatusMinus77AndNetworkFailuresThrow() throws Exception {
        // The service account in the reset_pass URL is kept; the new password makes ours stale.
        assertTrue(mCommunicator.resetPassword(USER));
        // The reply still comes back as an object, not null, carrying the server's error code and
        // message.
        RawGetNextExpositions raw = mCommunicator.getNextExpositions();
        assertEquals("-77", raw.ERR_CODE);
        // The logout broadcast is expected to be the first broadcast this test's application has
        // sent.
        Intent logout = shadowOf(mApp).getBroadcastIntents().get(0);
        // What LocalizedActivity's logout receiver filters and reads.
        assertEquals("ru.quatero.leader.service.service-expodatapi-backbroadcast", logout.getAction());
        assertEquals(-77, logout.getIntExtra("STATUS", 0));
        assertEquals(raw.MESSAGE, logout.getStringExtra("ERROR_TEXT"));

        // With the stub stopped the two calls fail differently: getNextExpositions yields null,
        // while resetPassword lets the IOException through.
        mStub.stop();
        assertNull(mCommunicator.getNextExpositions());
        try {
            mCommunicator.resetPassword(USER);
            fail("a network failure must throw");
        } catch (java.io.IOException expected) {
            // expected
        }
    }
}
