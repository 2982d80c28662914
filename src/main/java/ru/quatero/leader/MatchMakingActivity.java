/*
 * Hosts the matchmaking list for one exposition, under a toolbar and a bottom navigation bar with
 * MENU selected. onCreate reads the exposition, visitor and staff ids and the staff name from the
 * intent and closes when the id is negative or the exposition is not found. It then puts a
 * MatchMakingListFragment in the container and fades the container in. As the fragment host, it
 * gives user and exposition data to the fragment, and its search, category and menu callbacks do
 * nothing.
 */
package ru.quatero.leader;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ru.quatero.leader.fragments.ExpositionFragment;
import ru.quatero.leader.fragments.MatchMakingListFragment;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.Directory;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.utils.DatabaseManager;

public class MatchMakingActivity extends BottomNavBarActivity implements ExpositionFragment.MainFragmentInterface {

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private Long mExpositionId;

    private FrameLayout mFragmentContainerFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_matchmaking_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar();

        // These defaults reach the fragment unchanged when the extras are missing: -1 for the ids
        // and null for the name.
        long visitorId = -1;
        long staffId = -1;
        String staffName = null;
        final Intent intent = getIntent();
        if (intent != null) {
            mExpositionId = intent.getLongExtra("expositionId", -1);
            visitorId = intent.getLongExtra("visitorId", -1);
            staffId = intent.getLongExtra("staffId", -1);
            staffName = intent.getStringExtra("staffName");
        }

        // A negative exposition id closes the screen before any database work.
        if (mExpositionId < 0) {
            finish();
            return;
        }


        // The database is opened per user GUID, and the exposition is read in the language
        // LocalizedActivity resolved.
        DatabaseManager dbManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        Exposition meetup = new ExpositionProvider(dbManager.getDb(), mDesiredLanguage).select(mExpositionId);
        if (meetup == null) {
            finish();
            return;
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);

        setupBottomNavBar(meetup, dbManager, bottomNavigationView, floatingActionButton, meetup.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.MENU), MainMenuItemType.MENU);

        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
        // The list fragment is placed directly in onCreate, unlike MapActivity, which waits for
        // onResume.
        MeetExtActivity.replaceFragment(getSupportFragmentManager(),
                mFragmentContainerFrameLayout,
                MatchMakingListFragment.newInstance(mExpositionId, visitorId, staffId, staffName, false),
                false);
        // The container's alpha is animated to 1 over 300 ms.
        mFragmentContainerFrameLayout.animate().alpha(1).setDuration(300);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    // -----------------------------------------------------------------------------
    // ExpositionFragment.MainFragmentInterface implementation
    // -----------------------------------------------------------------------------

    @Override
    public String getUserGUID() {
        // Without a profile the screen closes, and callers get an empty GUID, -1 as the user id,
        // or an empty name.
        if(mUserProfile == null){
            finish();
            return "";
        }
        return mUserProfile.getUserGuid();
    }

    @Override
    public long getCurrentUserId() {
        if(mUserProfile == null){
            finish();
            return -1;
        }
        return mUserProfile.getId();
    }

    @Override
    public String getCurrentUsername() {
        if (mUserProfile == null) {
            finish();
            return "";
        }
        return mUserProfile.getFullName();
    }

    @Override
    public InterfaceSettings getInterfaceSettings() {
        // Uses the inherited mExposition, not the exposition loaded locally in onCreate.
        return mExposition.getInterfaceSettings(this);
    }

    @Override
    public boolean isDemoMode() {
        // Demo mode depends on both the profile and the current exposition.
        return mUserProfile.isDemoMode(mExposition);
    }

    @Override
    public ArrayList<Directory> getVisitorCategories() {
        // The search and category callbacks have no backing state: getters return null and the
        // setters and the remaining callbacks do nothing.
        return null;
    }

    @Override
    public String getVisitorSearchString() {
        return null;
    }

    @Override
    public void setVisitorSearchString(String searchString) { }

    @Override
    public void selectBottomMenuItem(MainMenuItemType bottomMenuItemType) { }

    @Override
    public void setSyncOnResume(boolean syncOnResume) { }

    @Override
    public void setSearchVisibility(boolean isVisibility) { }
}
