/*
 * Screen that shows the map fragment for one exposition. onCreate reads the exposition id, the
 * layout-first flag and the exhibitor and image ids from the intent extras, with -1 as the
 * default. It closes early when the id is negative or the exposition is not in the user's
 * database. Otherwise it sets the toolbar title and the bottom bar with MENU selected. The map
 * fragment is created once and shown again on every onResume through
 * MeetExtActivity.replaceFragment.
 */
package ru.quatero.leader;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.quatero.leader.fragments.ExpositionMapFragment;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.utils.DatabaseManager;

public class MapActivity extends BottomNavBarActivity {

    /**
     * Keys of the intent extras that onCreate reads; callers must use the same keys.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY = "showLayoutFirst";
    public static final String EXHIBITOR_ID_BUNDLE_KEY = "exhibitorId";
    public static final String MOB_APP_IMAGE_ID_BUNDLE_KEY = "mobAppImageId";

    private Long mExpositionId;
    private boolean mShowLayoutMapFirst;
    private Long mExhibitorId;
    private Long mMobAppImageId;

    private FrameLayout mFragmentContainerFrameLayout;

    ExpositionMapFragment mExpositionMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Tapping anywhere on the toolbar acts like the back button.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        final Intent intent = getIntent();
        if (intent != null) {
            // Missing extras become -1 here. Only a negative exposition id stops the screen; the
            // exhibitor and image ids go on to the fragment unchanged.
            mExpositionId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
            mShowLayoutMapFirst = intent.getBooleanExtra(SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, false);
            mExhibitorId = intent.getLongExtra(EXHIBITOR_ID_BUNDLE_KEY, -1);
            mMobAppImageId = intent.getLongExtra(MOB_APP_IMAGE_ID_BUNDLE_KEY, -1);
        }

        // Calling finish in onCreate skips onResume, so showFragment never runs with an invalid
        // id.
        if (mExpositionId < 0) {
            finish();
            return;
        }


        // The database is opened per user GUID, from the profile that LocalizedActivity.onCreate
        // loaded during super.onCreate.
        DatabaseManager dbManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        Exposition meetup = new ExpositionProvider(dbManager.getDb(), mDesiredLanguage).select(mExpositionId);
        if( meetup == null ){
            finish();
            return;
        }
        InterfaceSettings interfaceSettings = meetup.getInterfaceSettings(this);
        InterfaceLanguage currentInterfaceLanguage = InterfaceLanguage.initFromContext(this);
        if(actionBar != null){
            // With the layout-first flag the title is the SCHEME menu string, otherwise the
            // DIRECTIONS string. Each falls back to a resource string when the exposition has no
            // interface settings.
            if(mShowLayoutMapFirst){
                String title = interfaceSettings != null ? interfaceSettings.getInterfaceStrings().get(MainMenuItemType.SCHEME).get(currentInterfaceLanguage, this) : getResources().getString(R.string.main_menu_item_layout);
                actionBar.setTitle(title);
            }else {
                String title = interfaceSettings != null ? interfaceSettings.getInterfaceStrings().get(MainMenuItemType.DIRECTIONS).get(currentInterfaceLanguage, this) : getResources().getString(R.string.main_menu_item_driving_directions);
                actionBar.setTitle(title);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        // Принудительно выбираем пункт меню MENU
        int selectedBottomItemIndex = meetup.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.MENU);
        // The MENU item is passed as the selected bottom-bar entry, since the map has no bottom
        // item of its own.
        setupBottomNavBar(meetup, dbManager, bottomNavigationView, floatingActionButton, selectedBottomItemIndex, MainMenuItemType.MENU);

        // Контейнер фрагмента с картой
        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
    }

    private void showFragment(){
        // The fragment is built once with the extras and reused, so each resume shows the same
        // instance again.
        if(mExpositionMapFragment == null){
            mExpositionMapFragment = ExpositionMapFragment.newInstance(mExpositionId, mShowLayoutMapFirst, mExhibitorId, mMobAppImageId);
        }
        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, mExpositionMapFragment, false);
    }

    @Override
    public void finish() {
        super.finish();

        // The fade-out transition is set after super.finish, so it applies to this closing.
        MeetExtActivity.setFadeOutAnimation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Показываем фрагмент
        showFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the screen. Returning true for every item means all menu items are
            // reported as handled.
            finish();
        }
        return true;
    }
}
