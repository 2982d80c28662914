/*
 * Turns a scheduled broadcast for one expo program event into a visible notification. onReceive
 * reads the ids, title, description and event time from the intent extras and strips HTML from the
 * texts. It then sets up a channel on newer platforms and attaches a tap action that opens
 * MainActivity with both ids. The program id sets both the notification id and the PendingIntent
 * request code, so a repeat reminder for the same program replaces the earlier one.
 */
package ru.quatero.leader.broadcastReceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;

import ru.quatero.leader.MainActivity;
import ru.quatero.leader.R;

/**
 * Ежедневное напоминание из программы выставки
 */
public class DailyReceiver extends BroadcastReceiver  {

	@Override
	public void onReceive(Context context, Intent intent) {
        long expositionId = intent.getLongExtra("expositionId", -1);
        long expoProgramId = intent.getLongExtra("expoProgramId", -1);

        String notificationTitle = intent.getStringExtra("notificationTitle");
        String notificationDesc = intent.getStringExtra("notificationDesc");
        // A failed conversion is only logged, and any text not yet converted is shown raw.
        try
        {
            // API 24 and above take the mode-flag overload, as the one-argument form is deprecated
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                notificationTitle = Html.fromHtml(notificationTitle, Html.FROM_HTML_MODE_LEGACY).toString();
                notificationDesc = Html.fromHtml(notificationDesc, Html.FROM_HTML_MODE_LEGACY).toString();
            }
            else
            {
                notificationTitle = Html.fromHtml(notificationTitle).toString();
                notificationDesc = Html.fromHtml(notificationDesc).toString();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        long timeStamp = intent.getLongExtra("notificationWhen", 0 );


        // Takes the low 32 bits of the program id and adds 7580: program 12 gives 7592, and a
        // missing id (-1) gives 7579.
        int notificationID = Long.valueOf( expoProgramId ).intValue() + 7580;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder;

        // A channel is required from Android 8, and recreating an existing id leaves its
        // importance, vibration and sound as first set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "notification_reminder";

            NotificationChannel channel = new NotificationChannel(channelId, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            // The pattern is wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(context, channelId);
        }
        else
        {
            notificationBuilder = new Notification.Builder(context);
        }



        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("exposition_id", expositionId);
        notificationIntent.putExtra("expo_program_id", expoProgramId);

        PendingIntent contentIntent;

        // FLAG_IMMUTABLE exists from API 23, and FLAG_UPDATE_CURRENT refreshes the extras of an
        // earlier PendingIntent with the same request code.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            contentIntent = PendingIntent.getActivity(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        else
            contentIntent = PendingIntent.getActivity(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setContentText(notificationDesc);


        // Shows the event time from the extras rather than the posting time, or 0 when that extra
        // is absent.
        notificationBuilder.setWhen(timeStamp);


        notificationBuilder.setSmallIcon(R.drawable.ic_stat_logo_symbol);

        notificationBuilder.setContentIntent(contentIntent);

        // This sound applies below Android 8; newer platforms play the channel's sound instead.
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setShowWhen(true);

        notificationManager.notify(notificationID, notificationBuilder.build());


	}

}
