/*
 * Re-creates reminders after the device finishes booting. On BOOT_COMPLETED it cancels the app's
 * queued WorkManager work, loads the saved user profile and opens that user's database. It then
 * reads the favourite program items in the chosen language and calls
 * ExpoProgramFragment.setupAlarms for each one.
 */
package ru.quatero.leader.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

import java.util.Map;

import ru.quatero.leader.fragments.ExpoProgramFragment;
import ru.quatero.leader.providers.ExpoProgramItem;
import ru.quatero.leader.providers.ExpoProgramItemProvider;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.userProfile.UserProfileManager;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * Срабатывает при загрузке телефона и перезводит будильники
 */
public class WakeUpAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Other actions are ignored, and the null check keeps an intent with no action from
		// throwing.
		if( intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiredNetworkType(NetworkType.NOT_ROAMING)
                    .build();


            WorkManager.getInstance( context ).cancelAllWork();

			try
			{
				// Выясняем язык для локализации текстов
				String locale = AuxManager.getInstance( context ).getDesiredLanguage();

				UserProfileManager userProfileManager = new UserProfileManager( context );
				// The profile is loaded before the database lookup, because that lookup takes the
				// user guid from UserProfile.
				userProfileManager.load();

				DatabaseManager databaseManager = DatabaseManager.getInstance(context, UserProfile.getInstance().getUserGuid() );
				ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider( databaseManager.getDb(), locale );

				Map<Long, ExpoProgramItem> hashtable = expoProgramItemProvider.selectFavorite();

				// Any exception ends the loop, so favourites after a failing item get no reminder
				// until the next boot.
				for (ExpoProgramItem item : hashtable.values())
				{
					ExpoProgramFragment.setupAlarms( context, expoProgramItemProvider, item, true, false );
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

}
