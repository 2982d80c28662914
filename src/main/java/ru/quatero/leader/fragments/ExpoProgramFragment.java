/*
 * onCreateView reads the arguments, wires the day tabs and the labels button, and calls bindViews.
 * bindViews loads the program without vacancies, collects day starts and labels in first-seen
 * order, rebuilds the tabs and the adapter, then calls applyFilter. applyFilter passes the
 * selected day's time range and the saved labels to ExpoProgramItemAdapter. Label picks live in
 * SharedPreferences and are shared by all expositions. Starring a row goes through mItemListener,
 * which updates the favourites table, sets or cancels the reminder with the static setupAlarms,
 * and starts an upload.
 */
package ru.quatero.leader.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;

import ru.quatero.leader.LocalizedActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.broadcastReceivers.DailyReceiver;
import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.ExpoProgramItem;
import ru.quatero.leader.providers.ExpoProgramItemProvider;
import ru.quatero.leader.providers.FavProgr;
import ru.quatero.leader.providers.FavProgramProvider;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * The exposition's program, one day per tab, narrowed by the labels the user picked. A starred
 * item is a favourite with a reminder (DailyReceiver) before it starts.
 */
public class ExpoProgramFragment extends Fragment {
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    /**
     * Id of the item to show at start, -1 for none.
     */
    public static final String EXPO_PROGRAM_ID_BUNDLE_KEY = "expoProgramId";
    /**
     * The reminder comes this long before the item starts.
     */
    public static final long REMINDER_BEFORE_START = 15 * 60 * 1000L;
    /**
     * Program item type of a company's vacancy, listed on the company screen instead.
     */
    private static final int VACANCY_TYPE_ID = 3;
    private static final String LOG_TAG = "ExpoProgramFragment";

    private Context mContext;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    /**
     * Set from the arguments on each onCreateView.
     */
    private long mExpositionId;
    /**
     * Reset to -1 after the first scroll so later reloads do not jump back.
     */
    private long mExpoProgramId;

    private TabLayout mDaysTabLayout;
    private Button mLabelsButton;
    private RecyclerView mRecyclerView;
    private TextView mEmptyTextView;
    private ExpoProgramItemAdapter mExpoProgramItemAdapter;

    /**
     * Midnight of each day that has items, in order.
     */
    private final ArrayList<Long> mDays = new ArrayList<>();
    /**
     * Every label found in this program, in first-seen order; the set the dialog offers.
     */
    private final ArrayList<String> mLabels = new ArrayList<>();

    /**
     * Pass -1 as expoProgramId to show no item in particular.
     */
    public static ExpoProgramFragment newInstance(long expositionId, long expoProgramId) {
        ExpoProgramFragment fragment = new ExpoProgramFragment();
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putLong(EXPO_PROGRAM_ID_BUNDLE_KEY, expoProgramId);
        fragment.setArguments(args);
        return fragment;
    }

    public ExpoProgramFragment() {
        // Required empty public constructor
    }

    /**
     * Sets (isSet) or cancels the item's reminder: an alarm that fires DailyReceiver
     * REMINDER_BEFORE_START before the item starts, or at once when that time has passed. An item
     * that has started gets none. Each item has its own alarm, keyed by its id.
     *
     * @param provider    re-reads the item, so the alarm follows its latest time
     * @param showMessage tells the user when the reminder comes
     */
    public static void setupAlarms(Context context, ExpoProgramItemProvider provider, ExpoProgramItem item,
                                   boolean isSet, boolean showMessage) {
        // If the item is not found in the database, the passed object is used as is.
        ExpoProgramItem stored = provider.select(item.getId());
        if (stored != null) {
            item = stored;
        }
        // The text is the start time in the "dd.MM HH:mm" pattern, followed by ", " and the hall
        // name when there is one.
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());
        String desc = timeFormat.format(new Date(item.getDateStart()));
        if (!TextUtils.isEmpty(item.getHallNameLocalized())) {
            desc += ", " + item.getHallNameLocalized();
        }
        Intent intent = new Intent(context, DailyReceiver.class);
        intent.putExtra("expositionId", item.getExpositionId());
        intent.putExtra("expoProgramId", item.getId());
        intent.putExtra("notificationTitle", item.getNameLocalized() == null ? "" : item.getNameLocalized());
        intent.putExtra("notificationDesc", desc);
        intent.putExtra("notificationWhen", item.getDateStart());
        // The request code is the item id cast to int, so each item gets its own pending intent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one. Creating the same intent
        // and code again is what lets cancel find the alarm. FLAG_IMMUTABLE is required for
        // pending intents on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) item.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // With a start 40 minutes ahead the alarm fires in 25 minutes. With a start 5 minutes
        // ahead, start minus 15 minutes is already past, so it fires now. A start already past
        // falls to cancel.
        if (isSet && item.getDateStart() > now) {
            long when = Math.max(now, item.getDateStart() - REMINDER_BEFORE_START);
            // set lets the system defer delivery somewhat, so the reminder may come a little late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
            if (showMessage) {
                Toast.makeText(context, context.getString(R.string.program_reminder_set, timeFormat.format(new Date(when))),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when unstarring and also for an item that has started, so a stale alarm is
            // removed.
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mCallbackListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expo_program, container, false);
        mDaysTabLayout = view.findViewById(R.id.daysTabLayout);
        mLabelsButton = view.findViewById(R.id.labelsButton);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mEmptyTextView = view.findViewById(R.id.emptyTextView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        // The arguments must exist, as newInstance ensures. A missing program id defaults to -1.
        mExpositionId = getArguments().getLong(EXPOSITION_ID_BUNDLE_KEY);
        mExpoProgramId = getArguments().getLong(EXPO_PROGRAM_ID_BUNDLE_KEY, -1);

        // Tab selection also fires while bindViews adds tabs. The adapter is created before that,
        // so the filter runs against the new adapter.
        mDaysTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                applyFilter();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mLabelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabelsDialog();
            }
        });

