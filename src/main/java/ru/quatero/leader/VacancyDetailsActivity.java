/*
 * Loads one program item and one exposition from the current user's database by the ids passed in
 * the intent, and closes at once if either is not found. It then fills the title, name, company
 * and description views from the item. A checkbox shows the item's favourite state for that
 * exposition. Each toggle updates the item in memory and the favourites table, then starts the
 * sync service to upload the change.
 */
package ru.quatero.leader;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ru.quatero.leader.providers.Company;
import ru.quatero.leader.providers.CompanyProvider;
import ru.quatero.leader.providers.ExpoProgramItem;
import ru.quatero.leader.providers.ExpoProgramItemProvider;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.FavProgr;
import ru.quatero.leader.providers.FavProgramProvider;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * One vacancy (a program item of type 3) of a company: its text and its favourite toggle. The
 * result is RESULT_OK once the favourite has changed, so the caller reloads its list.
 */
public class VacancyDetailsActivity extends LocalizedActivity {
    private static final String LOG_TAG = "VacancyDetailsActivity";

    /**
     * Intent extra key for the program item's id, read as a long; a missing extra reads as -1.
     */
    public static final String EXPO_PROGRAM_ITEM_ID_BUNDLE_KEY = "expo_program_item_id";
    /**
     * Intent extra key for the exposition whose favourites the checkbox changes, read as a long
     * with -1 when absent.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "exposition_id";

    private DatabaseManager mDatabaseManager;
    /**
     * Loaded in onCreate and kept for the listener, which changes its favourite state so the
     * in-memory object follows the checkbox.
     */
    private ExpoProgramItem mExpoProgramItem;
    private Exposition mExposition;
    private CheckBox mFavoriteCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacancy_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The database is opened for the profile's user guid, and every provider below reads from
        // it.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        // When select finds no row for the id, such as the -1 default, and returns null, the check
        // below ends the activity.
        mExpoProgramItem = new ExpoProgramItemProvider(mDatabaseManager.getDb(), mDesiredLanguage)
                .select(getIntent().getLongExtra(EXPO_PROGRAM_ITEM_ID_BUNDLE_KEY, -1));
        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), mDesiredLanguage)
                .select(getIntent().getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1));
        // The rest of onCreate and the listener need both objects. Without either, the screen
        // finishes instead of showing empty views, and return stops the setup after finish().
        if (mExpoProgramItem == null || mExposition == null) {
            finish();
            return;
        }

        // The name may contain HTML markup, so it goes through Html.fromHtml for both the toolbar
        // title and the name view. A null name is replaced with "" first.
        String name = mExpoProgramItem.getNameLocalized() == null ? "" : mExpoProgramItem.getNameLocalized();
        getSupportActionBar().setTitle(Html.fromHtml(name));
        ((TextView) findViewById(R.id.nameTextView)).setText(Html.fromHtml(name));

        // The company is looked up by the item's company id. When none is found, its view is
        // hidden rather than left blank.
        Company company = new CompanyProvider(mDatabaseManager.getDb(), mDesiredLanguage).select(mExpoProgramItem.getCompanyId());
        TextView companyTextView = findViewById(R.id.companyNameTextView);
        companyTextView.setText(company == null ? "" : Html.fromHtml(company.getNameLocalized()));
        companyTextView.setVisibility(company == null ? View.GONE : View.VISIBLE);

        // Html.fromHtml treats plain newlines as spaces, so each \n becomes <br/> first. A null or
        // empty description shows as empty text.
        String description = mExpoProgramItem.getDescriptionLocalized();
        ((TextView) findViewById(R.id.descriptionTextView)).setText(TextUtils.isEmpty(description) ? ""
                : Html.fromHtml(description.replace("\n", "<br/>")));

        mFavoriteCheckBox = findViewById(R.id.favoriteCheckBox);
        // The stored state is set before the listener is attached, so showing it does not trigger
        // a database write or a sync.
        mFavoriteCheckBox.setChecked(mExpoProgramItem.isFavorite(mExposition.getId()));
        mFavoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In demo mode only checking is refused. The setChecked(false) call fires this
                // listener again with isChecked false, so that second call runs the ordinary
                // uncheck path below: delete, upload and RESULT_OK.
                if (isChecked && mUserProfile.isDemoMode(mExposition)) {
                    showNotAuthorizedAlert();
                    mFavoriteCheckBox.setChecked(false);
                    return;
                }
                // The item is updated first, then the table. A checked box stores a FavProgr row
                // for this exposition and item through replace, and an unchecked box deletes that
                // row.
                mExpoProgramItem.setFavorite(mExposition.getId(), isChecked);
                FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(), mDesiredLanguage);
                if (isChecked) {
                    favProgramProvider.replace(new FavProgr(mExposition.getId(), mExpoProgramItem.getId()));
                } else {
                    favProgramProvider.deleteByExpoProgramId(mExposition.getId(), mExpoProgramItem.getId());
                }
                // The ONLY_UPLOAD_NEW_DATA command sends the changed favourites to the server.
                // startService can throw, for example IllegalStateException when the app may not
                // start background services, and the failure is only printed, so the local change
                // stays.
                try {
                    Intent intent = new Intent(VacancyDetailsActivity.this, ServiceExpodatApi.class);
                    intent.putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA);
                    startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set after every toggle, on or off. Once set, the result stays RESULT_OK even if
                // the user toggles back to the starting state.
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen rather than navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
