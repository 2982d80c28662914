package ru.quatero.leader.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.quatero.leader.utils.AuxManager;
import stub.StubBackend;

/**
 * Backend calls through CommunicatorFactory against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCommunicatorApiTest {
    private static final String USER = "visitor@stub.example";
    private static final String PASSWORD = "stub-pass";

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
    }

    @After
    public void tearDown() {
        mStub.stop();
    }

    private static Set<Long> expositionIds(RawGetNextExpositions raw) {
        Set<Long> ids = new HashSet<>();
        for (RawGetNextExpositions.ExpositionRecordItem item : raw.RECORDITEMS) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void logInChecksTheCredentialsAndKeepsTheServersMessage() throws Exception {
        assertFalse(mCommunicator.logIn(USER, "wrong"));
        assertEquals("Wrong login or password", mCommunicator.getLastErrorMessage());
        assertTrue(mCommunicator.logIn(USER, PASSWORD));
        assertEquals("2", mStub.requests().get(1).get("api"));
    }

    @Test
    public void readsExpositionsTheirDataAndActivatesAPromoCode() throws Exception {
        assertTrue(mCommunicator.logIn(USER, PASSWORD));
        assertEquals(new HashSet<>(Arrays.asList(101L, 102L)), expositionIds(mCommunicator.getNextExpositions()));

        RawGetExpositionsData data = mCommunicator.getExpositionsData("101", "COMPANY,EXHIBITORS,NEWS,PROGRAMS", null);
        assertEquals(2, data.COMPANY.RECORDITEMS.size());
        assertEquals(2, data.EXHIBITORS.RECORDITEMS.size());
        assertEquals(2, data.NEWS.RECORDITEMS.size());
        assertEquals(101, data.PROGRAMS.RECORDITEMS.get(0).exposition_id);
        assertNull(data.SPEAKERS);
        assertNotNull(data.SERVER_DT);
        // The exposition asked for, not a fixed one.
        assertEquals(102, mCommunicator.getExpoProgram(102).RECORDITEMS.get(0).exposition_id);
        assertEquals(1, mCommunicator.getExhibitors(102).RECORDITEMS.size());

        RawActivatePromocode promo = mCommunicator.activatePromoCode("TECH2035");
        assertEquals(BackendCommunicator.OK_RESULT, promo.RES);
        assertEquals(new HashSet<>(Arrays.asList(101L, 102L, 103L)), expositionIds(mCommunicator.getNextExpositions()));
        assertEquals(BackendCommunicator.ERROR_RESULT, mCommunicator.activatePromoCode("NOSUCHCODE").RES);
    }

    @Test
    public void aFavouriteCompanyComesBackInTheNextSync() throws Exception {
        assertTrue(mCommunicator.logIn(USER, PASSWORD));
        String since = mCommunicator.getExpositionsData("101", "FAV_COMP", null).SERVER_DT;
        assertEquals(BackendCommunicator.OK_RESULT, mCommunicator.updFavCompany(101, "202", 0).RES);

        RawGetFavComp favourites = mCommunicator.getExpositionsData("101", "FAV_COMP", since).FAV_COMP;
        assertEquals(1, favourites.RECORDITEMS.size());
        assertEquals(202, favourites.RECORDITEMS.get(0).company_id);
        assertEquals(0, favourites.RECORDITEMS.get(0).trash);
    }

    @Test
    public void aLogoutReplyBroadcastsStatusMinus77AndNetworkFailuresThrow() throws Exception {
        assertTrue(mCommunicator.logIn(USER, PASSWORD));
        // The service account in the reset_pass URL is kept; the new password makes ours stale.
        assertTrue(mCommunicator.resetPassword(USER));
        RawGetNextExpositions raw = mCommunicator.getNextExpositions();
        assertEquals("-77", raw.ERR_CODE);
        Intent logout = shadowOf(mApp).getBroadcastIntents().get(0);
        // What LocalizedActivity's logout receiver filters and reads.
        assertEquals("ru.quatero.leader.service.service-expodatapi-backbroadcast", logout.getAction());
        assertEquals(-77, logout.getIntExtra("STATUS", 0));
        assertEquals(raw.MESSAGE, logout.getStringExtra("ERROR_TEXT"));

        mStub.stop();
        assertNull(mCommunicator.getNextExpositions());
        try {
            mCommunicator.getFaq();
            fail("a network failure must throw");
        } catch (java.io.IOException expected) {
            // expected
        }
    }
}
