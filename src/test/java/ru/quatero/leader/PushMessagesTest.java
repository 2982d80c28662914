/*
 * Drives MyFirebaseMessagingService directly, with hand-built RemoteMessages, and checks what it
 * does with a new token and with incoming pushes. Each test gets a fresh StubSession and a service
 * created through Robolectric, and the session's stub backend is stopped afterwards. The token
 * test checks local storage first, then lets the session's started service run and looks for the
 * token in the stub's user data. The message test posts six notifications, five with a click
 * action and one without. It then follows each notification's content intent to the screen it
 * opens, building MainActivity with that intent where the action is handled inside it.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.quatero.leader.fragments.ExpoProgramFragment;
import ru.quatero.leader.service.MyFirebaseMessagingService;
import ru.quatero.leader.utils.AuxManager;

/**
 * Push messages through MyFirebaseMessagingService, signed in at the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private StubSession mSession;
    private MyFirebaseMessagingService mService;

    @Before
    public void setUp() throws Exception {
        mSession = new StubSession();
        mService = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        mSession.mBackend.stop();
    }

    @Test
    public void aNewTokenIsSavedAndUploaded() throws Exception {
        // Firebase would call onNewToken itself; calling it here makes the token arrive before any
        // upload has run.
        mService.onNewToken("push-token-1");
        assertEquals("push-token-1", AuxManager.getInstance(mSession.mApp).getLocalPushToken());
        // Saving the token locally does not reach the backend; only after runStartedService does
        // the first stub user's "tokens" array contain it.
        mSession.runStartedService();
        assertTrue(mSession.mBackend.data().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonArray("tokens").toString().contains("push-token-1"));
    }

    @Test
    public void eachMessageOpensTheScreenItsActionNames() {
        // With no action, the title becomes "none" and the message has neither click_action nor
        // id, which is the plain-message case.
        push(null, null);
        push("OPEN_URL", null);
        push("OPEN_EXPO_PROGRAM", "501");
        push("OPEN_NEWS", "1");
        push("OPEN_LAYOUT", "3");
        push("OPEN_DRIVING_DIRECTIONS", "3");
        List<Notification> notifications = shadowOf((NotificationManager) mSession.mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Six pushes give six notifications, so no notification replaces an earlier one.
        assertEquals(6, notifications.size());
        // Every notification uses the same channel, whatever its action.
        assertEquals(1, notifications.stream().map(Notification::getChannelId).distinct().count());

        // A notification without click_action opens StartActivity.
        assertEquals(StartActivity.class.getName(), target(notifications, "none").getComponent().getClassName());
        // The URL comes from the message's "url" field, and it ends up as the intent's data.
        assertEquals("https://stub.example/page", target(notifications, "OPEN_URL").getDataString());

        MainActivity main = main(target(notifications, "OPEN_EXPO_PROGRAM"));
        ExpoProgramFragment program = (ExpoProgramFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
        // The "id" field, the string "501", arrives as the long argument 501 of the fragment that
        // MainActivity puts in its container.
        assertEquals(501, program.getArguments().getLong(ExpoProgramFragment.EXPO_PROGRAM_ID_BUNDLE_KEY));

        Intent news = shadowOf(main(target(notifications, "OPEN_NEWS"))).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // The 101 expected here is the message's "expo_id" field, not its "id" of "1";
        // MainActivity passes it on to NewsActivity.
        assertEquals(101, news.getLongExtra(NewsActivity.EXPOSITION_ID_BUNDLE_KEY, -1));

        for (String action : new String[]{"OPEN_LAYOUT", "OPEN_DRIVING_DIRECTIONS"}) {
            Intent map = shadowOf(main(target(notifications, action))).getNextStartedActivity();
            assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
            // Both map actions send "id" "3", and it arrives as the image id extra.
            assertEquals(3, map.getLongExtra(MapActivity.MOB_APP_IMAGE_ID_BUNDLE_KEY, -1));
            // Only OPEN_LAYOUT asks MapActivity to show the layout map first; for driving
            // directions the extra is false.
            assertEquals(action.equals("OPEN_LAYOUT"), map.getBooleanExtra(MapActivity.SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, false));
        }
    }

    private void push(String action, String id) {
        // Every message carries the same body, expo_id and url, and its title is the action or
        // "none", so target() can find each notification by its title.
        RemoteMessage.Builder message = new RemoteMessage.Builder("stub").addData("title", action == null ? "none" : action)
                .addData("body", "text").addData("expo_id", "101").addData("url", "https://stub.example/page");
        if (action != null) message.addData("click_action", action);
        if (id != null) message.addData("id", id);
        mService.onMessageReceived(message.build());
    }

    /**
     * The screen that the tap on the notification with this title opens.
     */
    private static Intent target(List<Notification> notifications, String title) {
        // The first notification whose EXTRA_TITLE matches wins; a title that matches none fails
        // the test with an AssertionError.
        for (Notification notification : notifications) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
                // A content intent can hold a stack of intents, and the last one is the screen
                // shown on top after the tap.
                return intents[intents.length - 1];
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private static MainActivity main(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The activity gets a copy of the intent. setup() takes it through to resume, and the idle
        // afterwards runs work it posted to the main looper, such as fragment transactions or
        // starting another activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
