/*
 * Shows one exhibitor company's details for an exposition. It reads the company, exposition and
 * exhibitor rows from the local database using the ids in the launching Intent. It then fills text
 * fields, logo, links, staff list, gallery, rubric chips and vacancies. onCreate must resolve
 * mCompany, mExposition and mExhibitor before loadData runs, because every setup helper reads
 * them. Favouriting the company or a vacancy writes through the providers and then asks the API
 * service to upload data. The company favourite toggle also reports back to the caller through
 * setResult.
 */
package ru.quatero.leader;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import ru.quatero.leader.fragments.CompanyPersonsAdapter;
import ru.quatero.leader.fragments.ExpoProgramItemAdapter;
import ru.quatero.leader.fragments.ExpoProgramItemViewHolder;
import ru.quatero.leader.fragments.SpeakerDetailsFragment;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.CodeUserProfile;
import ru.quatero.leader.providers.CompGalleryProvider;
import ru.quatero.leader.providers.Company;
import ru.quatero.leader.providers.CompanyPerson;
import ru.quatero.leader.providers.CompanyProvider;
import ru.quatero.leader.providers.Directory;
import ru.quatero.leader.providers.DirectoryProvider;
import ru.quatero.leader.providers.Exhibitor;
import ru.quatero.leader.providers.ExhibitorProvider;
import ru.quatero.leader.providers.ExpoProgramItem;
import ru.quatero.leader.providers.ExpoProgramItemProvider;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.FavComp;
import ru.quatero.leader.providers.FavCompProvider;
import ru.quatero.leader.providers.FavProgr;
import ru.quatero.leader.providers.FavProgramProvider;
import ru.quatero.leader.providers.Gallery;
import ru.quatero.leader.providers.RubricatorProvider;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.ui.GradientImageButton;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * mUserProfile, mExposition, setupBottomNavBar and showNotAuthorizedAlert are used here but not
 * declared, so they come from the bottom-navigation base activity this class extends.
 */
public class CompanyDetailsActivity extends BottomNavBarActivity {

    private static final String LOG_TAG = "CompanyDetailsDialog";

    /**
     * Intent extra keys read in onCreate and written back into the result Intent; callers must use
     * the same strings to pass ids in and to read the result out.
     */
    public static final String EXPOSITION_ID_JSON_KEY = "exposition_id";
    public static final String COMPANY_ID_JSON_KEY = "company_id";
    public static final String COMPANY_POSITION_JSON_KEY = "company_position";
    /**
     * Written only into the result Intent, holding the favourite state read back from mCompany
     * after a toggle.
     */
    public static final String IS_FAVORITE_STATE = "is_favorite";
    public static final String HIDE_BOTTOM_BAR = "hide_bottom_bar";
    public static final String SPACE_NUMBER_BUNDLE_KEY = "space_number";
    /**
     * Result code set each time the favourite checkbox changes. The result Intent carries the
     * company id, the new favourite state and the list position, so the caller can update just
     * that row.
     */
    public  static final int COMPANY_CHANGED_RESULT_CODE = 901;

    private Company mCompany;
    private Exhibitor mExhibitor;
    private CodeUserProfile mCodeUserProfile;
    private Button mShowOnMapButton;
    private Button mMatchmakingButton;
    private RecyclerView mPersonsRecyclerView;
    private View mShowOnMapContainer;
    private View mPresContainer;
    private View mVideoContainer;
    private View mWebsiteContainer;
    private View mEmailContainer;

    private TextView mShowOnMapTextView;
    private TextView mWebsiteTextView;
    private TextView mEmailTextView;
    private TextView mContactsTextView;
    private TextView mPresTextView;
    private TextView mVideoTextView;
    private LinearLayout mRubricatorsLinearLayout;
    private TextView mVacanyListTextView;
    private RecyclerView mVacanciesRecyclerView;
    private RecyclerView mCompGalleryRecyclerView;

    private ExpoProgramItemAdapter mExpoProgramItemAdapter;

    private Button mMoreButton;
    private ProgressBar mProgressBar;
    private TextView mSpaceNumberTextView;
    private TextView mCompanyNameTextView;
    private TextView mCompanyDescriptionTextView;
    private ImageView mLogoImageView;
    /**
     * Set to -1 until onCreate reads the Intent extras, whose own defaults are also -1 when an
     * extra is missing.
     */
    private long mExpositionId = -1;
    private long mCompanyId = -1;
    private int mCompanyPosition;
    private CheckBox mFavoriteCheckBox;
    private String mSpaceNumber;
    /**
     * Remembered when the user asks to add a staff member to contacts, so the add can be finished
     * in onRequestPermissionsResult after the permission dialog returns.
     */
    private CompanyPerson mLastClickedCompanyPerson;
    private DatabaseManager mDatabaseManager;
    private CompanyProvider mCompanyProvider;

