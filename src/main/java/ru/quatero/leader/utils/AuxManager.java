package ru.quatero.leader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.contracts.AppContract.AppSharedPreferences;

/**
 * The app's settings, kept in the preferences file AppSharedPreferences.PREFERENCES_NAME under the
 * keys of AppSharedPreferences. One instance per application context; getInstance(null) returns
 * the instance already made.
 */
public class AuxManager {
    private static AuxManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    // Failed language changes in a row; kept in memory only
    private int mChangeLangTries = 0;

    private AuxManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(AppSharedPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AuxManager getInstance(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (sInstance == null || sInstance.mContext != appContext) {
                sInstance = new AuxManager(appContext);
            }
        }
        return sInstance;
    }

    /**
     * The saved interface language, else the device's; never null. The case is as saved ("ru").
     */
    public String getDesiredLanguage() {
        return mPreferences.getString(AppSharedPreferences.LANGUAGE, Locale.getDefault().getLanguage());
    }

    public void saveDesiredLanguage(String lang, int updateAction) {
        mPreferences.edit()
                .putString(AppSharedPreferences.LANGUAGE, lang)
                .putInt(AppSharedPreferences.LANGUAGE_INDEX, updateAction)
                .apply();
    }

    public void increaseChangeLangTries() {
        mChangeLangTries++;
    }

    public int getChangeLangTries() {
        return mChangeLangTries;
    }

    public void resetChangeLangTries() {
        mChangeLangTries = 0;
    }

    /**
     * The backend's base URL with no trailing slash, AppContract.DEFAULT_API_HOST unless one was saved.
     */
    public String getApiHost() {
        String host = mPreferences.getString(AppSharedPreferences.API_HOST_NAME, AppContract.DEFAULT_API_HOST);
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public void saveApiHost(String host) {
        mPreferences.edit().putString(AppSharedPreferences.API_HOST_NAME, host).apply();
    }

    /**
     * The server date from which the next sync asks for changes; null means everything.
     */
    public String getDateStart() {
        return mPreferences.getString(AppSharedPreferences.DATE_START, null);
    }

    public void saveDateStart(String dateStart) {
        mPreferences.edit().putString(AppSharedPreferences.DATE_START, dateStart).apply();
    }

    public void saveChatDateStart(String dateStart) {
        mPreferences.edit().putString(AppSharedPreferences.CHAT_DATE_START, dateStart).apply();
    }

    public boolean isFirstRun() {
        return mPreferences.getBoolean(AppSharedPreferences.FIRST_RUN, true);
    }

    public void setFirstRun() {
        mPreferences.edit().putBoolean(AppSharedPreferences.FIRST_RUN, true).apply();
    }

    public void saveNotFirstRun() {
        mPreferences.edit().putBoolean(AppSharedPreferences.FIRST_RUN, false).apply();
    }

    /**
     * The push token the server last accepted.
     */
    public String getServerToken() {
        return mPreferences.getString(AppSharedPreferences.SERVER_PUSH_TOKEN, null);
    }

    public void saveServerToken(String token) {
        mPreferences.edit().putString(AppSharedPreferences.SERVER_PUSH_TOKEN, token).apply();
    }

    /**
     * The newest push token of this device.
     */
    public String getLocalPushToken() {
        return mPreferences.getString(AppSharedPreferences.LOCAL_PUSH_TOKEN, null);
    }

    public void saveLocalPushToken(String token) {
        mPreferences.edit().putString(AppSharedPreferences.LOCAL_PUSH_TOKEN, token).apply();
    }

    /**
     * This installation's key for the backend: AppContract.DEVICE_PREFIX and a random id, made once.
     */
    public synchronized String getDeviceKey() {
        String key = mPreferences.getString(AppSharedPreferences.DEVICE_KEY, null);
        if (key == null) {
            key = AppContract.DEVICE_PREFIX + UUID.randomUUID().toString();
            mPreferences.edit().putString(AppSharedPreferences.DEVICE_KEY, key).apply();
        }
        return key;
    }
}
