/*
 * Lists a staff member's appointment slots at an exposition, with the first slot of each day
 * headed by its date. Each working day is split into 30-minute slots and matched against the
 * appointments by start time. All backend work runs in order on one background thread, and results
 * are posted back to the main thread, where they are dropped if the fragment is no longer added. A
 * tap on a free slot offers booking, and a tap on the user's own appointment that is not checked
 * out offers cancelling. Either change is followed by a full reload. With homeAsUp, onResume takes
 * over the action bar and onPause gives it back.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.quatero.leader.LocalizedActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.communicator.BackendCommunicator;
import ru.quatero.leader.communicator.CommunicatorFactory;
import ru.quatero.leader.communicator.RawApiAnswer;
import ru.quatero.leader.communicator.RawAppointments;
import ru.quatero.leader.providers.Appointment;
import ru.quatero.leader.providers.WorkTime;

/**
 * Appointment slots of one staff member (a sales rep or a company person) at an exposition: the
 * free times of each working day, the ones the user booked (cancel on tap) and the busy ones.
 * Hosted by MainActivity and MatchMakingActivity; it uses only MainFragmentInterface from them.
 */
public class MatchMakingListFragment extends Fragment {
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    public static final String VISITOR_ID_BUNDLE_KEY = "visitorId";
    public static final String STAFF_ID_BUNDLE_KEY = "staffId";
    public static final String STAFF_NAME_BUNDLE_KEY = "staffName";
    public static final String HOME_AS_UP_BUNDLE_KEY = "homeAsUp";

    private static final String LOG_TAG = "MatchMakingListFragment";
    /**
     * Length of one appointment, minutes.
     */
    private static final int SLOT_MINUTES = 30;

    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * One thread runs loads and changes strictly in submission order, so a reload after a booking
     * sees the booking. After shutdown in onDestroy, tasks already queued still run.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private long mExpositionId;
    private long mVisitorId;
    private long mStaffId;
    private String mStaffName;
    private boolean mHomeAsUp;

    private TextView mEmptyTextView;
    private RecyclerView mRecyclerView;
    /**
     * Written only on the main thread, by showSlots, and read by the adapter.
     */
    private final ArrayList<Slot> mSlots = new ArrayList<>();

    /**
     * Both patterns are fixed to Locale.US. The "HH:mm" text is also the key for matching
     * appointments to slots, and both texts are sent to the server when booking, so changing a
     * pattern changes matching and requests.
     */
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * One appointment time of a day; appointment is null while it is free.
     */
    private static class Slot {
        /**
         * The work-time key of the slot's day. It drives the day headers and the booked day.
         */
        Date mDay;
        Date mStart;
        Appointment mAppointment;
    }

    public MatchMakingListFragment() {
    }

    /**
     * @param visitorId the user who books (the current user)
     * @param staffId   the staff member's user id
     * @param homeAsUp  true in MainActivity: the fragment takes over the action bar's title and Up
     */
    public static MatchMakingListFragment newInstance(long expositionId, long visitorId, long staffId, String staffName, boolean homeAsUp) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putLong(VISITOR_ID_BUNDLE_KEY, visitorId);
        args.putLong(STAFF_ID_BUNDLE_KEY, staffId);
        args.putString(STAFF_NAME_BUNDLE_KEY, staffName);
        args.putBoolean(HOME_AS_UP_BUNDLE_KEY, homeAsUp);

