/*
 * Shows one exposition at a time. loadExposition picks it, fills the action-bar spinner and the
 * bottom bar, and puts the menu fragment in the container; handleIntentExtras then opens whatever
 * a launch, bottom-bar or push intent asked for. The menu, the bottom bar and the floating button
 * all go through openMenuItem, which either replaces the fragment in the container or starts
 * another activity or dialog. Between onResume and onPause a receiver listens to the sync service:
 * a finish reloads or refreshes, and an error is shown. The search and messages menu items follow
 * the type of the fragment shown.
 */
package ru.quatero.leader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import ru.quatero.leader.dialogs.AddExpoMeetDialog;
import ru.quatero.leader.dialogs.InstructionDialogFragment;
import ru.quatero.leader.fragments.ExhibitorsFragment;
import ru.quatero.leader.fragments.ExpoGalleryFragment;
import ru.quatero.leader.fragments.ExpoProgramFragment;
import ru.quatero.leader.fragments.ExpositionFragment;
import ru.quatero.leader.fragments.ItemsFragment;
import ru.quatero.leader.fragments.MatchMakingListFragment;
import ru.quatero.leader.fragments.OrgContactsFragment;
import ru.quatero.leader.fragments.SalesRepsListFragment;
import ru.quatero.leader.fragments.SpeakerDetailsFragment;
import ru.quatero.leader.fragments.SpeakersFragment;
import ru.quatero.leader.fragments.TicketFragment;
import ru.quatero.leader.helpers.SupportChat;
import ru.quatero.leader.login.LoginActivity;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.Directory;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * The main screen of one exposition: the exposition spinner in the action bar, the main menu or
 * the screen chosen from it, and the bottom bar. Without an exposition_id extra it shows the first
 * available exposition; until the sync has brought one it shows a waiting text.
 */
public class MainActivity extends BottomNavBarActivity implements ExpositionFragment.MainFragmentInterface {
    /**
     * Lets showInstructionOnFirstRun find a dialog already showing, such as one restored after
     * rotation, so it is not shown twice.
     */
    private static final String INSTRUCTION_DIALOG_TAG = "instructionDialogFragment";
    /**
     * Ids given to menu.add; onOptionsItemSelected compares the chosen item against them.
     */
    private static final int SEARCH_MENU_ITEM_ID = 1;
    private static final int MESSAGES_MENU_ITEM_ID = 2;

