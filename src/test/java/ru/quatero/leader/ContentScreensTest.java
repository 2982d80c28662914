/*
 * Each test starts a fresh StubSession, builds MainActivity from its main intent and stops the
 * stub backend afterwards. The tests drive the menu through openMenuItem. A screen shown as a
 * fragment is read from fragmentContainerFrameLayout. A screen started as an activity is built
 * from Robolectric's recorded next-started intent, because Robolectric does not launch it. idle()
 * drains the paused main looper so that posted work, such as fragment transactions and list
 * rebinding, finishes before each assertion. menuItem finds a visible toolbar action by its title.
 */
package ru.quatero.leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.quatero.leader.fragments.ExpositionFragment;
import ru.quatero.leader.fragments.ExpositionMapFragment;
import ru.quatero.leader.fragments.SpeakerDetailsFragment;
import ru.quatero.leader.fragments.SpeakersFragment;
import ru.quatero.leader.fragments.TicketFragment;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.ui.TouchImageView;

/**
 * The content screens opened from the main menu of exposition 101 after a sync against the stub
 * backend: items, news, speakers, map, gallery and the organiser's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    /**
     * One session per test. Its mMainIntent starts MainActivity, and its mBackend is stopped in
     * tearDown.
     */
    private StubSession mSession;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mSession = new StubSession();
        // setup() takes the activity through create, start and resume, so the toolbar menu and the
        // fragment container exist before any test runs.
        mMain = Robolectric.buildActivity(MainActivity.class, mSession.mMainIntent).setup().get();
    }

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so every test's backend is stopped.
        mSession.mBackend.stop();
    }

    @Test
    public void itemsAreListedSearchedAndOpenWithTheirAttachments() {
        // Two items come from the stub data. Searching "brick" should leave only "Red brick", and
        // the count is read after idle() so that any filtering posted to the looper has run.
        RecyclerView list = open(MainMenuItemType.ITEMS).getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        ((SearchView) menuItem(mMain.getString(android.R.string.search_go)).getActionView()).setQuery("brick", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Red brick", rowText(list, 0, R.id.itemTitleTextView));

        // The click only records an intent for ItemDetailsActivity, so the test builds that
        // activity from the intent itself.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ItemDetailsActivity details = Robolectric.buildActivity(ItemDetailsActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        ListView files = details.findViewById(R.id.filesList);
        assertEquals(1, files.getAdapter().getCount());
        // The item's single attachment appears as one file row named "Photo".
        assertEquals("Photo", ((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.fileName)).getText().toString());

        // ItemsActivity lists its own exposition's items
        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class,
                new Intent(mMain, ItemsActivity.class).putExtra(ItemsActivity.EXPOSITION_ID_BUNDLE_KEY, 101L)).setup().get();
        assertEquals(2, ((RecyclerView) items.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void newsListsTheExpositionsNewsInTheLanguage() {
        // NEWS starts an activity instead of a fragment, so its intent is taken from the recorded
        // starts.
        mMain.openMenuItem(MainMenuItemType.NEWS);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        RecyclerView list = news.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Registration is open", rowText(list, 0, R.id.titleTextView));
        // An expanded row starts collapsed when it is bound again
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.moreImageButton).performClick();
        assertEquals(news.getString(R.string.collapse), rowText(list, 0, R.id.moreImageButton));
        // notifyDataSetChanged rebinds the row. idle() lets the RecyclerView lay it out again
        // before the label is checked.
        list.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals(news.getString(R.string.expand), rowText(list, 0, R.id.moreImageButton));
    }

    @Test
    public void speakersAreSearchedAndOpenTheirDetails() {
        RecyclerView list = open(MainMenuItemType.SPEAKERS).getView().findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        SearchView search = (SearchView) menuItem(mMain.getString(android.R.string.search_go)).getActionView();
        search.setQuery("brick", false);
        // Checked without idle(): the test expects the list to be empty right after a query that
        // matches no speaker.
        assertEquals(0, list.getAdapter().getItemCount());
        search.setQuery("volk", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The details fragment takes the list's place in the same container.
        View details = ((SpeakerDetailsFragment) currentFragment()).getView();
        assertEquals("Andrey Volkov", ((TextView) details.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Architect", ((TextView) details.findViewById(R.id.descriptionTextView)).getText().toString());
        LinearLayout program = details.findViewById(R.id.programLinearLayout);
        // endsWith lets the program row carry text before the session title.
        assertTrue(((TextView) program.getChildAt(0)).getText().toString().endsWith("Opening ceremony"));

        // Back pops the details and brings the speakers list back into the container.
        mMain.onBackPressed();
        idle();
        assertTrue(currentFragment() instanceof SpeakersFragment);

        // Another screen opened over the details leaves only itself; back goes to the menu
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        mMain.openMenuItem(MainMenuItemType.PROGRAM);
        idle();
        mMain.onBackPressed();
        idle();
        assertTrue(currentFragment() instanceof ExpositionFragment);
        // Exactly one fragment may remain in the container. This proves that the details and the
        // program screen did not pile up beneath the menu.
        assertEquals(1, mMain.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragmentContainerFrameLayout).count());
    }

    @Test
    public void mapShowsTheSchemeAndTicketOpens() throws Exception {
        // SCHEME starts MapActivity with the extra that asks for the layout map to be shown first.
        mMain.openMenuItem(MainMenuItemType.SCHEME);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(MapActivity.SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, false));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        idle();
        Fragment fragment = map.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
        TouchImageView image = ((ExpositionMapFragment) fragment).getView().findViewById(R.id.touchImageView);
        // the stub's scheme image (grey.png) replaces the placeholder
        StubSession.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF808080);

        // The ticket opens as a fragment in the main container, not as a new activity.
        assertTrue(open(MainMenuItemType.TICKET) instanceof TicketFragment);
    }

    @Test
    public void galleryOpensThePagerAtTheTappedImage() {
        RecyclerView grid = open(MainMenuItemType.EXPO_GALLERY).getView().findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Tapping position 1 should open the pager on the second image. Both the current item and
        // the subtitle are checked against that image.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageUrlActivity pager = Robolectric.buildActivity(ImageUrlActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        idle();
        ViewPager2 viewPager = pager.findViewById(R.id.viewPager);
        assertEquals(2, viewPager.getAdapter().getItemCount());
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals("Hall 2", pager.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void orgContactsShowTheOrganisersMessages() {
        open(MainMenuItemType.PAGECONTACTS);
        // Choosing the chat messages action opens a dialog. ShadowDialog.getLatestDialog returns
        // the dialog most recently shown.
        mMain.onOptionsItemSelected(menuItem(mMain.getString(R.string.chat_msg_list_title)));
        idle();
        ListView messages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, messages.getAdapter().getCount());
        View row = messages.getAdapter().getView(0, null, messages);
        // text2 of the dialog row holds the message body, in Russian as the stub stores it.
        assertEquals("Добро пожаловать на выставку!", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    /**
     * Opens a menu entry, idles so the fragment transaction commits, and then returns whatever the
     * container holds.
     */
    private Fragment open(MainMenuItemType type) {
        mMain.openMenuItem(type);
        idle();
        return currentFragment();
    }

    private Fragment currentFragment() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
    }

    private MenuItem menuItem(String title) {
        Menu menu = ((Toolbar) mMain.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares against the CharSequence title. A hidden item with the same
            // title is passed over.
            if (title.contentEquals(menu.getItem(i).getTitle()) && menu.getItem(i).isVisible()) {
                return menu.getItem(i);
            }
        }
        // A missing item fails the test, and the failure message names the missing title.
        throw new AssertionError("no visible menu item " + title);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including those posted by the tasks
        // themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // helper only works on rows on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }
}
