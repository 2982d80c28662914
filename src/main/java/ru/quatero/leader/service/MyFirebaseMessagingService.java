/*
 * Turns push-service callbacks into local work. A new token is saved through AuxManager and then
 * uploaded by starting ServiceExpodatApi. An incoming data message is turned into a notification
 * whose title, body and tap target all come from its data map. The tap target depends on
 * click_action: StartActivity when it is empty, a browser-style view of url for OPEN_URL, and
 * MainActivity with id extras for anything else. Any failure is printed and swallowed, so a bad
 * message simply shows nothing.
 */
package ru.quatero.leader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.quatero.leader.MainActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.StartActivity;
import ru.quatero.leader.utils.AuxManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try {
            // The token is stored first; then ServiceExpodatApi is started with
            // ONLY_UPLOAD_NEW_DATA, which its dispatcher maps to a SyncDataProcessor run.
            AuxManager.getInstance(getApplicationContext()).saveLocalPushToken(s);
            Intent service = new Intent(this, ServiceExpodatApi.class)
                    .putExtra("COMMAND_NAME", ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);
            startService(service);
        } catch (Exception e) {
            // Failures are only logged; nothing here retries saving or uploading the token.
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            // получить полезную информацию, переданную с сервера
            Map<String, String> data = remoteMessage.getData();

            // Serves both as the notification id and as the PendingIntent request code. Int
            // addition wraps on overflow, which is harmless for an id.
            final int notifyId = remoteMessage.hashCode() + 7580;

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // All messages share one channel, named after the app. From O onward the
                // channel's sound and vibration apply, not the builder's.
                String channelId = "notification_push";
                // Creating a channel whose id already exists does not reset the user's settings,
                // so repeating this for every message is harmless.
                NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(true);
                // No initial delay, then one 500 ms vibration.
                channel.setVibrationPattern(new long[]{0, 500});
                final AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
                nm.createNotificationChannel(channel);

                builder = new Notification.Builder(this, channelId);
            } else {
                // Below O there is no channel, so the sound comes from builder.setSound further
                // down.
                builder = new Notification.Builder(this);
            }

            // Any of these keys may be missing and come back null; TextUtils.isEmpty treats null
            // as empty.
            String action = data.get("click_action");
            String url = data.get("url");
            String expoId = data.get("expo_id");
            String objectId = data.get("id");

            // open app
            if (TextUtils.isEmpty(action)) {
                Intent resultIntent = new Intent(this, StartActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(StartActivity.class);
                // The parent stack declared for StartActivity is placed under it, so Back from the
                // opened screen follows that stack.
                stackBuilder.addNextIntentWithParentStack(resultIntent);
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The notification's own request code keeps a newer notification from
                        // overwriting the extras of an older one that is still shown.
                        builder.setContentIntent(stackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    } else {
                        builder.setContentIntent(stackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                }
            } else {
                // Only an exact "OPEN_URL" reaches that case. Every other value, including
                // "open_url", falls into default, even though default is written first.
                switch (action) {
                    default:
                        Intent resultIntent = new Intent(this, MainActivity.class);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Without a numeric expo_id MainActivity opens its first exposition.
                        if (!TextUtils.isEmpty(expoId) && TextUtils.isDigitsOnly(expoId)) {
                            resultIntent.putExtra("exposition_id", Long.valueOf(expoId));
                        }
                        // The id is not checked for digits here, so a non-numeric id also throws
                        // and no notification is posted.
                        if (!TextUtils.isEmpty(objectId)) {
                            if (action.equalsIgnoreCase("OPEN_EXPO_PROGRAM")) {
                                // These comparisons ignore case, unlike the switch. For example,
                                // "open_news" with id "42" puts news_id 42L into the intent.
                                resultIntent.putExtra("expo_program_id", Long.valueOf(objectId));
                            } else if (action.equalsIgnoreCase("OPEN_NEWS")) {
                                resultIntent.putExtra("news_id", Long.valueOf(objectId));
                            } else if (action.equalsIgnoreCase("OPEN_LAYOUT") || action.equalsIgnoreCase("OPEN_DRIVING_DIRECTIONS")) {
                                // Both actions carry the id under the same mob_app_image extra.
                                resultIntent.putExtra("mob_app_image", Long.valueOf(objectId));
                            }
                        }
                        // Unknown actions also reach MainActivity, carrying only this extra and
                        // any exposition_id.
                        resultIntent.putExtra("click_action", action);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(StartActivity.class);
                        stackBuilder.addNextIntentWithParentStack(resultIntent);
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                builder.setContentIntent(stackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            } else {
                                builder.setContentIntent(stackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_UPDATE_CURRENT));
                            }
                        }
                        break;
                    case "OPEN_URL":
                        // With an empty url no content intent is set, so the notification is still
                        // posted but has no tap target.
                        if (!TextUtils.isEmpty(url)) {
                            Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                            // No target class is named, so the URI is resolved by whichever app
                            // handles its scheme.
                            openURL.setData(Uri.parse(url));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                builder.setContentIntent(PendingIntent.getActivity(this, notifyId, openURL, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            } else {
                                builder.setContentIntent(PendingIntent.getActivity(this, notifyId, openURL, PendingIntent.FLAG_UPDATE_CURRENT));
                            }
                        }
                        break;
                }
            }

            // Removes the notification when its content intent is tapped.
            builder.setAutoCancel(true);
            // A missing title or body is passed as null and just leaves that line empty.
            builder.setContentTitle(data.get("title"));
            builder.setContentText(data.get("body"));
            builder.setSmallIcon(R.drawable.ic_stat_logo_symbol);
            // Only takes effect below O; from O onward the channel sound configured above is used.
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setShowWhen(true);

            // Posting again with the same id would replace an existing notification instead of
            // adding another.
            nm.notify(notifyId, builder.build());
        } catch (Exception e) {
            // Reached, for example, by a malformed number in expo_id or id; the message is then
            // lost without a notification.
            e.printStackTrace();
        }
    }
}
