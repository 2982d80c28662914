/*
 * Runs ServiceExpodatApi commands against a fresh StubBackend and checks the database, the files
 * and the broadcasts they leave. setUp points the API host at the stub and fills the UserProfile
 * singleton, and db() opens the database through DatabaseManager. Commands run one at a time
 * through StubSession.run, which waits for the service's in-progress flag to clear. statuses()
 * reads back the status of each broadcast, in the order sent. One test instead starts two commands
 * back to back on a single service and waits for both to finish.
 */
package ru.quatero.leader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quatero.leader.R;
import ru.quatero.leader.StubSession;
import ru.quatero.leader.providers.CompanyProvider;
import ru.quatero.leader.providers.FavComp;
import ru.quatero.leader.providers.FavCompProvider;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;
import stub.StubBackend;

/**
 * The service's commands run by SyncDataProcessor against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataProcessorTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private StubBackend mStub;

    @Before
    public void setUp() throws Exception {
        mStub = StubBackend.start(0);
        AuxManager.getInstance(mApp).saveApiHost(mStub.url());
        UserProfile profile = UserProfile.getInstance();
        profile.setId(1);
        profile.setLogin("visitor@stub.example");
        profile.setPassword("stub-pass");
        // db() passes this same string to DatabaseManager.
        profile.setUserGuid("sync-test");
    }

    @After
    public void tearDown() {
        mStub.stop();
    }

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance(mApp, "sync-test").getDb();
    }

    private long count(String table, String selection, String... args) {
        return DatabaseUtils.queryNumEntries(db(), table, selection, args);
    }

    /** Runs one command through the service and waits for the end of it. */
    private void run(String command) throws InterruptedException {
        StubSession.run(new Intent(mApp, ServiceExpodatApi.class).putExtra(ServiceExpodatApi.COMMAND_NAME, command));
    }

    private List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<>();
        // Broadcasts with another action are skipped; a status extra that is missing reads as 0.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (ServiceExpodatApi.BROADCAST_ACTION.equals(intent.getAction())) {
                statuses.add(intent.getIntExtra(ServiceExpodatApi.PARAM_STATUS, 0));
            }
        }
        return statuses;
    }

    @Test
    public void syncDataFillsTheDatabase() throws Exception {
        run(ServiceExpodatApi.SYNC_DATA);

        // A good sync sends two status broadcasts, 100 then 200.
        assertEquals(Arrays.asList(100, 200), statuses());
        assertEquals(2, count("Expositions", null));
        assertEquals(3, count("Companies", null));
        assertEquals(3, count("News", null));
        // The persons of a company, a slide's local image and the next sync's start date
        assertEquals(1, new CompanyProvider(db(), "en").select(201).getCompanyPersons().size());
        assertEquals("Materials", DatabaseUtils.stringForQuery(db(), "SELECT value_en FROM Rubricators WHERE _id = 1", null));
        // The slide with id 3 has its image written under the app's files directory.
        assertTrue(new java.io.File(mApp.getFilesDir(), "mob_app_images/3").length() > 0);
        assertNotNull(AuxManager.getInstance(mApp).getDateStart());
    }

    /** A command started while another runs is stored and broadcast under its own name. */
    @Test
    public void eachQueuedCommandBroadcastsItsOwnName() throws Exception {
        // The service is built without starting a command, so both commands below arrive on the
        // same instance, one right after the other.
        ServiceExpodatApi service = Robolectric.buildService(ServiceExpodatApi.class).create().get();
        service.onStartCommand(new Intent().putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.SYNC_DATA), 0, 1);
        service.onStartCommand(new Intent().putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA), 0, 2);
        List<String> finished = new ArrayList<>();
        // The list is rebuilt on every poll, so the same broadcasts are not counted twice.
        StubSession.waitFor(() -> {
            finished.clear();
            for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
                if (intent.getIntExtra(ServiceExpodatApi.PARAM_STATUS, 0) == ServiceExpodatApi.STATUS_FINISH) {
                    finished.add(intent.getStringExtra(ServiceExpodatApi.COMMAND_NAME));
                }
            }
            return finished.size() == 2;
        });
        // Each finished command is broadcast under its own name, in the order the commands were
        // started.
        assertEquals(Arrays.asList(ServiceExpodatApi.SYNC_DATA, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA), finished);
    }

    /** The whole list of favourites is sent, so a removal reaches the server too. */
    @Test
    public void toggledFavouritesReachTheServerOnUpload() throws Exception {
        run(ServiceExpodatApi.SYNC_DATA);
        FavCompProvider favourites = new FavCompProvider(db(), "en");
        // Marks company 202 as a favourite in exposition 101.
        favourites.replace(new FavComp(101, 202));
        run(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);
        // The stub keeps the last uploaded list, so 202 with trash 0 shows a live mark.
        assertEquals(Arrays.asList("202:0"), serverFavourites());

        favourites.deleteByCompanyId(101, 202);
        run(ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);
        // After the removal, the same company comes back with trash 1 rather than disappearing
        // from the list.
        assertEquals(Arrays.asList("202:1"), serverFavourites());
    }

    private List<String> serverFavourites() {
        List<String> result = new ArrayList<>();
        // Reads the FAV_COMP array of the data the stub received, as company_id:trash pairs.
        for (JsonElement e : mStub.data().getAsJsonArray("FAV_COMP")) {
            JsonObject fav = e.getAsJsonObject();
            result.add(fav.get("company_id").getAsString() + ":" + fav.get("trash").getAsString());
        }
        return result;
    }

    @Test
    public void aSyncWithoutNetworkBroadcastsAnError() throws Exception {
        // With no active network info the sync sees no connection.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        run(ServiceExpodatApi.SYNC_DATA);

        // Without a network, 300 takes the place of 100, 200 still follows, and no exposition is
        // stored.
        assertEquals(Arrays.asList(300, 200), statuses());
        Intent error = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals(mApp.getString(R.string.error_no_inet_connection), error.getStringExtra(ServiceExpodatApi.ERROR_TEXT));
        assertEquals(0, count("Expositions", null));
    }
}
