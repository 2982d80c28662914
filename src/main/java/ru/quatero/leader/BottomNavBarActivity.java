package ru.quatero.leader;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;

import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * A screen of one exposition with the bottom bar that the exposition's interface settings
 * describe. A tap on the bar leads back to MainActivity, which opens the chosen item.
 */
public abstract class BottomNavBarActivity extends LocalizedActivity {
    /**
     * MainActivity extra: the name of the MainMenuItemType to open.
     */
    public static final String MENU_ITEM_TYPE_BUNDLE_KEY = "menu_item_type";

    protected Exposition mExposition;
    protected BottomNavigationView mBottomNavigationView;
    protected ArrayList<MainMenuItemType> mBottomItems = new ArrayList<>();

    /**
     * Keeps the exposition and fills the bar with its bottom items, selectedIndex checked. The
     * menu item id of each entry is its index in the bar.
     */
    public void setupBottomNavBar(Exposition exposition, DatabaseManager dbManager, BottomNavigationView navView,
                                  FloatingActionButton fab, int selectedIndex, MainMenuItemType selectedType) {
        mExposition = exposition;
        mBottomNavigationView = navView;
        if (navView == null || exposition == null) {
            return;
        }

        InterfaceSettings settings = exposition.getInterfaceSettings(this);
        InterfaceLanguage language = InterfaceLanguage.initFromContext(this);
        mBottomItems = settings.getBottomItems();

        Menu menu = navView.getMenu();
        menu.clear();
        for (int i = 0; i < mBottomItems.size() && i < navView.getMaxItemCount(); i++) {
            MainMenuItemType type = mBottomItems.get(i);
            menu.add(Menu.NONE, i, i, settings.getInterfaceStrings().get(type).get(language, this))
                    .setIcon(R.drawable.ic_main_menu_item);
        }
        navView.setVisibility(menu.size() > 1 ? View.VISIBLE : View.GONE);
        if (selectedIndex >= 0 && selectedIndex < menu.size()) {
            menu.getItem(selectedIndex).setChecked(true);
        }

        navView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                onBottomMenuItemSelected(mBottomItems.get(item.getItemId()));
                return true;
            }
        });
        // The checked item is also the way back to it, e.g. MENU from the map.
        navView.setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                onBottomMenuItemSelected(mBottomItems.get(item.getItemId()));
            }
        });
    }

    /**
     * Returns to the exposition's MainActivity, which opens the item.
     */
    protected void onBottomMenuItemSelected(MainMenuItemType type) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("exposition_id", mExposition.getId());
        intent.putExtra(MENU_ITEM_TYPE_BUNDLE_KEY, type.name());
        startActivity(intent);
        finish();
    }
}
