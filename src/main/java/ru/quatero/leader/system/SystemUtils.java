package ru.quatero.leader.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Network, date and layout helpers.
 */
public class SystemUtils {
    // Server date formats, longest first
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A server date ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd") in the device's
     * time zone as epoch milliseconds; 0 for null or an unreadable value.
     */
    public static long StringToDateLong(String date) {
        return parseDate(date, TimeZone.getDefault());
    }

    /**
     * Same as StringToDateLong, read as Moscow time.
     */
    public static long StringToDateLongMoscow(String date) {
        return parseDate(date, TimeZone.getTimeZone("Europe/Moscow"));
    }

    private static long parseDate(String date, TimeZone timeZone) {
        if (date == null) {
            return 0;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(timeZone);
            try {
                return format.parse(date.trim()).getTime();
            } catch (ParseException e) {
                // try the next, shorter pattern
            }
        }
        return 0;
    }

    /**
     * Grid columns that fit the screen width, one per 360 dp, at least one.
     */
    public static int getDisplayColumns(Context context) {
        return Math.max(1, context.getResources().getConfiguration().screenWidthDp / 360);
    }

    /**
     * Gives the list the height of all its rows and dividers, so it can sit inside a ScrollView.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
