/*
 * A started service that runs sync commands one at a time on a single worker thread.
 * onStartCommand reads COMMAND_NAME from the intent, maps six known names to a SyncDataProcessor
 * and queues a Task. Each Task marks its command as in progress in the default shared preferences
 * and checks the network. It broadcasts STATUS_START, runs the processor and broadcasts
 * STATUS_FINISH; on failure it sends STATUS_ERROR with the message, then FINISH. After clearing
 * the preference flags it calls stopSelfResult with its own start id, so the service stops only
 * after the task of the latest start finishes.
 */
package ru.quatero.leader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.quatero.leader.R;
import ru.quatero.leader.system.SystemUtils;

public class ServiceExpodatApi extends Service {

    /**
     * Key in the default shared preferences; it is true while a Task is running and set back to
     * false when the Task finishes.
     */
    public static final String IN_PROGRESS = "ServiceExpodatApi.inProgress";

    // Параметры для передачи в активити
    public static final String PARAM_STATUS = "STATUS";
    public static final String ERROR_TEXT = "ERROR_TEXT";
    /**
     * Intents sent with this action carry COMMAND_NAME and PARAM_STATUS, plus ERROR_TEXT when a
     * message exists.
     */
    public static final String BROADCAST_ACTION = "ru.quatero.leader.service.service-expodatapi-backbroadcast";

    final String LOG_TAG = "ServiceExpodatApi";

    // Параметры для статуса
    public final static int STATUS_START = 100;
    public final static int STATUS_FINISH = 200;
    public final static int STATUS_ERROR = 300;
    public final static int STATUS_RELOAD = 400;

    public static final String GET_DATA = "GET_DATA";
    public final static String GET_NEXT_EXPOSITIONS = "GET_NEXT_EXPOSITIONS";
    public final static String RELOAD_DATA = "RELOAD_DATA";
    public final static String SYNC_DATA_NO_TIMEOUT = "SYNC_DATA_NO_TIMEOUT";
    public static final String SYNC_DATA = "SYNC_DATA";
    public static final String REFRESH_NEXT_EXPOSITIONS_ONLY = "REFRESH_NEXT_EXPOSITIONS_ONLY";
    public static final String ONLY_UPLOAD_NEW_DATA = "UPLOAD_DATA";

    public static final String UNREAD_MESSAGES_WAS_UPDATED = "UNREAD_MESSAGES_WAS_UPDATED";

    /**
     * Used as the extra key in starting intents and broadcasts, and as the key in shared
     * preferences.
     */
    public static final String COMMAND_NAME = "COMMAND_NAME";
    public static final String LOGOUT = "LOGOUT";

    private ExecutorService mExecutor;
    /**
     * Set on the main thread by getProcessorForIntent and copied into each Task when the Task is
     * built, before the next start can change it.
     */
    private String mLastCommand;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");
        // A single thread runs tasks in arrival order, never two at once, so processors don't
        // overlap.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        // shutdown accepts no new tasks but still lets tasks already queued run to the end.
        mExecutor.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        handleStartCommand(startId, intent);
        // After the process is killed the service is not recreated, so queued commands are lost.
        return START_NOT_STICKY;
    }

    private void handleStartCommand(int startId, Intent intent) {
        if (intent != null) {
            CommandProcessor processor = getProcessorForIntent(intent);
            if (processor != null) {
                acyncExecuteCommandProcesor(startId, processor, intent);
            }
        }
    }

    private CommandProcessor getProcessorForIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        // Also records the command name, which the Task built next reads.
        mLastCommand = extras.getString(COMMAND_NAME);
        if (mLastCommand == null) {
            return null;
        }
        // Only RELOAD_DATA ignores case; the other names must match exactly. Any other name,
        // including GET_DATA and LOGOUT, returns null and queues nothing.
        if (mLastCommand.equalsIgnoreCase(RELOAD_DATA)) {
            return new SyncDataProcessor();
        } else if (mLastCommand.equals(SYNC_DATA)) {
            return new SyncDataProcessor();
        } else if (mLastCommand.equals(GET_NEXT_EXPOSITIONS)) {
            return new SyncDataProcessor();
        } else if (mLastCommand.equals(ONLY_UPLOAD_NEW_DATA)) {
            return new SyncDataProcessor();
        } else if (mLastCommand.equals(REFRESH_NEXT_EXPOSITIONS_ONLY)) {
            return new SyncDataProcessor();
        } else if (mLastCommand.equals(SYNC_DATA_NO_TIMEOUT)) {
            return new SyncDataProcessor();
        }
        return null;
    }

    private void acyncExecuteCommandProcesor(int startId, CommandProcessor processor, Intent intent) {
        // The Task is built right after getProcessorForIntent, so its field initializer captures
        // this intent's command.
        Task task = new Task(startId, processor, intent);
        mExecutor.execute(task);
    }

    class Task implements Runnable {

        int mStartId;
        CommandProcessor mProcessor;
        Intent mIntent;
        // The command this task was started with; mLastCommand moves on with the next start.
        String mCommand = mLastCommand;

        public Task(int startId, CommandProcessor processor, Intent intent) {
            mStartId = startId;
            mProcessor = processor;
            mIntent = intent;
        }

        @Override
        public void run() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(COMMAND_NAME, mCommand);
            editor.putBoolean(IN_PROGRESS, true);
            // commit writes synchronously, which is acceptable here because run executes on the
            // worker thread.
            editor.commit();
            try {
                // This check comes before the START broadcast, so without a network receivers get
                // ERROR and FINISH but no START.
                if (!SystemUtils.isNetworkAvailable(ServiceExpodatApi.this)) {
                    throw new Exception(getResources().getString(
                            R.string.error_no_inet_connection));
                }
                sendStartBroadcast(ServiceExpodatApi.this, mCommand, STATUS_START);
                mProcessor.processCommand(getBaseContext(), mIntent);
                sendStartBroadcast(ServiceExpodatApi.this, mCommand, STATUS_FINISH);
            } catch (Exception e) {
                e.printStackTrace();
                // ERROR is always followed by FINISH, so a receiver waiting for FINISH also ends
                // on failures.
                sendStartBroadcast(ServiceExpodatApi.this, mCommand, STATUS_ERROR, e.getMessage());
                sendStartBroadcast(ServiceExpodatApi.this, mCommand, STATUS_FINISH);
                SyncDataProcessor.clearNotification(ServiceExpodatApi.this);
            }
            // The same editor is reused; this commit clears the command and the flag after success
            // and after failure alike.
            editor.remove(COMMAND_NAME);
            editor.putBoolean(IN_PROGRESS, false);
            editor.commit();
            stop();
        }

        void stop() {
            // stopSelfResult runs as part of building the log text, so it runs even when the log
            // is not shown. With starts 1 and 2 queued, task 1 gets false and the service keeps
            // running; task 2 gets true and the service stops.
            Log.d(LOG_TAG, "Task#" + mStartId + " end, stopSelfResult(" + mStartId + ") = " + stopSelfResult(mStartId));
        }
    }

    public static void sendStartBroadcast(Context context, String command, int status) {
        // Sends no message, so the broadcast carries no ERROR_TEXT.
        sendStartBroadcast(context, command, status, null);
    }

    public static void sendStartBroadcast(Context context, String command, int status, String message) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(COMMAND_NAME, command);
        intent.putExtra(PARAM_STATUS, status);
        // An exception whose message is null also leaves ERROR_TEXT out.
        if (message != null) {
            intent.putExtra(ERROR_TEXT, message);
        }
        context.sendBroadcast(intent);
    }
}
