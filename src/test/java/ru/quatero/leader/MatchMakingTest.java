/*
 * Tests appointment slots reached two ways: from the sales reps list in MainActivity, and from a
 * company person's button, which starts MatchMakingActivity. Both paths end in
 * MatchMakingListFragment in the main container. slots waits for that list to bind, and
 * tapAndConfirm taps a slot, confirms the dialog and waits for the row's state text to change,
 * because the server request completes asynchronously. Bookings are checked in the stub backend's
 * APPOINTMENTS array through appointment, which returns the live row, so later changes by the
 * backend show through the same object.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quatero.leader.fragments.MatchMakingListFragment;
import ru.quatero.leader.menu.MainMenuItemType;

/**
 * Sales reps and company persons open their appointment slots (stub exposition 101: work time
 * 10:00-18:00 on 2035-03-10 and 11; rep Oleg, user 11, is busy at 11:00 on the first day).
 */
@RunWith(RobolectricTestRunner.class)
public class MatchMakingTest {
    private StubSession mSession;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mSession = new StubSession();
        mMain = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
    }

    @After
    public void tearDown() {
        mSession.mBackend.stop();
    }

    @Test
    public void aRepsSlotsAreBookedAndCancelledOnTheServer() throws Exception {
        mMain.openMenuItem(MainMenuItemType.SALESREPS);
        shadowOf(Looper.getMainLooper()).idle();
        // The reps list is the RecyclerView of the fragment in the main container.
        RecyclerView reps = list(mMain);
        assertEquals(1, reps.getAdapter().getItemCount());
        assertEquals("Россия", text(reps, 0, R.id.nameTextView));
        // Tapping the rep swaps in the slot list in the same container.
        reps.findViewHolderForAdapterPosition(0).itemView.performClick();

        RecyclerView slots = slots(mMain);
        // Work time 10:00-18:00 in half-hour steps gives 16 slots a day, and two days give 32.
        assertEquals(32, slots.getAdapter().getItemCount());
        assertEquals("2035-03-10", text(slots, 0, R.id.dayTextView));
        // Row 2 is the third slot of the first day: 10:00, 10:30, then 11:00, the rep's busy hour.
        assertEquals("11:00", text(slots, 2, R.id.timeTextView));
        assertEquals(mMain.getString(R.string.matchmaking_slot_busy), text(slots, 2, R.id.stateTextView));

        // Booking row 0 sets status_user 1 on the stub's 10:00 appointment with staff 11.
        tapAndConfirm(slots, 0, R.string.matchmaking_slot_booked);
        JsonObject booked = appointment(11, "10:00:00");
        assertEquals(1, booked.get("status_user").getAsInt());

        // Tapping the booked slot again cancels it; booked is a live row of the stub's data, so it
        // now holds status_user 2.
        tapAndConfirm(slots, 0, R.string.matchmaking_slot_free);
        assertEquals(2, booked.get("status_user").getAsInt());

        // Another visitor takes the free slot meanwhile: the server refuses, the slot shows busy
        JsonObject taken = booked.deepCopy();
        taken.addProperty("user", 5);
        taken.addProperty("status_user", 1);
        mSession.mBackend.data().getAsJsonArray("APPOINTMENTS").add(taken);
        tapAndConfirm(slots, 0, R.string.matchmaking_slot_busy);
        // The refusal is shown as a toast with this text.
        assertEquals("This time is already taken", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCompanyPersonOpensTheSlotsInMatchMakingActivity() throws Exception {
        mMain.openMenuItem(MainMenuItemType.EXHIBITORS);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the second exhibitor, whose first person carries the matchmaking button.
        list(mMain).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        CompanyDetailsActivity company = Robolectric.buildActivity(CompanyDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView persons = company.findViewById(R.id.personsRecyclerView);
        persons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.matchmakingButton).performClick();

        // This screen is started plainly, not for a result.
        intent = shadowOf(company).getNextStartedActivity();
        MatchMakingActivity matchMaking = Robolectric.buildActivity(MatchMakingActivity.class, intent).setup().get();
        RecyclerView slots = slots(matchMaking);
        assertEquals(32, slots.getAdapter().getItemCount());
        // For this person the 11:00 slot is free, unlike for the rep.
        assertEquals(matchMaking.getString(R.string.matchmaking_slot_free), text(slots, 2, R.id.stateTextView));
        // The action bar title is the staffName extra the company screen passed.
        assertEquals(intent.getStringExtra("staffName"), matchMaking.getSupportActionBar().getTitle().toString());

        tapAndConfirm(slots, 3, R.string.matchmaking_slot_booked);
        // Row 3 is 11:30 on the first day, booked here with staff 12.
        assertEquals(1, appointment(12, "11:30:00").get("status_user").getAsInt());
    }

    private void tapAndConfirm(RecyclerView slots, int row, int state) throws Exception {
        slots.findViewHolderForAdapterPosition(row).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected text is resolved once from the list's context before waiting.
        String expected = slots.getContext().getString(state);
        StubSession.waitFor(() -> {
            // The holder is looked up on every check because rebinding can replace it; a missing
            // holder counts as not yet done.
            RecyclerView.ViewHolder holder = slots.findViewHolderForAdapterPosition(row);
            return holder != null && expected.equals(((TextView) holder.itemView.findViewById(R.id.stateTextView)).getText().toString());
        });
    }

    /**
     * The stub's appointment of the signed-in visitor (user 1) with this staff member on 2035-03-10.
     */
    private JsonObject appointment(long staff, String sTime) {
        for (JsonElement e : mSession.mBackend.data().getAsJsonArray("APPOINTMENTS")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("user").getAsLong() == 1 && a.get("staff").getAsLong() == staff && a.get("sTime").getAsString().equals(sTime)
                    && a.get("appointmentDate").getAsString().equals("2035-03-10")) return a;
        }
        // No matching row fails the test, naming the start time sought.
        throw new AssertionError("no appointment at " + sTime);
    }

    private static RecyclerView list(AppCompatActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    private static RecyclerView slots(AppCompatActivity activity) throws Exception {
        // Idling first commits any pending fragment change, so the container is checked for
        // MatchMakingListFragment only after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MatchMakingListFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout).getClass());
        RecyclerView slots = list(activity);
        // Slots come from a request, so this waits until rows exist and the first one is bound.
        StubSession.waitFor(() -> slots.getAdapter().getItemCount() > 0 && slots.findViewHolderForAdapterPosition(0) != null);
        return slots;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }
}
