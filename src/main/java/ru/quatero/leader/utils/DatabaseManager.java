package ru.quatero.leader.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.quatero.leader.helpers.ExpodatDatabaseOpenHelper;

/**
 * Shares the database of the signed-in account: one file per user guid. Asking for another guid
 * closes the previous account's database and opens that account's file.
 */
public class DatabaseManager {
    private static DatabaseManager sInstance;

    private final Context mContext;
    private final String mUserGuid;
    private final ExpodatDatabaseOpenHelper mOpenHelper;

    private DatabaseManager(Context context, String userGuid) {
        mContext = context;
        mUserGuid = userGuid;
        mOpenHelper = new ExpodatDatabaseOpenHelper(context, userGuid);
    }

    public static synchronized DatabaseManager getInstance(Context context, String userGuid) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext
                || (userGuid == null ? sInstance.mUserGuid != null : !userGuid.equals(sInstance.mUserGuid))) {
            if (sInstance != null) {
                sInstance.closeDb();
            }
            sInstance = new DatabaseManager(appContext, userGuid);
        }
        return sInstance;
    }

    /**
     * The open writable database; reopens it after closeDb().
     */
    public synchronized SQLiteDatabase getDb() {
        return mOpenHelper.getWritableDatabase();
    }

    public synchronized void closeDb() {
        mOpenHelper.close();
    }
}
