/*
 * Checks three rules on Robolectric's application object: server date strings become epoch
 * milliseconds, each account name gets its own SQLite file and rows, and the UserProfile singleton
 * written by one UserProfileManager is read back by a new manager until clear is called. Each test
 * builds what it needs and checks it right away. No state passes from one test to the next.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.system.SystemUtils;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.userProfile.UserProfileManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * Rules the jobs rest on: server dates, one database per account, and the profile kept across a
 * restart until logout.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void serverDatesParseInTheirTimeZoneAndBadOnesGiveZero() {
        // A cleared calendar in the device's default zone gives the expected value with zero
        // milliseconds, so StringToDateLong is checked to read the string in that same zone.
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(2024, Calendar.MAY, 1, 10, 30, 0);
        assertEquals(local.getTimeInMillis(), SystemUtils.StringToDateLong("2024-05-01 10:30:00"));
        // The Moscow variant is checked against fixed epoch values, so its result must not depend
        // on the machine's zone; a date without a time is accepted too.
        assertEquals(1714548600000L, SystemUtils.StringToDateLongMoscow("2024-05-01 10:30:00"));
        assertEquals(1714510800000L, SystemUtils.StringToDateLongMoscow("2024-05-01"));
        // Null and unparsable text both yield 0 instead of throwing.
        assertEquals(0L, SystemUtils.StringToDateLong(null));
        assertEquals(0L, SystemUtils.StringToDateLong("not a date"));
    }

    @Test
    public void eachAccountHasItsOwnDatabaseFile() {
        ContentValues row = new ContentValues();
        row.put("expo_id", 1L);
        row.put("company_id", 7L);
        // One favourite row goes into alice's database only.
        DatabaseManager.getInstance(mApp, "alice").getDb().insert("FavCompanies", null, row);

        SQLiteDatabase bobDb = DatabaseManager.getInstance(mApp, "bob").getDb();
        // bob's instance must open a separate file whose table is still empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(bobDb, "FavCompanies"));

        DatabaseManager alice = DatabaseManager.getInstance(mApp, "alice");
        // Closing and then calling getDb again shows the row was written to disk; getDb is
        // expected to reopen the file after closeDb.
        alice.closeDb();
        assertEquals(1, DatabaseUtils.queryNumEntries(alice.getDb(), "FavCompanies"));
        // Each account's file is named after the account with a .sqlite suffix.
        assertTrue(mApp.getDatabasePath("alice.sqlite").exists());
        assertTrue(mApp.getDatabasePath("bob.sqlite").exists());
    }

    @Test
    public void profileSurvivesRestartUntilCleared() {
        UserProfile profile = UserProfile.getInstance();
        profile.setUserGuid("guid-1");
        profile.setLogin(AppContract.DEMO_LOGIN);
        profile.setId(42L);
        new UserProfileManager(mApp).save();
        // With the guid cleared in memory after save, only the following load can bring it back.
        profile.setUserGuid(null);

        new UserProfileManager(mApp).load();
        assertEquals("guid-1", profile.getUserGuid());
        assertEquals(42L, profile.getId());
        // Demo mode is worked out from the restored demo login.
        assertTrue(profile.isDemoMode(null));

        // clear must wipe the stored copy as well: a load after it leaves guid and login null and
        // demo mode off.
        new UserProfileManager(mApp).clear();
        new UserProfileManager(mApp).load();
        assertNull(profile.getUserGuid());
        assertNull(profile.getLogin());
        assertFalse(profile.isDemoMode(null));
    }
}