    private DatabaseManager mDatabaseManager;
    private InterfaceSettings mInterfaceSettings;
    private FrameLayout mFragmentContainerFrameLayout;
    private TextView mEmptyTextView;
    private Spinner mExpositionSpinner;
    private MenuItem mSearchMenuItem;
    private MenuItem mMessagesMenuItem;
    /**
     * Kept because onCreateOptionsMenu may run after showFragment has decided the visibility; it
     * is applied there once the item exists.
     */
    private boolean mSearchVisibility = false;
    private String mVisitorSearchString;
    /**
     * Off for the first resume, which follows the sync of the start or login screen.
     */
    private boolean mSyncOnResume = false;
    /**
     * On until the first exposition is shown: the ads open once per screen, not on re-creation.
     */
    private boolean mShowAds = false;
    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so sync results
     * arrive only while the screen is in front.
     */
    private BroadcastReceiver mSyncBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a user guid the login screen replaces this one, and the return skips the whole
        // setup below.
        if (TextUtils.isEmpty(mUserProfile.getUserGuid())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
        mEmptyTextView = findViewById(R.id.emptyTextView);
        mBottomNavigationView = findViewById(R.id.bottomNavigationView);
        findViewById(R.id.floatingActionButton).setOnClickListener(v -> openMenuItem(MainMenuItemType.MEETINGS));
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        // savedInstanceState is null only on a fresh start, so the ads are not offered again after
        // a rotation or recreate().
        mShowAds = savedInstanceState == null;

        mSyncBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra(ServiceExpodatApi.PARAM_STATUS, 0);
                if (status == ServiceExpodatApi.STATUS_FINISH) {
                    onSyncCompleted();
                } else if (status == ServiceExpodatApi.STATUS_ERROR && intent.getStringExtra(ServiceExpodatApi.ERROR_TEXT) != null) {
                    // Before any exposition exists, the error takes the place of the waiting text;
                    // otherwise it is a toast over the current screen.
                    if (mExposition == null) {
                        mEmptyTextView.setText(intent.getStringExtra(ServiceExpodatApi.ERROR_TEXT));
                    } else {
                        Toast.makeText(MainActivity.this, intent.getStringExtra(ServiceExpodatApi.ERROR_TEXT), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        // The id is -1 when the extra is missing, which selects the first available exposition.
        // Extras are handled only once an exposition is shown; otherwise they stay on the intent
        // for onSyncCompleted.
        if (loadExposition(getIntent().getLongExtra("exposition_id", -1))) {
            handleIntentExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new extras the ones onSyncCompleted reads if no exposition can be
        // shown yet.
        setIntent(intent);
        long expositionId = intent.getLongExtra("exposition_id", -1);
        // Reload only when nothing is shown or a valid different id arrives. Example: while
        // showing 5, an intent with id 7 reloads, and one with no id (-1) or id 5 just handles its
        // extras on 5.
        if (mExposition == null || (expositionId >= 0 && expositionId != mExposition.getId())) {
            if (!loadExposition(expositionId)) {
                return;
            }
        }
        handleIntentExtras(intent);
    }

    /**
     * Shows the exposition with this id, or the first available one for -1 or an unknown id.
     *
     * @return false when there is none yet
     */
    private boolean loadExposition(long expositionId) {
        ExpositionProvider provider = new ExpositionProvider(mDatabaseManager.getDb(), mDesiredLanguage);
        ArrayList<Exposition> expositions = provider.selectAvailableExpositions();
        Exposition exposition = null;
        // There is no break, so with duplicate ids the last match wins.
        for (Exposition candidate : expositions) {
            if (candidate.getId() == expositionId) {
                exposition = candidate;
            }
        }
        // An id outside the available list is fetched directly and put first, so the spinner can
        // show it as selected.
        if (exposition == null && expositionId >= 0) {
            exposition = provider.select(expositionId);
            if (exposition != null) {
                expositions.add(0, exposition);
            }
        }
        // For -1, or an id the provider can't find, the first available exposition is used.
        if (exposition == null && !expositions.isEmpty()) {
            exposition = expositions.get(0);
        }

        // With mExposition null, openMenuItem and showMenuFragment return early until a sync
        // brings an exposition.
        if (exposition == null) {
            mExposition = null;
            mEmptyTextView.setVisibility(View.VISIBLE);
            mBottomNavigationView.setVisibility(View.GONE);
            return false;
        }
        mEmptyTextView.setVisibility(View.GONE);
        mExposition = exposition;
        mInterfaceSettings = exposition.getInterfaceSettings(this);
        setupSpinner(expositions);
        // No floating button is passed. MENU is checked; if getBottomItemIndex gives an index
        // outside the bar, the range check in setupBottomNavBar leaves nothing checked.
        setupBottomNavBar(mExposition, mDatabaseManager, mBottomNavigationView, null,
                mInterfaceSettings.getBottomItemIndex(MainMenuItemType.MENU), MainMenuItemType.MENU);
        // false: the menu appears at once, without the fade.
        showMenuFragment(false);
        showInstructionOnFirstRun();
        return true;
    }

    /**
     * The exposition spinner is the action bar's custom view; screens hide it to show their title.
     */
    private void setupSpinner(ArrayList<Exposition> expositions) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // Created once and reused on later loads, so reloading doesn't add a second custom view.
        if (mExpositionSpinner == null) {
            mExpositionSpinner = new Spinner(actionBar.getThemedContext());
            actionBar.setCustomView(mExpositionSpinner);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Cleared so the title text doesn't show beside the spinner.
        actionBar.setTitle(null);
        // The listener is detached while the adapter and selection are replaced, so those
        // programmatic changes can't reach ExpositionSelectedListener as a user's pick.
        mExpositionSpinner.setOnItemSelectedListener(null);
        mExpositionSpinner.setAdapter(new ExpositionSpinnerAdapter(this, expositions));
        for (int i = 0; i < expositions.size(); i++) {
            if (expositions.get(i).getId() == mExposition.getId()) {
                mExpositionSpinner.setSelection(i, false);
            }
        }
        mExpositionSpinner.setOnItemSelectedListener(new ExpositionSelectedListener(this, expositions));
    }

    /**
     * The instruction on the first run, else the ads.
     */
    private void showInstructionOnFirstRun() {
        boolean firstRun = AuxManager.getInstance(this).isFirstRun();
        // The tag check keeps a second dialog off the screen while one is shown.
        if ((firstRun || mShowAds)
                && getSupportFragmentManager().findFragmentByTag(INSTRUCTION_DIALOG_TAG) == null) {
            Bundle bundle = new Bundle();
            bundle.putLong(InstructionDialogFragment.EXTRA_EXPOSITION_ID, mExposition.getId());
            // On the first run the dialog shows the instruction; otherwise it is flagged as the
            // ad.
            bundle.putBoolean(InstructionDialogFragment.IS_AD_BUNDLE_KEY, !firstRun);
            InstructionDialogFragment.newInstance(bundle).show(getSupportFragmentManager(), INSTRUCTION_DIALOG_TAG);
        }
        // Cleared even when no dialog was shown, so later reloads from a sync or a promocode don't
        // bring the ads back.
        mShowAds = false;
    }

    /**
     * Extras of the bottom bar (menu_item_type), of push messages (click_action with
     * expo_program_id, news_id or mob_app_image) and of program reminders (expo_program_id).
     */
    private void handleIntentExtras(Intent intent) {
        String menuItemType = intent.getStringExtra(MENU_ITEM_TYPE_BUNDLE_KEY);
        String clickAction = intent.getStringExtra("click_action");
        // -1 stands for absent for both ids.
        long expoProgramId = intent.getLongExtra("expo_program_id", -1);
        long mobAppImageId = intent.getLongExtra("mob_app_image", -1);

        // Only the first matching branch runs, in this order. Example: click_action OPEN_NEWS
        // together with expo_program_id 12 opens program item 12, not the news.
        if (expoProgramId >= 0) {
            showFragment(ExpoProgramFragment.newInstance(mExposition.getId(), expoProgramId), false);
            // showFragment is called directly here rather than through openMenuItem, so the bar is
            // checked by hand.
            selectBottomMenuItem(MainMenuItemType.PROGRAM);
        } else if (intent.hasExtra("news_id") || "OPEN_NEWS".equalsIgnoreCase(clickAction)) {
            openMenuItem(MainMenuItemType.NEWS);
        } else if (mobAppImageId >= 0 || "OPEN_LAYOUT".equalsIgnoreCase(clickAction) || "OPEN_DRIVING_DIRECTIONS".equalsIgnoreCase(clickAction)) {
            // Only OPEN_DRIVING_DIRECTIONS starts on directions. A mob_app_image id alone, or
            // OPEN_LAYOUT, starts on the layout, and an absent image id is passed as -1.
            openMap(!"OPEN_DRIVING_DIRECTIONS".equalsIgnoreCase(clickAction), mobAppImageId);
        } else if ("OPEN_EXPO_PROGRAM".equalsIgnoreCase(clickAction)) {
            openMenuItem(MainMenuItemType.PROGRAM);
        } else if (MainMenuItemType.fromString(menuItemType) != null) {
            openMenuItem(MainMenuItemType.fromString(menuItemType));
        }
        // Handled once: a re-created activity must not open the screen again.
        intent.removeExtra(MENU_ITEM_TYPE_BUNDLE_KEY);
        intent.removeExtra("click_action");
        intent.removeExtra("expo_program_id");
        intent.removeExtra("news_id");
        intent.removeExtra("mob_app_image");
    }

    @Override
    protected void onBottomMenuItemSelected(MainMenuItemType type) {
        // The base class would start MainActivity again through an intent; here the item opens in
        // place.
        openMenuItem(type);
    }

    /**
     * Opens the screen or runs the action of a main menu or bottom bar item.
     */
    public void openMenuItem(MainMenuItemType type) {
        if (mExposition == null) {
            return;
        }
        long expositionId = mExposition.getId();
        // Runs for every type, including those that leave this screen; a type absent from the bar
        // changes nothing there.
        selectBottomMenuItem(type);
        switch (type) {
            case MENU:
                // true: the menu fades in.
                showMenuFragment(true);
                break;
            case EXHIBITORS:
                showFragment(ExhibitorsFragment.newInstance(expositionId), false);
                break;
            case ITEMS:
                showFragment(ItemsFragment.newInstance(expositionId), false);
                break;
            case PROGRAM:
                // -1 opens the program without a chosen item, unlike handleIntentExtras, which
                // passes a real id.
                showFragment(ExpoProgramFragment.newInstance(expositionId, -1), false);
                break;
            case SPEAKERS:
                showFragment(SpeakersFragment.newInstance(expositionId, -1, mInterfaceSettings), false);
                break;
            case EXPO_GALLERY:
                showFragment(ExpoGalleryFragment.newInstance(expositionId), false);
                break;
            case PAGECONTACTS:
                showFragment(OrgContactsFragment.newInstance(expositionId), false);
                break;
            case SALESREPS:
                showFragment(SalesRepsListFragment.newInstance(expositionId), false);
                break;
            case TICKET:
                showFragment(TicketFragment.newInstance(), false);
                break;
            case NEWS:
                startActivity(new Intent(this, NewsActivity.class).putExtra("expoId", expositionId));
                break;
            case SCHEME:
                openMap(true, -1);
                break;
            case DIRECTIONS:
                openMap(false, -1);
                break;
            case QRCODE:
                startActivity(new Intent(this, QrCodeActivity.class));
                break;
            case MEETINGS:
                MeetExtActivity.showAddMeetDialog(this, expositionId);
                break;
            case SURVEYS:
                startActivity(new Intent(this, SurveyActivity.class).putExtra(SurveyActivity.EXPOSITION_ID_BUNDLE_KEY, expositionId));
                break;
            case SUPPORT_CHAT:
                showSupportChats();
                break;
            case PROMOCODE:
                AddExpoMeetDialog.showPromocodeDialog(this, null, new Runnable() {
                    @Override
                    public void run() {
                        // After a promocode the exposition is reloaded, so the spinner list,
                        // settings and bottom bar pick up any change, and the menu is shown again.
                        loadExposition(mExposition.getId());
                    }
                }, null);
                break;
            case LANGUAGE:
                // Toggles between the two languages: "en" in any case goes to "ru", and anything
                // else, such as "ru" or "de", goes to "en".
                changeLanguage(new Locale("en".equalsIgnoreCase(mDesiredLanguage) ? "ru" : "en"), 0);
                // recreate() rebuilds the screen in the new locale; savedInstanceState is then
                // non-null, so no ads are shown.
                recreate();
                break;
            case LOGOUT:
                logout(this);
                break;
        }
    }

    private void openMap(boolean showLayoutFirst, long mobAppImageId) {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra(MapActivity.EXPOSITION_ID_BUNDLE_KEY, mExposition.getId());
        intent.putExtra(MapActivity.SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, showLayoutFirst);
        intent.putExtra(MapActivity.MOB_APP_IMAGE_ID_BUNDLE_KEY, mobAppImageId);
        startActivity(intent);
    }

    /**
     * The exposition's visitor chat links: one opens at once, several are offered in a list.
     */
    private void showSupportChats() {
        // The value is parsed as a JSON object first; on any exception it goes to the string
        // overload instead.
        String chats = mExposition.getChatVisitor();
        if (TextUtils.isEmpty(chats)) {
            return;
        }
        ArrayList<SupportChat> supportChats;
        try {
            supportChats = SupportChat.getSupportChats(new JSONObject(chats));
        } catch (Exception e) {
            supportChats = SupportChat.getSupportChats(chats);
        }
        final ArrayList<SupportChat> links = supportChats;
        // One link opens at once; any other count, zero included, goes to a list dialog.
        if (links.size() == 1) {
            openLink(links.get(0).getLink());
            return;
        }
        String[] titles = new String[links.size()];
        for (int i = 0; i < titles.length; i++) {
            // Each entry reads as the chat type's name, a colon and the link.
            titles[i] = links.get(i).getType().name() + ": " + links.get(i).getLink();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_menu_item_support_chat)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openLink(links.get(i).getLink());
                    }
                })
                .show();
    }

    private void openLink(String link) {
        // When no app can handle the link, startActivity throws ActivityNotFoundException; here it
        // is only logged.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (!addToBackStack) {
            // A screen from the menu or the bottom bar drops the details stacked on the last one
            getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Setting alpha to 0 before the replace and animating it to 1 over 300 ms gives the
        // fade-in; showMenuFragment cancels it when no fade is wanted.
        mFragmentContainerFrameLayout.setAlpha(0);
        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, fragment, addToBackStack);
        mFragmentContainerFrameLayout.animate().alpha(1).setDuration(300);
        // ItemsFragment leaves the search to its host; the other searchable screens show it themselves
        setSearchVisibility(fragment instanceof ItemsFragment);
        // Null until onCreateOptionsMenu has run; that method reads the current fragment itself.
        if (mMessagesMenuItem != null) {
            mMessagesMenuItem.setVisible(fragment instanceof OrgContactsFragment);
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
    }

    /**
     * Shows the main menu, from a clean back stack.
     *
     * @param animate fades the menu in
     */
    public void showMenuFragment(boolean animate) {
        if (mExposition == null) {
            return;
        }
        getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(ExpositionFragment.newInstance(mExposition.getId()), false);
        // showFragment always starts the fade, so without animation it is cancelled and alpha is
        // set back to 1.
        if (!animate) {
            mFragmentContainerFrameLayout.animate().cancel();
            mFragmentContainerFrameLayout.setAlpha(1);
        }
    }

    public void showSpeakerDetailsFragment(int speakerId) {
        // Only when the list is what is shown; the id is stored, widened to long, in that
        // fragment's own arguments.
        if (getCurrentFragment() instanceof SpeakersFragment) {
            // back shows the list at this speaker
            getCurrentFragment().getArguments().putLong(SpeakersFragment.START_VISITOR_ID_POSITION, speakerId);
        }
        // true: added to the back stack, so Back leaves the details for the list.
        showFragment(SpeakerDetailsFragment.newInstance(mExposition.getId(), speakerId), true);
    }

    /**
     * Appointments of the current user with a sales rep (staff).
     *
     * @param id       the rep's visitor id
     * @param userId   the rep's user id, the staff of the appointments
     * @param name     the name shown for the rep
     */
    public void showMatchMakingListFragment(long id, long userId, String name, boolean flag) {
        // The current user's id goes in alongside the rep's user id, name and flag.
        showFragment(MatchMakingListFragment.newInstance(mExposition.getId(), getCurrentUserId(), userId, name, flag), true);
    }

    /**
     * Refreshes the exposition (its menu settings may have changed) and the screen shown.
     */
    private void onSyncCompleted() {
        // The first exposition to arrive by sync goes through the same steps as in onCreate, with
        // the extras still on the current intent.
        if (mExposition == null) {
            if (loadExposition(getIntent().getLongExtra("exposition_id", -1))) {
                handleIntentExtras(getIntent());
            }
            return;
        }
        ExpositionProvider provider = new ExpositionProvider(mDatabaseManager.getDb(), mDesiredLanguage);
        // Reread by id to get changed settings; if it has vanished, the old object stays.
        Exposition exposition = provider.select(mExposition.getId());
        if (exposition != null) {
            mExposition = exposition;
            mInterfaceSettings = exposition.getInterfaceSettings(this);
            // Only the spinner is rebuilt here; the bottom bar keeps its items.
            setupSpinner(provider.selectAvailableExpositions());
        }

        // Only these fragment types reload their data; any other screen is left as it is.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ExpositionFragment) {
            ((ExpositionFragment) fragment).onSyncCompleted();
        } else if (fragment instanceof ItemsFragment) {
            ((ItemsFragment) fragment).onSyncCompleted();
        } else if (fragment instanceof SpeakersFragment) {
            ((SpeakersFragment) fragment).onSyncCompleted();
        } else if (fragment instanceof SalesRepsListFragment) {
            ((SalesRepsListFragment) fragment).onSyncCompleted();
        } else if (fragment instanceof OrgContactsFragment) {
            ((OrgContactsFragment) fragment).onSyncCompleted();
        } else if (fragment instanceof ExhibitorsFragment) {
            ((ExhibitorsFragment) fragment).onSyncCompleted();
        } else if (fragment instanceof ExpoProgramFragment) {
            ((ExpoProgramFragment) fragment).onSyncCompleted();
        }
    }

