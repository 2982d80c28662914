/*
 * Covers program favourites and their reminder alarms, reading alarms and notifications from
 * Robolectric shadows instead of waiting for them. The first test stars an item in the program
 * list and follows it end to end: stored favourite, armed alarm and upload to the stub backend.
 * The other tests skip the UI through scheduleFavourites, which stores favourites and calls
 * ExpoProgramFragment.setupAlarms directly. The alarm and boot broadcasts are then delivered by
 * calling the receivers' onReceive by hand. The alarm shadow is taken once in setUp and shared by
 * the test and its helper, and the stub backend is stopped after each test.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import ru.quatero.leader.broadcastReceivers.DailyReceiver;
import ru.quatero.leader.broadcastReceivers.WakeUpAlarmReceiver;
import ru.quatero.leader.fragments.ExpoProgramFragment;
import ru.quatero.leader.fragments.ExpoProgramItemAdapter;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.ExpoProgramItemProvider;
import ru.quatero.leader.providers.FavProgr;
import ru.quatero.leader.providers.FavProgramProvider;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * The program, its favourites and their reminders, after a sync against the stub backend
 * (exposition 101: the opening, item 501; exposition 102: the tasting, item 503).
 */
@RunWith(RobolectricTestRunner.class)
public class ExpoProgramRemindersTest {
    private StubSession mSession;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        mSession = new StubSession();
        // From this shadow of the application's alarm service, each scheduled alarm and its
        // pending intent can be read back.
        mAlarms = shadowOf((AlarmManager) mSession.mApp.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        mSession.mBackend.stop();
    }

    @Test
    public void starringAnItemStoresItUploadsItAndSchedulesItsReminder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
        main.openMenuItem(MainMenuItemType.PROGRAM);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = program(main).getView().findViewById(R.id.recyclerView);
        // Exposition 101 shows a single program item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.broadcastButton).getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favoriteCheckBox).performClick();

        // The tap stores item 501 as a favourite of exposition 101 in the signed-in account's
        // database.
        assertEquals(List.of(501L), new FavProgramProvider(DatabaseManager.getInstance(main, main.getUserGUID()).getDb(), "en").selectProgramIdsByExpoId(101));
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        long start = ((ExpoProgramItemAdapter) list.getAdapter()).getFilteredProgramItems().get(0).getDateStart();
        // The reminder fires REMINDER_BEFORE_START ahead of the item's start, so the trigger
        // equals start minus that offset.
        assertEquals(start - ExpoProgramFragment.REMINDER_BEFORE_START, alarm.getTriggerAtMs());
        // The alarm's broadcast carries the item id under expoProgramId; the boot test and
        // scheduleFavourites read the same key.
        assertEquals(501, shadowOf(alarm.operation).getSavedIntent().getLongExtra("expoProgramId", -1));

        // Uploaded means the stub's FAV_PROGR array has a row for item 501 with trash 0 after the
        // started service runs.
        mSession.runStartedService();
        boolean uploaded = false;
        for (JsonElement fav : mSession.mBackend.data().getAsJsonArray("FAV_PROGR")) {
            uploaded |= fav.getAsJsonObject().get("program_id").getAsLong() == 501 && fav.getAsJsonObject().get("trash").getAsInt() == 0;
        }
        assertTrue(uploaded);
    }

    @Test
    public void eachReminderNotificationOpensMainAtItsItem() {
        // Items of two expositions get reminders, and each alarm's broadcast is handed straight to
        // the receiver.
        ArrayList<Intent> reminders = scheduleFavourites(501, 503);
        for (Intent reminder : reminders) {
            new DailyReceiver().onReceive(mSession.mApp, reminder);
        }
        NotificationManager notifications = (NotificationManager) mSession.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids are the item id plus 7580, so the two items get separate notifications;
        // both must share one channel.
        Notification first = shadowOf(notifications).getNotification(501 + 7580);
        assertEquals(first.getChannelId(), shadowOf(notifications).getNotification(503 + 7580).getChannelId());
        // The tap intent names the item under a different key, expo_program_id.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(501, tap.getLongExtra("expo_program_id", -1));

        // Started with that intent, MainActivity must show the program fragment with 501 in its
        // arguments and first in its list, and check the program tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpoProgramFragment program = program(main);
        assertEquals(501, program.getArguments().getLong(ExpoProgramFragment.EXPO_PROGRAM_ID_BUNDLE_KEY));
        RecyclerView list = program.getView().findViewById(R.id.recyclerView);
        assertEquals(501, ((ExpoProgramItemAdapter) list.getAdapter()).getFilteredProgramItems().get(0).getId());
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        // The tab's index comes from the exposition's interface settings, not from a fixed
        // position.
        assertTrue(bar.getMenu().getItem(main.mExposition.getInterfaceSettings(main).getBottomItemIndex(MainMenuItemType.PROGRAM)).isChecked());
    }

    @Test
    public void bootReArmsTheRemindersOfAllFavourites() {
        scheduleFavourites(501, 503);
        // Cancelling every alarm empties the shadow's list, so afterwards only alarms set again by
        // the receiver are found.
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            ((AlarmManager) mSession.mApp.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        WorkManager.initialize(mSession.mApp, new Configuration.Builder().build());
        // The boot broadcast goes straight to the receiver, which must set one alarm again for
        // each stored favourite.
        new WakeUpAlarmReceiver().onReceive(mSession.mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ArrayList<Long> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            armed.add(shadowOf(alarm.operation).getSavedIntent().getLongExtra("expoProgramId", -1));
        }
        // Sorting makes the check independent of the order in which alarms were set.
        armed.sort(null);
        assertEquals(List.of(501L, 503L), armed);
    }

    /**
     * Stores the items as favourites of their expositions, sets their reminders and returns the
     * broadcasts the alarms will send.
     */
    private ArrayList<Intent> scheduleFavourites(long... ids) {
        // This uses the database of the account whose GUID the profile singleton holds, the same
        // one the screens open.
        DatabaseManager db = DatabaseManager.getInstance(mSession.mApp, ru.quatero.leader.userProfile.UserProfile.getInstance().getUserGuid());
        ExpoProgramItemProvider provider = new ExpoProgramItemProvider(db.getDb(), "en");
        ArrayList<Intent> reminders = new ArrayList<>();
        for (long id : ids) {
            // Each favourite is stored under the exposition its item belongs to, read from the
            // provider.
            new FavProgramProvider(db.getDb(), "en").replace(new FavProgr(provider.select(id).getExpositionId(), id));
            ExpoProgramFragment.setupAlarms(mSession.mApp, provider, provider.select(id), true, false);
            // After each setup every scheduled alarm is scanned and those carrying this id are
            // kept; an item whose alarm was not set adds nothing.
            for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
                if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("expoProgramId", -1) == id) {
                    reminders.add(shadowOf(alarm.operation).getSavedIntent());
                }
            }
        }
        return reminders;
    }

    private static ExpoProgramFragment program(MainActivity main) {
        // The container fragment is cast without a check, so callers must have the program screen
        // showing.
        return (ExpoProgramFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
    }
}