        MatchMakingListFragment instance = new MatchMakingListFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onSlotClicked ignores taps after detach.
        mCallbackListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_making_list, container, false);
        mEmptyTextView = view.findViewById(R.id.emptyTextView);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is attached before loading so the list starts empty under the loading text.
        mRecyclerView.setAdapter(new SlotsAdapter());

        Bundle args = getArguments();
        // Missing ids become -1.
        mExpositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY, -1);
        mVisitorId = args.getLong(VISITOR_ID_BUNDLE_KEY, -1);
        mStaffId = args.getLong(STAFF_ID_BUNDLE_KEY, -1);
        mStaffName = args.getString(STAFF_NAME_BUNDLE_KEY);
        mHomeAsUp = args.getBoolean(HOME_AS_UP_BUNDLE_KEY);

        loadSlots();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (mHomeAsUp) {
                // The custom view is hidden so the title shows; onPause makes it visible again.
                if (actionBar.getCustomView() != null) actionBar.getCustomView().setVisibility(View.GONE);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            // The title is set even without homeAsUp, falling back to a generic matchmaking title
            // when there is no staff name.
            actionBar.setTitle(TextUtils.isEmpty(mStaffName) ? getString(R.string.company_matchmaking) : mStaffName);
        }
        if (mCallbackListener != null) mCallbackListener.setSearchVisibility(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Restores the action bar only when onResume took it over.
        if (actionBar != null && mHomeAsUp) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) actionBar.getCustomView().setVisibility(View.VISIBLE);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mExecutor.shutdown();
    }

    private interface BackendCall {
        RawApiAnswer call(BackendCommunicator communicator);
    }

    /**
     * Runs the call off the main thread, then reloads the slots; a failure shows the server's
     * message.
     */
    private void runBackendCall(final BackendCall call) {
        // The application context is taken on the main thread. Calling requireContext() from the
        // background task could throw once the fragment detaches.
        final Context appContext = requireContext().getApplicationContext();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(appContext);
                RawApiAnswer answer = call.call(communicator);
                // null means success. Otherwise the server's MESSAGE is used, or if that is empty,
                // the communicator's last error. An empty result there becomes the generic error
                // string on screen.
                final String error = answer != null && BackendCommunicator.OK_RESULT.equals(answer.RES) ? null
                        : answer != null && !TextUtils.isEmpty(answer.MESSAGE) ? answer.MESSAGE : communicator.getLastErrorMessage();
                // The slots are re-read even after a failure, so the list shows the server's
                // current state.
                final ArrayList<Slot> slots = readSlots(communicator);
                // Posting through the view moves the result onto the main thread, and isAdded
                // drops it if the fragment has left in the meantime.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        if (error != null) {
                            Toast.makeText(getContext(), TextUtils.isEmpty(error) ? getString(R.string.matchmaking_error) : error, Toast.LENGTH_LONG).show();
                        }
                        showSlots(slots);
                    }
                });
            }
        });
    }

    private void loadSlots() {
        // The loading text stays until showSlots replaces it.
        mEmptyTextView.setText(R.string.matchmaking_loading);
        mEmptyTextView.setVisibility(View.VISIBLE);
        final Context appContext = requireContext().getApplicationContext();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(appContext);
                final ArrayList<Slot> slots = readSlots(communicator);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) showSlots(slots);
                    }
                });
            }
        });
    }

    /**
     * The staff member's slots of every working day, with the appointments that take them.
     *
     * @return null when the server could not be read
     */
    private ArrayList<Slot> readSlots(BackendCommunicator communicator) {
        RawAppointments raw = communicator.getAppointmentsUser(mExpositionId, mStaffId);
        // A null result makes showSlots show the error text instead of "no slots".
        if (raw == null || !BackendCommunicator.OK_RESULT.equals(raw.RES)) return null;
        // Missing lists count as empty. No working days give an empty list and the "no slots"
        // text.
        if (raw.WORKTIME == null) raw.WORKTIME = new ArrayList<>();
        if (raw.RECORDITEMS == null) raw.RECORDITEMS = new ArrayList<>();

        HashMap<Date, WorkTime> workTimes = raw.toWorkTimeHashMap();
        HashMap<Date, HashMap<String, Appointment>> appointments = raw.toAppointmentsHashMap();
        // Days are sorted so each day's slots are consecutive, which the header logic in the
        // adapter relies on.
        ArrayList<Date> days = new ArrayList<>(workTimes.keySet());
        Collections.sort(days);

        ArrayList<Slot> slots = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (Date day : days) {
            WorkTime workTime = workTimes.get(day);
            HashMap<String, Appointment> dayAppointments = appointments.get(day);
            calendar.setTime(workTime.getStart());
            // A slot is added only if it ends no later than the work end. For 10:00 to 11:15 this
            // gives 10:00 and 10:30, since 11:00 would end at 11:30. For 10:00 to 11:00, the 10:30
            // slot ends exactly at 11:00 and is kept.
            while (true) {
                Date start = calendar.getTime();
                calendar.add(Calendar.MINUTE, SLOT_MINUTES);
                if (calendar.getTime().after(workTime.getEnd())) break;
                Slot slot = new Slot();
                slot.mDay = day;
                slot.mStart = start;
                // Appointments are matched by their exact "HH:mm" start text. One starting at
                // 10:15 matches neither a 10:00 nor a 10:30 slot.
                slot.mAppointment = dayAppointments != null ? dayAppointments.get(mTimeFormat.format(start)) : null;
                slots.add(slot);
            }
        }
        return slots;
    }

    private void showSlots(ArrayList<Slot> slots) {
        mSlots.clear();
        if (slots != null) mSlots.addAll(slots);
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // The text is chosen by null versus a list, but shown only when the list is empty.
        mEmptyTextView.setText(slots == null ? R.string.matchmaking_error : R.string.matchmaking_no_slots);
        mEmptyTextView.setVisibility(mSlots.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean isMine(Appointment appointment) {
        // Both the user and the staff member must match for an appointment to count as the user's
        // own.
        return appointment.getUserId() == mVisitorId && appointment.getStaffId() == mStaffId;
    }

    private void onSlotClicked(final Slot slot) {
        if (mCallbackListener == null) return;
        if (mCallbackListener.isDemoMode()) {
            if (getActivity() instanceof LocalizedActivity) ((LocalizedActivity) getActivity()).showNotAuthorizedAlert();
            return;
        }
        final String day = mDayFormat.format(slot.mDay);
        final String time = mTimeFormat.format(slot.mStart);
        // The end is the start plus 30 minutes. The arithmetic is done in long milliseconds.
        Date end = new Date(slot.mStart.getTime() + SLOT_MINUTES * 60000L);
        final String endTime = mTimeFormat.format(end);
        DialogInterface.OnClickListener onConfirm;
        int question;
        if (slot.mAppointment == null) {
            question = R.string.matchmaking_book_question;
            onConfirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    runBackendCall(new BackendCall() {
                        @Override
                        public RawApiAnswer call(BackendCommunicator communicator) {
                            // The server's order: exposition, staff, start, end, target, place, comments.
                            return communicator.addAppointmentUser(mExpositionId, mStaffId, day + " " + time, day + " " + endTime, 0, 0, "");
                        }
                    });
                }
            };
        } else if (isMine(slot.mAppointment) && !slot.mAppointment.isCheckedOut()) {
            question = R.string.matchmaking_cancel_question;
            onConfirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    runBackendCall(new BackendCall() {
                        @Override
                        public RawApiAnswer call(BackendCommunicator communicator) {
                            // Cancels the appointment captured when the slot was tapped.
                            return communicator.setAppointmentStatus(slot.mAppointment.getId(), mExpositionId, Appointment.STATUS_CANCELED);
                        }
                    });
                }
            };
        } else {
            // Busy slots of other users and the user's checked-out appointments open no dialog.
            return;
        }
        // The question text is formatted with the slot's day and start time.
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(question, day, time))
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private class SlotsAdapter extends RecyclerView.Adapter<SlotViewHolder> {
        @Override
        public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SlotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_match_making_slot, parent, false));
        }

        @Override
        public void onBindViewHolder(SlotViewHolder holder, int position) {
            final Slot slot = mSlots.get(position);
            // A day header appears on the first slot of each day. This works because readSlots
            // keeps each day's slots together.
            boolean newDay = position == 0 || !mSlots.get(position - 1).mDay.equals(slot.mDay);
            holder.mDayTextView.setVisibility(newDay ? View.VISIBLE : View.GONE);
            holder.mDayTextView.setText(mDayFormat.format(slot.mDay));
            holder.mTimeTextView.setText(mTimeFormat.format(slot.mStart));
            int state, color;
            if (slot.mAppointment == null) {
                state = R.string.matchmaking_slot_free;
                color = R.color.colorAccent;
            } else if (isMine(slot.mAppointment)) {
                // The user's own appointment reads as checked out or booked.
                state = slot.mAppointment.isCheckedOut() ? R.string.matchmaking_slot_checked_out : R.string.matchmaking_slot_booked;
                color = R.color.colorPrimary;
            } else {
                state = R.string.matchmaking_slot_busy;
                color = R.color.textSecondary;
            }
            holder.mStateTextView.setText(state);
            holder.mStateTextView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), color));
            // The listener is replaced on every bind so a recycled row acts on the slot it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSlotClicked(slot);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSlots.size();
        }
    }

    private static class SlotViewHolder extends RecyclerView.ViewHolder {
        final TextView mDayTextView;
        final TextView mTimeTextView;
        final TextView mStateTextView;

        SlotViewHolder(View itemView) {
            super(itemView);
            mDayTextView = itemView.findViewById(R.id.dayTextView);
            mTimeTextView = itemView.findViewById(R.id.timeTextView);
            mStateTextView = itemView.findViewById(R.id.stateTextView);
        }
    }
}
