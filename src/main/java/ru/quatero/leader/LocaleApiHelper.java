/*
 * Thin static wrappers around platform constructors and activity calls that exist only on newer
 * API levels, so callers can keep those calls behind their own version checks.
 */
package ru.quatero.leader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class LocaleApiHelper {
    public static void initialize() {}

    public static void initializeLegacy() {}

    public static void initializeCompat() {}

    /**
     * LocaleList exists from API 24, and the caller in LocalizedActivity only reaches this under
     * an N-or-later check.
     */
    public static LocaleList createLocaleList(@NonNull Locale[] locales) {
        return new LocaleList(locales);
    }

    /**
     * Both permission helpers delegate directly to the activity's runtime-permission methods,
     * which exist from API 23.
     */
    public static boolean shouldShowRationale(@NonNull final CompanyDetailsActivity companyDetailsActivity, @NonNull final String permission){
        return companyDetailsActivity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(@NonNull final CompanyDetailsActivity companyDetailsActivity, @NonNull final String[] permissions, final int requestCode){
        companyDetailsActivity.requestPermissions(permissions, requestCode);
    }

    /**
     * NotificationChannel and the two-argument Notification.Builder need API 26, so callers must
     * check the version first.
     */
    public static NotificationChannel createChannel(@NonNull String channelId, @NonNull CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static Notification.Builder createBuilder(@NonNull Context context, @NonNull String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
