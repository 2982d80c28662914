/*
 * Drives the exhibitors list and the company screen of MainActivity against a stub backend session
 * under Robolectric. Each test gets a new StubSession and a MainActivity opened on the exhibitors
 * menu item, and the stub backend is stopped afterwards. Child screens are not launched
 * automatically: openCompany reads the intent MainActivity asked to start for a result and builds
 * CompanyDetailsActivity from it. Results go back to MainActivity through receiveResult. Between
 * steps the main looper is idled so that posted loading and binding have run before views are
 * read. The helpers find views inside whatever fragment sits in the main container.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.quatero.leader.fragments.ExhibitorsFragment;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.FavCompProvider;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * The exhibitors list and the company screen it opens, after a sync against the stub backend
 * (exposition 101: Brick Works at A101 in "Materials", Steel Frames at B205 in "Machines").
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsCompanyTest {
    private StubSession mSession;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mSession = new StubSession();
        mMain = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
        mMain.openMenuItem(MainMenuItemType.EXHIBITORS);
        // Idling runs the posted work that loads and binds the list; without it the adapter may
        // still be empty when a test counts rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mSession.mBackend.stop();
    }

    @Test
    public void listShowsTheExhibitorsAndTheCategoryFilterNarrowsThem() {
        RecyclerView list = exhibitorsView(R.id.recyclerView);
        // Both stub exhibitors are listed while no filter is set.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Brick Works", rowText(list, 0, R.id.nameTextView));
        assertEquals("A101", rowText(list, 0, R.id.spaceNumberTextView));

        // The category chooser is opened from the add chip on the first row of the categories
        // list.
        RecyclerView categories = exhibitorsView(R.id.categoriesRecyclerView);
        // Cancel leaves the selection as it was: an OK after it filters nothing
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addChip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addChip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // This time the entry at list index 1 is picked and confirmed, which leaves one exhibitor.
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addChip).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view is enough here; position 1 and id 1 select the second entry of the dialog's
        // list.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The filter is applied through posted work, so the looper runs before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Steel Frames", rowText(list, 0, R.id.nameTextView));
    }

    @Test
    public void companyScreenShowsItsParts() {
        CompanyDetailsActivity company = openCompany(0);
        assertEquals("Brick Works", ((TextView) company.findViewById(R.id.companyNameTextView)).getText().toString());
        assertEquals("Brick making", ((TextView) company.findViewById(R.id.companyDescriptionTextView)).getText().toString());
        assertEquals("A101", ((TextView) company.findViewById(R.id.spaceNumberTextView)).getText().toString());
        assertEquals(View.VISIBLE, company.findViewById(R.id.contactsTextView).getVisibility());
        RecyclerView persons = company.findViewById(R.id.personsRecyclerView);
        assertEquals(1, persons.getAdapter().getItemCount());
        // The category chip is the first child of the ChipGroup that is the second child of the
        // rubricators layout, so this path follows that layout's structure.
        assertEquals("Materials", ((com.google.android.material.chip.Chip) ((com.google.android.material.chip.ChipGroup)
                ((android.view.ViewGroup) company.findViewById(R.id.rubricatorsLinearLayout)).getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals(1, ((RecyclerView) company.findViewById(R.id.vacanciesRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void favouriteToggleIsStoredReturned901AndUploaded() throws Exception {
        CompanyDetailsActivity company = openCompany(0);
        // The tap writes the favourite at once; it is read back straight from the signed-in
        // account's database.
        company.findViewById(R.id.checkBox).performClick();
        // Only company 201 is stored as a favourite of exposition 101.
        assertEquals(List.of(201L), new FavCompProvider(DatabaseManager.getInstance(mMain, mMain.getUserGUID()).getDb(), "en").selectCompanyIds(101));
        // The screen also sets a result code telling its caller that the company changed.
        assertEquals(CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE, shadowOf(company).getResultCode());

        // After the started service runs, the stub's FAV_COMP array must hold a row for company
        // 201 with trash 0.
        mSession.runStartedService();
        boolean uploaded = false;
        for (JsonElement fav : mSession.mBackend.data().getAsJsonArray("FAV_COMP")) {
            // The or-assignment keeps the flag true once any row matches, so every row is checked
            // without breaking out.
            uploaded |= fav.getAsJsonObject().get("company_id").getAsLong() == 201 && fav.getAsJsonObject().get("trash").getAsInt() == 0;
        }
        assertTrue(uploaded);

        // Robolectric does not deliver the result by itself: the company screen's recorded code
        // and intent are handed to MainActivity, and idling lets the list rebind.
        shadowOf(mMain).receiveResult(company.getIntent(), shadowOf(company).getResultCode(), shadowOf(company).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = exhibitorsView(R.id.recyclerView);
        // The first row's favourite box now reflects the change made on the company screen.
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favoriteCheckBox)).isChecked());
    }

    @Test
    public void addingAPersonToContactsInsertsTheContact() throws Exception {
        // Adding to contacts needs this permission granted on the shadow application.
        shadowOf(mSession.mApp).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Oleg's avatar loads; Maria's is not on the server, and she is added without a photo
        String[] phones = {"+7 900 000-02-02", "+7 900 000-03-03"};
        for (int row = 0; row < 2; row++) {
            // Each pass opens a new company screen for rows 0 and 1 and taps the first person's
            // add button.
            RecyclerView persons = openCompany(row).findViewById(R.id.personsRecyclerView);
            persons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addToAddrBookButton).performClick();
            String phone = phones[row];
            // The insert finishes off the main thread, so the test waits until the operations
            // recorded for the contacts authority mention that row's phone.
            StubSession.waitFor(() -> operations().toString().contains(phone));
        }
    }

    @Test
    public void aVacancyOpensItsDetails() {
        CompanyDetailsActivity company = openCompany(0);
        RecyclerView vacancies = company.findViewById(R.id.vacanciesRecyclerView);
        vacancies.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(company).getNextStartedActivityForResult().intent;
        // The vacancy screen is built from the intent the company screen asked to start for a
        // result.
        VacancyDetailsActivity vacancy = Robolectric.buildActivity(VacancyDetailsActivity.class, intent).setup().get();
        assertEquals("Vacancy: engineer", ((TextView) vacancy.findViewById(R.id.nameTextView)).getText().toString());
        vacancy.findViewById(R.id.favoriteCheckBox).performClick();
        // Toggling the vacancy's favourite sets RESULT_OK on that screen.
        assertEquals(Activity.RESULT_OK, shadowOf(vacancy).getResultCode());
    }

    /**
     * Batch operations applied to the contacts authority, as recorded by the shadow content
     * resolver.
     */
    private List<ContentProviderOperation> operations() {
        return shadowOf(mSession.mApp.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
    }

    /**
     * Taps the exhibitor row and starts the company screen with the intent it asked for.
     */
    private CompanyDetailsActivity openCompany(int row) {
        RecyclerView list = exhibitorsView(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // getNextStartedActivityForResult takes the recorded start off the queue, so each call
        // must follow its own click.
        Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        CompanyDetailsActivity company = Robolectric.buildActivity(CompanyDetailsActivity.class, intent).setup().get();
        // Idling lets the company screen finish loading before callers read its views.
        shadowOf(Looper.getMainLooper()).idle();
        return company;
    }

    private <T extends View> T exhibitorsView(int id) {
        // The container fragment is cast without a check, so this only works while the exhibitors
        // list is shown.
        ExhibitorsFragment fragment = (ExhibitorsFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
        return fragment.getView().findViewById(id);
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // The row must be laid out: findViewHolderForAdapterPosition returns null for rows without
        // a bound holder, and the cast chain would then throw.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }
}
