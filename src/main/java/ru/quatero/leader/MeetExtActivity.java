package ru.quatero.leader;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * The meetings screen. Its static helpers show a fragment in a container and fade a closing
 * activity out for the other screens.
 */
public class MeetExtActivity extends LocalizedActivity {

    /**
     * Puts the fragment into the container. A fragment that is already shown stays as it is.
     */
    public static void replaceFragment(FragmentManager fragmentManager, ViewGroup container, Fragment fragment, boolean addToBackStack) {
        if (fragment.isAdded() || container == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(container.getId(), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Call right after finish().
     */
    public static void setFadeOutAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_ext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.main_menu_item_meetings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        setFadeOutAnimation(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
