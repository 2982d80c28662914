package ru.quatero.leader.userProfile;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/**
 * Stores the shared UserProfile as JSON in its own preferences file. Loading writes into the
 * existing UserProfile.getInstance() object, so every holder of it sees the loaded values.
 */
public class UserProfileManager implements UserProfileManagerInterface {
    private static final String PREFERENCES_NAME = "user_profile";
    private static final String PROFILE_KEY = "profile";

    // Nulls are written too, so loading overwrites every field of the shared object
    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(UserProfile.class, new InstanceCreator<UserProfile>() {
                @Override
                public UserProfile createInstance(Type type) {
                    return UserProfile.getInstance();
                }
            })
            .create();

    private final SharedPreferences mPreferences;

    public UserProfileManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void load() {
        String json = mPreferences.getString(PROFILE_KEY, null);
        GSON.fromJson(json != null ? json : GSON.toJson(new UserProfile()), UserProfile.class);
    }

    public void save() {
        mPreferences.edit().putString(PROFILE_KEY, GSON.toJson(UserProfile.getInstance())).apply();
    }

    public void clear() {
        mPreferences.edit().remove(PROFILE_KEY).apply();
        load();
    }
}