    /**
     * Opens the vacancy details screen. On RESULT_OK the vacancy list is rebuilt from the
     * database, so favourite changes made there show here. The launcher is registered in a field
     * initializer, which puts registration before the activity starts, as the Activity Result API
     * requires.
     */
    ActivityResultLauncher<Intent> vacancyResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        setupVacancies();
                    }
                }
            });

    /**
     * Reads the extras and loads company and exposition, finishing at once if either is missing.
     * Only after that are views bound, filled by loadData, and the favourite, bottom bar and
     * floating button wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_details);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        // Tapping the toolbar body acts as Back, while the navigation icon set below calls finish
        // directly.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getSupportActionBar is non-null here because setSupportActionBar was called just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Lets vector drawables referenced from resources load on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        mCompanyId = 0L;

        // Missing extras fall back to -1 for ids and position and to null for the space number.
        if (this.getIntent() != null) {
            mCompanyId = this.getIntent().getLongExtra(COMPANY_ID_JSON_KEY, -1L);
            mCompanyPosition = this.getIntent().getIntExtra(COMPANY_POSITION_JSON_KEY, -1);
            mExpositionId = this.getIntent().getLongExtra(EXPOSITION_ID_JSON_KEY, -1L);
            mSpaceNumber = this.getIntent().getStringExtra(SPACE_NUMBER_BUNDLE_KEY);
        }

        // The database manager is obtained for the current user's GUID; every provider in this
        // class is built on its database handle.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        // Hidden from the start; nothing in this class makes it visible again.
        mMatchmakingButton = this.findViewById(R.id.matchmakingButton);
        mMatchmakingButton.setVisibility(View.GONE);

        String desiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();
        // Each provider is created with the desired language fetched from AuxManager.
        mCompanyProvider = new CompanyProvider(mDatabaseManager.getDb(), desiredLanguage);
        mCompany = mCompanyProvider.select(mCompanyId);

        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), desiredLanguage).select(mExpositionId);

        // Titles, favourites and the bottom bar all need both rows, so the screen closes if either
        // is absent. The return stops onCreate before any view is bound.
        if (mCompany == null || mExposition == null) {
            finish();
            return;
        }

        // Links the company to this exposition; loadData reads its scheme position, and
        // setupRubricators and showMap read its ids.
        mExhibitor = new ExhibitorProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(this).getDesiredLanguage())
                .select(mExpositionId, mCompanyId);

        mWebsiteContainer = this.findViewById(R.id.websiteContainer);
        mEmailContainer = this.findViewById(R.id.emailContainer);
        mShowOnMapContainer = this.findViewById(R.id.showOnMapContainer);
        mPresContainer = this.findViewById(R.id.presContainer);
        mVideoContainer = this.findViewById(R.id.videoContainer);

        mPresTextView = this.findViewById(R.id.presTextView);
        mVideoTextView = this.findViewById(R.id.videoTextView);
        mSpaceNumberTextView = this.findViewById(R.id.spaceNumberTextView);
        mCompanyNameTextView = this.findViewById(R.id.companyNameTextView);
        mCompanyDescriptionTextView = this.findViewById(R.id.companyDescriptionTextView);
        mLogoImageView = this.findViewById(R.id.logoImageView);
        mMoreButton = this.findViewById(R.id.moreButton);
        mShowOnMapTextView = this.findViewById(R.id.showOnMapTextView);
        mWebsiteTextView = this.findViewById(R.id.websiteTextView);
        mEmailTextView = this.findViewById(R.id.emailTextView);
        mContactsTextView = this.findViewById(R.id.contactsTextView);
        mProgressBar = this.findViewById(R.id.progressBar);
        mPersonsRecyclerView = this.findViewById(R.id.personsRecyclerView);
        mShowOnMapButton = this.findViewById(R.id.showOnMapButton);
        mRubricatorsLinearLayout = this.findViewById(R.id.rubricatorsLinearLayout);
        mCompGalleryRecyclerView = this.findViewById(R.id.compGalleryRecyclerView);

        mVacanyListTextView = this.findViewById(R.id.vacancyListTextView);
        mVacanciesRecyclerView = this.findViewById(R.id.vacanciesRecyclerView);

        // The name may contain HTML. The action bar gets the raw string, then the toolbar title is
        // set from the parsed HTML, which replaces it with rendered markup.
        getSupportActionBar().setTitle(mCompany.getNameLocalized());
        toolbar.setTitle(Html.fromHtml(mCompany.getNameLocalized()));

        // Needs every view field bound above. The favourite checkbox is bound only after this
        // call, so loadData and its helpers must not touch it while they run.
        loadData();

        mFavoriteCheckBox = this.findViewById(R.id.checkBox);

        // The initial state is applied before the listener is attached, so loading the stored
        // value does not run the toggle logic.
        mFavoriteCheckBox.setChecked(mCompany.isFavorite(mExpositionId));

        mFavoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Demo mode blocks only checking. Resetting the box fires this listener again with
                // isChecked false, which passes this guard and runs the removal branch below.
                if (isChecked && mUserProfile.isDemoMode(mExposition)) {
                    showNotAuthorizedAlert();
                    mFavoriteCheckBox.setChecked(false);
                    return;
                }

                // Flips the favourite state held on the company object; the database row is then
                // added or removed to match isChecked.
                mCompany.toggleFavorite(mExpositionId);

                FavCompProvider favCompProvider = new FavCompProvider(mDatabaseManager.getDb(),
                        AuxManager.getInstance(CompanyDetailsActivity.this).getDesiredLanguage());

                if (isChecked) {
                    favCompProvider.replace(new FavComp(mExpositionId, mCompany.getId()));
                } else {
                    favCompProvider.deleteByCompanyId(mExpositionId, mCompany.getId());
                }

                // Asks the API service to upload data. If starting it fails, the error is printed
                // and ignored, and the local change stays.
                try {
                    //Send list to webservice
                    Intent intentExpodatApi = new Intent(CompanyDetailsActivity.this, ServiceExpodatApi.class);
                    intentExpodatApi.putExtra("COMMAND_NAME", "UPLOAD_DATA");
                    startService(intentExpodatApi);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The activity keeps running after setResult, so the caller receives this Intent
                // only when the screen finishes, unless a later setResult replaces it.
                Intent result = new Intent();
                result.putExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, mCompany.getId());
                result.putExtra(CompanyDetailsActivity.IS_FAVORITE_STATE, mCompany.isFavorite(mExpositionId));
                result.putExtra(CompanyDetailsActivity.COMPANY_POSITION_JSON_KEY, mCompanyPosition);

                CompanyDetailsActivity.this.setResult(CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE, result);

            }

        });

        BottomNavigationView navView = this.findViewById(R.id.bottomNavigationView);

        // Marks the exhibitors entry of the bottom bar, at the index the exposition's interface
        // settings assign to it.
        setupBottomNavBar(mExposition, mDatabaseManager, navView, null,
                mExposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.EXHIBITORS),
                MainMenuItemType.EXHIBITORS);

        GradientImageButton fabImageButton = this.findViewById(R.id.fabImageButton);

        // The disabled state comes from the exposition's interface settings. When disabled the
        // button is INVISIBLE rather than GONE, so it keeps its space in the layout.
        fabImageButton.setDisabled(mExposition.getInterfaceSettings(this));
        fabImageButton.setVisibility(fabImageButton.isDisabled() ? View.INVISIBLE : View.VISIBLE);

        fabImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserProfile.isDemoMode(mExposition)) {
                    showNotAuthorizedAlert();
                    return;
                }

                // Returns RESULT_OK with create_new_meet set and closes. This replaces any
                // favourite-change result set earlier in the session.
                Intent result = new Intent();
                result.putExtra("create_new_meet", true);
                CompanyDetailsActivity.this.setResult(Activity.RESULT_OK, result);
                CompanyDetailsActivity.this.finish();
            }
        });
    }

    /**
     * Finishes a pending add-to-contacts after the WRITE_CONTACTS dialog. The request code is not
     * checked; the first grant result decides. An empty results array throws an index exception,
     * which the catch prints and swallows.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // Re-running the permission check with the permission now granted returns true without
            // asking again, and mLastClickedCompanyPerson must still be set from the click.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                mLastClickedCompanyPerson != null &&
                    checkAddrBookPermissions(this)) {
                addCompanyPersonToAddrBook(mLastClickedCompanyPerson);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when WRITE_CONTACTS is already granted, or on platforms below M. Otherwise it
     * starts the runtime request with request code 0 and returns false, and the answer arrives in
     * onRequestPermissionsResult. Both rationale branches issue the same request.
     */
    public boolean checkAddrBookPermissions(Activity activity) {

        final String permission = Manifest.permission.WRITE_CONTACTS;

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_CONTACTS}, 0);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_CONTACTS}, 0);
                }
            } else {
                return true;
            }
        } else {
            return true; // Permission has already been granted
        }

        return false;
    }

    /**
     * Fills the static parts of the screen from mCompany, mExhibitor and mSpaceNumber, then builds
     * the lists. Everything runs inside one try, so an exception at any step is printed and all
     * later steps are skipped, including the list setup at the end.
     */
    private void loadData() {
        try {

            String hostApiPath = AuxManager.getInstance(this).getApiHost();
            String imageFileName = mCompany.getImage();
            String strLogo = mCompany.getLogo();
            String linkVideo = mCompany.getLinkVideo();
            String linkPres = mCompany.getLinkPres();

            if (!TextUtils.isEmpty(linkPres) && !(linkPres.toLowerCase().startsWith("http://") || linkPres.toLowerCase().startsWith("https://"))) {
                linkPres = hostApiPath + linkPres;
            }

            if (!TextUtils.isEmpty(linkVideo) && !(linkVideo.toLowerCase().startsWith("http://") || linkVideo.toLowerCase().startsWith("https://"))) {
                linkVideo = hostApiPath + linkVideo;
            }

            if (imageFileName != null && !imageFileName.toLowerCase().startsWith("http://")) {
                imageFileName.toLowerCase().startsWith("https://");
            }
            if (strLogo != null && !strLogo.toLowerCase().startsWith("http://")) {
                strLogo.toLowerCase().startsWith("https://");
            }

            // Absolute logo URLs load as given, and anything else is treated as a path under the
            // API host. With no logo a placeholder drawable loads instead, so the image view is
            // visible in both branches.
            if (mCompany.getLogo() != null && !TextUtils.isEmpty(mCompany.getLogo())) {


                if (mCompany.getLogo().toLowerCase().startsWith("http://") || mCompany.getLogo().toLowerCase().startsWith("https://")) {
                    Glide.with(this).load(mCompany.getLogo()).fitCenter().into(mLogoImageView);
                } else {
                    Glide.with(this).load(hostApiPath + mCompany.getLogo()).fitCenter().into(mLogoImageView);
                }

                mLogoImageView.setVisibility(View.VISIBLE);

            } else {
                Glide.with(this).load(R.drawable.no_image).fitCenter().into(mLogoImageView);
                mLogoImageView.setVisibility(View.VISIBLE);
            }

            // Newlines are turned into <br/> before HTML parsing, since the parser would otherwise
            // fold them into spaces.
            if (!TextUtils.isEmpty(mCompany.getDescriptionLocalized())) {

                String tempWithDescription = mCompany.getDescriptionLocalized();
                tempWithDescription = tempWithDescription.replace("\n", "<br/>");
                mCompanyDescriptionTextView.setText(Html.fromHtml(tempWithDescription));
                mCompanyDescriptionTextView.setVisibility(View.VISIBLE);

            } else {

                mCompanyDescriptionTextView.setVisibility(View.GONE);

            }

            if (!TextUtils.isEmpty(mCompany.getNameLocalized())) {
                mCompanyNameTextView.setText(Html.fromHtml(mCompany.getNameLocalized()));
                mCompanyNameTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyNameTextView.setVisibility(View.GONE);
            }

            // The space number comes from the Intent extra, not from the database.
            if (!TextUtils.isEmpty(mSpaceNumber)) {
                mSpaceNumberTextView.setText(mSpaceNumber);
                mSpaceNumberTextView.setVisibility(View.VISIBLE);
            } else {
                mSpaceNumberTextView.setVisibility(View.GONE);
            }

            // The button stays hidden; the show-on-map container below is the map entry point.
            mShowOnMapButton.setVisibility(View.GONE);

            // Each link shows an underlined label and opens its URL with ACTION_VIEW. If no app
            // can handle it, startActivity throws, and the catch prints the error.
            if (TextUtils.isEmpty(linkPres)) {
                mPresContainer.setVisibility(View.GONE);
            } else {
                SpannableString content = new SpannableString(getResources().getString(R.string.link_pres));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mPresTextView.setText(content);

                // Copied into a final local so the anonymous listener can capture it.
                final String finalLinkPres = linkPres;

                mPresContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(finalLinkPres);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                mPresContainer.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(linkVideo)) {
                mVideoContainer.setVisibility(View.GONE);
            } else {
                SpannableString content = new SpannableString(getResources().getString(R.string.link_video));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mVideoTextView.setText(content);

                final String finalLinkVideo = linkVideo;

                mVideoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(finalLinkVideo);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                mVideoContainer.setVisibility(View.VISIBLE);
            }

            // The map entry depends on the exhibitor's scheme position. When one is set, both the
            // space number text and the container open the map. The label gets ', ' and the space
            // number appended, so a space number of 12 gives the label followed by ', 12'.
            if (TextUtils.isEmpty(mExhibitor.getSchemePos())) {
                mShowOnMapContainer.setVisibility(View.GONE);
            } else {

                mSpaceNumberTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap();
                    }
                });

                String showOnMapText = getResources().getString(R.string.exhibitor_show_on_map);

                if (!TextUtils.isEmpty(mSpaceNumber)) {
                    showOnMapText += ", " + mSpaceNumber;
                }

                SpannableString content = new SpannableString(showOnMapText);
                content.setSpan(new UnderlineSpan(), 0, showOnMapText.length(), 0);

                mShowOnMapTextView.setText(content);
                mShowOnMapContainer.setVisibility(View.VISIBLE);
                mShowOnMapContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap();
                    }
                });
            }

            // More than 5 lines collapses the text to 3. If the view has no layout yet,
            // getLineCount returns 0 and this branch hides the button. The posted check and the
            // layout listener below re-evaluate after layout, so an 8-line description ends with 8
            // > 3 and shows the More button.
            if (mCompanyDescriptionTextView.getLineCount() > 5) {
                mCompanyDescriptionTextView.setMaxLines(3);
            } else {
                mMoreButton.setVisibility(View.GONE);
            }

            mCompanyDescriptionTextView.post(new Runnable() {
                @Override
                public void run() {
                    if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                        mMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        mMoreButton.setVisibility(View.GONE);
                    }
                }
            });

            // The listener removes itself on the first layout pass, so it runs once, then posts
            // the same visibility check as above.
            mCompanyDescriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mCompanyDescriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mCompanyDescriptionTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                                mMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                mMoreButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });


            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Animates maxLines from its current value up to the full line count over 300
                    // ms, expanding the text, then hides the button itself.
                    ObjectAnimator an = ObjectAnimator.ofInt(mCompanyDescriptionTextView, "maxLines", mCompanyDescriptionTextView.getLineCount());
                    an.setDuration(300);
                    an.start();

                    v.setVisibility(View.GONE);

                }
            });
            // Website and email containers show only when the value is non-empty; the text is set
            // as plain text, without HTML parsing.
            if (!TextUtils.isEmpty(mCompany.getWebsite())) {
                mWebsiteTextView.setText(mCompany.getWebsite());

                mWebsiteContainer.setVisibility(View.VISIBLE);
            } else {
                mWebsiteContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCompany.getEmail())) {
                mEmailTextView.setText(mCompany.getEmail());
                mEmailContainer.setVisibility(View.VISIBLE);
            } else {
                mEmailContainer.setVisibility(View.GONE);
            }

            // Contacts are shown as plain text: HTML is parsed, toString drops the spans, and trim
            // removes leading and trailing blank lines left by <br/> at the edges.
            if (!TextUtils.isEmpty(mCompany.getContactsLocalized())) {
                String tempWithDescription = mCompany.getContactsLocalized();
                tempWithDescription = tempWithDescription.replace("\n", "<br/>");
                mContactsTextView.setText(Html.fromHtml(tempWithDescription).toString().trim());
            } else {
                mContactsTextView.setVisibility(View.GONE);
            }

            // The list builders run last and in this order. Each reads mCompany, mExhibitor or
            // mExposition, all set in onCreate.
            setupRecyclerView();

            setupCompGallery();

            setupRubricators();

            setupVacancies();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a heading and a chip group for each rubricator that has entries for this exhibitor.
     * The exposition's comma-separated ids are parsed in order into a set, so "12,,7,12" gives
     * {12, 7}. The provider then maps each rubricator id to this company's directory ids. A piece
     * that is not a number throws NumberFormatException out of this method.
     */
    private void setupRubricators() {

        // Cleared first, so rebuilding does not append a second copy of the headings and chips.
        mRubricatorsLinearLayout.removeAllViews();

        String lang = AuxManager.getInstance(this).getDesiredLanguage();
        RubricatorProvider rubricatorProvider = new RubricatorProvider(mDatabaseManager.getDb(), lang);

        String[] rubricatorIdsStr = mExposition.getRubricators().split(",");
        LinkedHashSet<Long> rubricatorIds = new LinkedHashSet<Long>();

        for (int i = 0; i < rubricatorIdsStr.length; i++) {

            String rubIdStr = rubricatorIdsStr[i];

            if (TextUtils.isEmpty(rubIdStr)) {
                continue;
            }

            rubricatorIds.add(Long.valueOf(rubIdStr));
        }

        HashMap<Long, HashSet<Long>> directoryUuids = rubricatorProvider
                .selectByCompanyAndExpoId(mExhibitor.getExpositionId(),
                        mExhibitor.getCompanyId(), rubricatorIds);

        // With no rubricator matches, the whole section is hidden and nothing else is built.
        if (directoryUuids.size() == 0) {
            mRubricatorsLinearLayout.setVisibility(View.GONE);
            return;
        } else {
            mRubricatorsLinearLayout.setVisibility(View.VISIBLE);
        }

        DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), lang);

        // Ids given to the chip groups, one per rendered category, counted up from this start
        // value.
        int i = 0x0000339B;

        for (Map.Entry<Long, HashSet<Long>> entry : directoryUuids.entrySet()) {

            try {

                // A rubricator key of 0 is skipped and gets no heading.
                if (entry.getKey() == 0) {
                    continue;
                }

                Directory rubricator = directoryProvider.select(entry.getKey());

                // Loads the directories of this category that are in the id set the provider
                // returned for this company.
                ArrayList<Directory> directories =
                        directoryProvider.selectAllFromCategory(entry.getKey(),
                            "_id",
                            entry.getValue());

                // Categories with no matching directories get no heading, and no group id is used
                // for them.
                if (directories.size() == 0) {
                    continue;
                }

                TextView tv = new TextView(this);

                tv.setText(rubricator.getTitle(lang));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The 8 dp bottom margin under each chip group is converted to pixels; at a
                // density of 2.0 this gives 16 px.
                lp2.bottomMargin =
                        Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();

                tv.setLayoutParams(lp);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTextColor(Color.parseColor("#000000"));

                final Typeface montserratSemiboldFont = ResourcesCompat.getFont(this, R.font.montserrat_semibold);
                tv.setTypeface(montserratSemiboldFont);

                mRubricatorsLinearLayout.addView(tv);

                ChipGroup chipGroup = new ChipGroup(this);
                chipGroup.setId(i);
                chipGroup.setLayoutParams(lp2);

                // chip ids restart for every category
                int j = 0x0001FB26;

                for (Directory directory : directories) {

                    Chip chip = new Chip(this);
                    chip.setId(j++);
                    chip.setText(directory.getLeveledTitle(lang));

                    chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
                    chip.setCloseIconVisible(false);
                    chip.setTextColor(Color.parseColor("#000000"));
                    chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    chip.setChipCornerRadius(getResources().getDimension(R.dimen.defaultCornerRadius));

                    chipGroup.addView(chip);
                }

                mRubricatorsLinearLayout.addView(chipGroup);
                // Reached only after both views were added, so failed or skipped categories do not
                // use up a group id.
                i++;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    /**
     * Hands the exhibitor's company id back under map_exhibitor_id with RESULT_OK and closes the
     * screen.
     */
    private void showMap() {
        Intent result = new Intent();
        result.putExtra("map_exhibitor_id", mExhibitor.getCompanyId());
        this.setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Shows the company's gallery images in a 3-column grid. Tapping one opens ImageUrlActivity
     * with the tapped index, company id, user GUID and company name as its title.
     */
    private void setupCompGallery() {

        ArrayList<Gallery> galleries = new CompGalleryProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(this).getDesiredLanguage())
                .selectByCompId(this.mCompanyId);

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);

        mCompGalleryRecyclerView.setLayoutManager(mLayoutManager);

        mCompGalleryRecyclerView.setHasFixedSize(true);

        // The decoration is added only once, so running this method again does not stack the
        // offsets.
        if (mCompGalleryRecyclerView.getItemDecorationCount() == 0) {
            mCompGalleryRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);

                    if (parent.getAdapter() == null) {
                        return;
                    }
                    int totalItemCount = parent.getAdapter().getItemCount();

                    // Each cell gets an 8 dp inset on all four sides, so neighbouring cells sit 16
                    // dp apart and the outer cells 8 dp from the edges.
                    int divider = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();

                    {
                        outRect.left = divider;
                        outRect.right = divider;

                        outRect.top = divider;

                        outRect.bottom = divider;
                    }


                }
            });
        }

        GalleryViewAdapter mGalleryAdapter = new GalleryViewAdapter(this, galleries, new GalleryViewAdapter.CallbackListener() {
            @Override
            public void onClick(int index) {
                Intent intent = new Intent(CompanyDetailsActivity.this, ImageUrlActivity.class);
                intent.putExtra("title", mCompany.getNameLocalized());
                intent.putExtra("index", index);
                intent.putExtra("compId", mCompanyId);
                intent.putExtra("userGuid", mUserProfile.getUserGuid());
                startActivity(intent);
            }
        });
        mCompGalleryRecyclerView.setAdapter(mGalleryAdapter);

    }

    /**
     * Lists the company's staff vertically. Each row can add the person to the device contacts or
     * open matchmaking with them.
     */
    private void setupRecyclerView() {

        mPersonsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        ArrayList<CompanyPerson> companyPersons = mCompany.getCompanyPersons();

        CompanyPersonsAdapter personsAdapter = new CompanyPersonsAdapter(this, companyPersons,
                new CompanyPersonsAdapter.CompanyPersonListener() {
                    @Override
                    public void onCompanyPersonAddToAddrBookClicked(CompanyPerson companyPerson) {

                        // Stored before the permission check, so onRequestPermissionsResult can
                        // finish the add if a dialog is shown.
                        mLastClickedCompanyPerson = companyPerson;

                        if (checkAddrBookPermissions(CompanyDetailsActivity.this)) {
                            addCompanyPersonToAddrBook(companyPerson);
                        }
                    }

                    @Override
                    public void onShowMatchMakingClicked(CompanyPerson companyPerson) {

                        if (mUserProfile.isDemoMode(mExposition)) {
                            showNotAuthorizedAlert();
                            mFavoriteCheckBox.setChecked(false);
                            return;
                        }

                        // Matchmaking gets the exposition id, the current user's id as visitor,
                        // and the staff member's user id and full name.
                        Intent intent = new Intent(CompanyDetailsActivity.this, MatchMakingActivity.class);
                        intent.putExtra("expositionId", mExposition.getId());
                        intent.putExtra("visitorId", mUserProfile.getId());
                        intent.putExtra("staffId", companyPerson.getUserId());
                        intent.putExtra("staffName", companyPerson.getFullName());

                        startActivity(intent);
                    }

                });

        mPersonsRecyclerView.setAdapter(personsAdapter);

    }

    /**
     * Reloads the company's program items for this exposition and shows the list and its heading
     * only when there is at least one. A new adapter replaces the old one each time, including
     * after a return from the details screen.
     */
    private void setupVacancies() {

        mVacanyListTextView.setText(getResources().getString(R.string.vacancies_of_company));

        ArrayList<ExpoProgramItem> programItems = new ExpoProgramItemProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(this).getDesiredLanguage())
                .selectByCompId(mExposition.getId(), mCompanyId, 3);

        if (programItems.size() > 0) {
            mVacanciesRecyclerView.setVisibility(View.VISIBLE);
            mVacanyListTextView.setVisibility(View.VISIBLE);
        } else {
            mVacanciesRecyclerView.setVisibility(View.GONE);
            mVacanyListTextView.setVisibility(View.GONE);
        }

        mExpoProgramItemAdapter = new ExpoProgramItemAdapter(this, programItems,
                new ExpoProgramItemViewHolder.ExpoProgramItemListener() {

                    @Override
                    public void onClick(int position) {
                        // Position indexes the adapter's filtered list, which is what the rows
                        // display, not the programItems list passed in.
                        ExpoProgramItem expoProgramItem =
                                mExpoProgramItemAdapter.getFilteredProgramItems().get(position);

                        if (mUserProfile.isDemoMode(mExposition)) {
                            showNotAuthorizedAlert();
                            return;
                        }

                        Intent intent = new Intent(CompanyDetailsActivity.this, VacancyDetailsActivity.class);
                        intent.putExtra("expo_program_item_id", expoProgramItem.getId());
                        intent.putExtra("exposition_id", mExposition.getId());
                        vacancyResultLauncher.launch(intent);
                    }

                    @Override
                    public void onCheckedChange(int position, boolean isChecked) {

                        // In demo mode the change is refused, and the row is rebound on the next
                        // frame so its checkbox shows the stored state again. Posting keeps the
                        // notify call out of the checkbox callback, where RecyclerView may be in a
                        // layout pass.
                        if (mUserProfile.isDemoMode(mExposition)) {
                            showNotAuthorizedAlert();
                            mVacanciesRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mExpoProgramItemAdapter.notifyItemChanged(position);
                                }
                            });
                            return;
                        }

                        ExpoProgramItem expoProgramItem =
                                mExpoProgramItemAdapter.getFilteredProgramItems().get(position);

                        // Updates the item's in-memory favourite state for this exposition, then
                        // adds or deletes the matching favourite row in the database.
                        expoProgramItem.setFavorite(mExposition.getId(), isChecked);

                        FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                                AuxManager.getInstance(CompanyDetailsActivity.this).getDesiredLanguage());

                        if (isChecked) {
                            favProgramProvider.replace(new FavProgr(mExposition.getId(), expoProgramItem.getId()));
                        } else {
                            favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                        }

                        // The rebind is posted for the same reason as in the demo branch above;
                        // the null check covers the adapter field by the time the runnable runs.
                        mVacanciesRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mExpoProgramItemAdapter != null)
                                    mExpoProgramItemAdapter.notifyItemChanged(position);
                            }
                        });

                        // Starts the upload just as the company favourite toggle does; a failure
                        // to start is printed, and the local change stays.
                        try {
                            //Send list to webservice
                            Intent intentExpodatApi = new Intent(CompanyDetailsActivity.this, ServiceExpodatApi.class);
                            intentExpodatApi.putExtra("COMMAND_NAME", "UPLOAD_DATA");
                            startService(intentExpodatApi);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBroadcastClicked(int position) {

                    }

                    @Override
                    public void onReloadResult(boolean success) {

                    }


                }, true, false);

        mVacanciesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        mVacanciesRecyclerView.setAdapter(mExpoProgramItemAdapter);

    }

    /**
     * Gathers the contact fields and hands them to SpeakerDetailsFragment.addToAddressBook. That
     * happens directly when there is no avatar, or from a Glide callback when there is one. The
     * company name is the localized one shown on this screen.
     */
    private void addCompanyPersonToAddrBook(final CompanyPerson companyPerson) {

        final String emailID = companyPerson.getEmail();

        String company = mCompany.getNameLocalized();
        String jobTitle = companyPerson.getPost();
        String phone = companyPerson.getPhone();

        String avatar = companyPerson.getAvatar();

        if (!TextUtils.isEmpty(avatar)) {

            // onLoadCleared is empty because the bitmap is used only inside onResourceReady, where
            // it is passed straight to the contact add.
            CustomTarget target = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    SpeakerDetailsFragment.addToAddressBook(
                            CompanyDetailsActivity.this, companyPerson.getFullName(),
                            companyPerson.getMobilePhone(), emailID, company, jobTitle, phone, resource,
                            true, true, true);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    SpeakerDetailsFragment.addToAddressBook(
                            CompanyDetailsActivity.this, companyPerson.getFullName(),
                            companyPerson.getMobilePhone(), emailID, company, jobTitle, phone, null,
                            true, true, true);
                }
            };

            // The avatar is always treated as a path relative to the API host. The contact is
            // added once the bitmap has loaded, or without a photo when it fails to.
            Glide.with(this)
                    .asBitmap()
                    .load(AuxManager.getInstance(this).getApiHost() + avatar)
                    .into(target);

        } else {
            // With no avatar the contact is added at once with a null photo.
            SpeakerDetailsFragment.addToAddressBook(
                    this, companyPerson.getFullName(),
                    companyPerson.getMobilePhone(), emailID, company, jobTitle, phone,
                    null,
                    true, true, true);
        }

    }

    /**
     * Inflates the back menu; returning true makes it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    /**
     * Up/home finishes the screen. Every item returns true, so the event is consumed even for ids
     * this method does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Each explicit finish call in this class, including the early exit in onCreate, reaches this
     * override, which applies the fade-out transition right after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }

}