        bindViews();
        return view;
    }

    /**
     * Reloads the program from the database: day tabs, labels and rows. The item asked for at
     * start (expoProgramId) picks the day and is scrolled to, once.
     */
    private void bindViews() {
        ExpoProgramItemProvider provider = new ExpoProgramItemProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());
        ArrayList<ExpoProgramItem> items = new ArrayList<>();
        LinkedHashSet<Long> days = new LinkedHashSet<>();
        LinkedHashSet<String> labels = new LinkedHashSet<>();
        // Stays -1 when the requested item is absent or is a vacancy.
        long startDay = -1;
        for (ExpoProgramItem item : provider.selectByExpoId(mExpositionId)) {
            // Vacancies never reach the adapter, the day tabs or the label list.
            if (item.getTypeId() == VACANCY_TYPE_ID) {
                continue;
            }
            items.add(item);
            days.add(dayOf(item.getDateStart()));
            labels.addAll(ExpoProgramItemAdapter.splitLabels(item.getLabels()));
            if (item.getId() == mExpoProgramId) {
                startDay = dayOf(item.getDateStart());
            }
        }
        // The day asked for, else the day shown before a reload, else today; the first day when
        // the program lacks it.
        int shownTab = mDaysTabLayout.getSelectedTabPosition();
        // Both values are read before the tabs and mDays are rebuilt, so the old tab index still
        // maps to the old day list.
        long wantedDay = startDay >= 0 ? startDay
                : shownTab >= 0 && shownTab < mDays.size() ? mDays.get(shownTab) : dayOf(System.currentTimeMillis());
        mDays.clear();
        mDays.addAll(days);
        mLabels.clear();
        mLabels.addAll(labels);
        // A wanted day missing from the program gives indexOf -1, and the first tab is chosen.
        int selectedDay = Math.max(0, mDays.indexOf(wantedDay));

        // A new adapter on every reload.
        mExpoProgramItemAdapter = new ExpoProgramItemAdapter(mContext, items, mItemListener, true, true);
        mRecyclerView.setAdapter(mExpoProgramItemAdapter);

        mDaysTabLayout.removeAllTabs();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EE, d MMM", Locale.getDefault());
        for (int i = 0; i < mDays.size(); i++) {
            mDaysTabLayout.addTab(mDaysTabLayout.newTab().setText(dayFormat.format(new Date(mDays.get(i)))), i == selectedDay);
        }
        // A single day hides the strip but its tab stays selected, so filtering by day still
        // applies. With no days there are no tabs and applyFilter passes 0 for both bounds.
        mDaysTabLayout.setVisibility(mDays.size() > 1 ? View.VISIBLE : View.GONE);
        mLabelsButton.setVisibility(mLabels.isEmpty() ? View.GONE : View.VISIBLE);
        applyFilter();

        // Scrolls only if the item passes the current day and label filter. Otherwise the list
        // stays at the top.
        if (mExpoProgramId >= 0) {
            ArrayList<ExpoProgramItem> shown = mExpoProgramItemAdapter.getFilteredProgramItems();
            for (int i = 0; i < shown.size(); i++) {
                if (shown.get(i).getId() == mExpoProgramId) {
                    mRecyclerView.scrollToPosition(i);
                }
            }
            mExpoProgramId = -1;
        }
    }

    /**
     * Local midnight in the default time zone. Items on the same calendar day share one key, which
     * also labels their tab.
     */
    private static long dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The labels the user picked that this program has; stored for every exposition, as one
     * comma-separated string.
     */
    private ArrayList<String> getSelectedLabels() {
        ArrayList<String> selected = ExpoProgramItemAdapter.splitLabels(getPreferences()
                .getString(AppContract.AppSharedPreferences.EXPO_PROGRAM_LABELS_STRING, ""));
        // Drops stored labels this program lacks, without changing preferences. Stored "A,B,C"
        // with program labels A and C gives [A, C].
        selected.retainAll(mLabels);
        return selected;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(AppContract.AppSharedPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void applyFilter() {
        if (mExpoProgramItemAdapter == null) {
            return;
        }
        int tab = mDaysTabLayout.getSelectedTabPosition();
        // Calendar.add moves to the next local midnight, so a day of 23 or 25 hours still ends at
        // the right time. With no tab selected both bounds are 0.
        long from = tab >= 0 && tab < mDays.size() ? mDays.get(tab) : 0;
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(from);
        to.add(Calendar.DAY_OF_MONTH, 1);
        ArrayList<String> selectedLabels = getSelectedLabels();
        mExpoProgramItemAdapter.setFilter(from, tab >= 0 ? to.getTimeInMillis() : 0, selectedLabels);
        // Lists the picked labels on the button, or the "all" text when none are picked.
        mLabelsButton.setText(selectedLabels.isEmpty() ? getString(R.string.program_all_labels) : TextUtils.join(", ", selectedLabels));
        mEmptyTextView.setVisibility(mExpoProgramItemAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showLabelsDialog() {
        // The checked array is changed by each click and read only when the user agrees. Cancel
        // saves nothing.
        final String[] labels = mLabels.toArray(new String[0]);
        final boolean[] checked = new boolean[labels.length];
        ArrayList<String> selected = getSelectedLabels();
        for (int i = 0; i < labels.length; i++) {
            checked[i] = selected.contains(labels[i]);
        }
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.program_labels)
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> chosen = new ArrayList<>();
                        for (int i = 0; i < labels.length; i++) {
                            if (checked[i]) {
                                chosen.add(labels[i]);
                            }
                        }
                        // The stored string is replaced by picks from this program's labels only,
                        // so labels chosen earlier for other expositions are dropped.
                        getPreferences().edit().putString(AppContract.AppSharedPreferences.EXPO_PROGRAM_LABELS_STRING,
                                TextUtils.join(",", chosen)).apply();
                        applyFilter();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private final ExpoProgramItemViewHolder.ExpoProgramItemListener mItemListener = new ExpoProgramItemViewHolder.ExpoProgramItemListener() {
        @Override
        public void onClick(int position) {
            // Positions refer to the filtered list, not the full program.
            ExpoProgramItem item = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
            String description = item.getDescriptionLocalized();
            new AlertDialog.Builder(mContext)
                    .setTitle(Html.fromHtml(item.getNameLocalized() == null ? "" : item.getNameLocalized()))
                    .setMessage(TextUtils.isEmpty(description) ? item.getHallNameLocalized() : Html.fromHtml(description.replace("\n", "<br/>")))
                    .setPositiveButton(R.string.agree, null)
                    .show();
        }

        @Override
        public void onCheckedChange(final int position, boolean isChecked) {
            // In demo mode nothing is stored. Rebinding the row shows the unchanged favourite
            // state again, which undoes the checkbox change.
            if (mCallbackListener.isDemoMode()) {
                if (getActivity() instanceof LocalizedActivity) {
                    ((LocalizedActivity) getActivity()).showNotAuthorizedAlert();
                }
                mExpoProgramItemAdapter.notifyItemChanged(position);
                return;
            }
            ExpoProgramItem item = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
            // Memory, database, reminder, then upload, in that order. Checking replaces the
            // favourite row; unchecking deletes it.
            item.setFavorite(mExpositionId, isChecked);
            FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            if (isChecked) {
                favProgramProvider.replace(new FavProgr(mExpositionId, item.getId()));
            } else {
                favProgramProvider.deleteByExpoProgramId(mExpositionId, item.getId());
            }
            // isChecked is passed twice: the reminder is set and announced only when starring, and
            // cancelled silently when unstarring.
            setupAlarms(mContext, new ExpoProgramItemProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage()), item, isChecked, isChecked);

            // startService can throw when the app may not start services, for example from the
            // background. The error is logged so starring still completes locally.
            try {
                Intent intent = new Intent(mContext, ServiceExpodatApi.class);
                intent.putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);
                mContext.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBroadcastClicked(int position) {
            ExpoProgramItem item = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
            // A null or unusable link, or no app to open it, throws. The exception is caught and
            // logged.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReloadResult(boolean success) {
        }
    };

    /**
     * Reloads after a sync only while attached, since bindViews needs the context and database.
     */
    public void onSyncCompleted() {
        if (isAdded()) {
            bindViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the exhibitors screen, this screen hides the host's search.
        mCallbackListener.setSearchVisibility(false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }
        if (mCallbackListener.getInterfaceSettings() != null) {
            actionBar.setTitle(mCallbackListener.getInterfaceSettings().getInterfaceStrings().get(MainMenuItemType.PROGRAM)
                    .get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(R.string.main_menu_item_program);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }
}