    /**
     * Passes the search text on to the screen shown.
     */
    private void onActionSearch(String query) {
        // Four screen types take the query; on any other screen it is dropped.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ItemsFragment) {
            ((ItemsFragment) fragment).onActionSearch(query);
        } else if (fragment instanceof SpeakersFragment) {
            ((SpeakersFragment) fragment).onActionSearch(query);
        } else if (fragment instanceof SalesRepsListFragment) {
            ((SalesRepsListFragment) fragment).onActionSearch(query);
        } else if (fragment instanceof ExhibitorsFragment) {
            ((ExhibitorsFragment) fragment).onActionSearch(query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mSearchMenuItem = menu.add(Menu.NONE, SEARCH_MENU_ITEM_ID, Menu.NONE, android.R.string.search_go);
        mSearchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        // COLLAPSE_ACTION_VIEW lets the item expand into the SearchView set below.
        mSearchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onActionSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters, not only a submit.
                onActionSearch(newText);
                return true;
            }
        });
        mSearchMenuItem.setActionView(searchView);
        // Applies the visibility stored by setSearchVisibility before the menu existed.
        mSearchMenuItem.setVisible(mSearchVisibility);
        mMessagesMenuItem = menu.add(Menu.NONE, MESSAGES_MENU_ITEM_ID, Menu.NONE, R.string.chat_msg_list_title)
                .setVisible(getCurrentFragment() instanceof OrgContactsFragment);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The messages item acts only while the contacts screen is shown.
        if (item.getItemId() == MESSAGES_MENU_ITEM_ID && getCurrentFragment() instanceof OrgContactsFragment) {
            ((OrgContactsFragment) getCurrentFragment()).showNotifications();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With no stacked details on a screen other than the menu, Back returns to the menu. On
        // the menu, or with details stacked, the default behaviour pops the stack or closes the
        // screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && mExposition != null && !(getCurrentFragment() instanceof ExpositionFragment)) {
            showMenuFragment(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        ContextCompat.registerReceiver(this, mSyncBroadcastReceiver, new IntentFilter(ServiceExpodatApi.BROADCAST_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The first resume is skipped; setSyncOnResume can switch the next one off too.
        if (mSyncOnResume) {
            Intent intent = new Intent(this, ServiceExpodatApi.class);
            intent.putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.SYNC_DATA);
            startService(intent);
        }
        // Set after the check, so each later resume asks the service for a sync.
        mSyncOnResume = true;
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is registered only while
        // resumed.
        unregisterReceiver(mSyncBroadcastReceiver);
        super.onPause();
    }

    // -----------------------------------------------------------------------------
    // ExpositionFragment.MainFragmentInterface implementation
    // -----------------------------------------------------------------------------

    @Override
    public String getUserGUID() {
        return mUserProfile.getUserGuid();
    }

    @Override
    public long getCurrentUserId() {
        return mUserProfile.getId();
    }

    @Override
    public String getCurrentUsername() {
        return mUserProfile.getFullName();
    }

    @Override
    public InterfaceSettings getInterfaceSettings() {
        return mInterfaceSettings;
    }

    @Override
    public boolean isDemoMode() {
        return mUserProfile.isDemoMode(mExposition);
    }

    @Override
    public ArrayList<Directory> getVisitorCategories() {
        // This screen has no visitor categories to offer.
        return null;
    }

    @Override
    public String getVisitorSearchString() {
        return mVisitorSearchString;
    }

    @Override
    public void setVisitorSearchString(String searchString) {
        mVisitorSearchString = searchString;
    }

    @Override
    public void selectBottomMenuItem(MainMenuItemType bottomMenuItemType) {
        // -1 when the settings are missing or the type isn't in the bar.
        int index = mInterfaceSettings != null ? mInterfaceSettings.getBottomItemIndex(bottomMenuItemType) : -1;
        // Checked against the real menu size, since the bar holds at most getMaxItemCount items.
        if (index >= 0 && index < mBottomNavigationView.getMenu().size()) {
            mBottomNavigationView.getMenu().getItem(index).setChecked(true);
        }
    }

    @Override
    public void setSyncOnResume(boolean syncOnResume) {
        mSyncOnResume = syncOnResume;
    }

    @Override
    public void setSearchVisibility(boolean isVisibility) {
        mSearchVisibility = isVisibility;
        // Null before onCreateOptionsMenu, which then applies the stored value.
        if (mSearchMenuItem != null) {
            mSearchMenuItem.setVisible(isVisibility);
        }
    }
}
