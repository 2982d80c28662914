/*
 * onCreateView wires two lists and calls bindViews. bindViews loads the exposition, its rubricator
 * categories with their child entries (keeping earlier picks), and each exhibitor with its company
 * and rubric entries, then calls applyFilter. applyFilter runs matches over the full list and
 * hands the result to the inner adapter. Search text (onActionSearch), category changes and sync
 * (onSyncCompleted) re-run this path. The host must implement
 * ExpositionFragment.MainFragmentInterface, which onAttach checks. Results from
 * CompanyDetailsActivity return through mCompanyResultLauncher to onCompanyResult.
 */
package ru.quatero.leader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ru.quatero.leader.CompanyDetailsActivity;
import ru.quatero.leader.MainActivity;
import ru.quatero.leader.MapActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.Company;
import ru.quatero.leader.providers.CompanyProvider;
import ru.quatero.leader.providers.Directory;
import ru.quatero.leader.providers.DirectoryProvider;
import ru.quatero.leader.providers.Exhibitor;
import ru.quatero.leader.providers.ExhibitorProvider;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.RubricatorProvider;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * The exhibitors of one exposition with their stands, narrowed by the search text and by the
 * entries picked in the exposition's rubricator categories. A tap opens CompanyDetailsActivity,
 * whose result updates the row's favourite, opens the map at the company or starts a meeting.
 */
public class ExhibitorsFragment extends Fragment {
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    private static final String LOG_TAG = "ExhibitorsFragment";

    private Context mContext;
    /**
     * Host callbacks; null between onDetach and the next onAttach.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    private String mLang;
    /**
     * Null when the id from the arguments is not in the database; bindViews then returns before
     * touching any list.
     */
    private Exposition mExposition;
    /**
     * Null until the first search. It is kept across reloads, so bindViews filters with it again.
     */
    private String mSearchString;

    private RecyclerView mCategoriesRecyclerView;
    private RecyclerView mRecyclerView;
    private TextView mEmptyTextView;
    private ExhibitorsAdapter mExhibitorsAdapter;

    /**
     * The rubricator categories; their selected child items are the filter.
     */
    private final ArrayList<Directory> mCategories = new ArrayList<>();
    /**
     * The full, unfiltered exhibitors whose company row exists, in provider order.
     */
    private final ArrayList<Exhibitor> mExhibitors = new ArrayList<>();
    /**
     * Holds a company for every exhibitor in mExhibitors, so matches and row binding can look one
     * up without a null check.
     */
    private final HashMap<Long, Company> mCompanies = new HashMap<>();
    /**
     * Company id → category id → the company's entry ids in that category.
     */
    private final HashMap<Long, HashMap<Long, HashSet<Long>>> mCompanyEntries = new HashMap<>();

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> mCompanyResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    onCompanyResult(result.getResultCode(), result.getData());
                }
            });

    /**
     * The exposition id is read back from the arguments in bindViews.
     */
    public static ExhibitorsFragment newInstance(long expositionId) {
        ExhibitorsFragment fragment = new ExhibitorsFragment();
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        fragment.setArguments(args);
        return fragment;
    }

    public ExhibitorsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // A host of the wrong type is rethrown with a message naming it. The database manager
            // is obtained with the host's user GUID.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the Activity.
        mContext = null;
        mCallbackListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exhibitors, container, false);
        mCategoriesRecyclerView = view.findViewById(R.id.categoriesRecyclerView);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mEmptyTextView = view.findViewById(R.id.emptyTextView);
        mCategoriesRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The exhibitors adapter must exist before bindViews, because applyFilter, at the end of
        // bindViews, writes into it.
        mExhibitorsAdapter = new ExhibitorsAdapter();
        mRecyclerView.setAdapter(mExhibitorsAdapter);
        bindViews();
        return view;
    }

    /**
     * Reloads the categories and exhibitors from the database, keeping the entries picked so far.
     */
    private void bindViews() {
        // Read on every reload so a language change is picked up after a sync.
        mLang = AuxManager.getInstance(mContext).getDesiredLanguage();
        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), mLang)
                .select(getArguments().getLong(EXPOSITION_ID_BUNDLE_KEY));
        if (mExposition == null) {
            return;
        }

        DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), mLang);
        // Copied before the clear so earlier picks can be restored. indexOf and contains below
        // rely on Directory's equals.
        ArrayList<Directory> previousCategories = new ArrayList<>(mCategories);
        ArrayList<Long> categoryIds = new ArrayList<>();
        mCategories.clear();
        String rubricators = mExposition.getRubricators();
        // The rubricators value is a comma-separated id list. "12, 7,,x" looks up 12 and 7, skips
        // the blank entry, and the NumberFormatException from "x" is logged and skipped.
        for (String id : TextUtils.isEmpty(rubricators) ? new String[0] : rubricators.split(",")) {
            try {
                Directory category = TextUtils.isEmpty(id.trim()) ? null : directoryProvider.select(Long.parseLong(id.trim()));
                if (category == null) {
                    continue;
                }
                category.getChildItems().addAll(directoryProvider.selectAllFromCategory(category.getId(), "_id", null));
                // A pick is restored only if the reloaded category still has that entry.
                int previous = previousCategories.indexOf(category);
                if (previous >= 0) {
                    for (Directory selected : previousCategories.get(previous).getSelectedChildItems()) {
                        if (category.getChildItems().contains(selected)) {
                            category.getSelectedChildItems().add(selected);
                        }
                    }
                }
                // Categories with no entries are dropped and their ids are not used when loading
                // company entries.
                if (!category.getChildItems().isEmpty()) {
                    mCategories.add(category);
                    categoryIds.add(category.getId());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // A new adapter on every reload. Any change of picks re-runs applyFilter.
        mCategoriesRecyclerView.setAdapter(new RubricatorsAdapter(mContext, mCategories, new RubricatorViewHolder.RubricatorListener() {
            @Override
            public void onRubricatorChanged() {
                applyFilter();
            }
        }));
        mCategoriesRecyclerView.setVisibility(mCategories.isEmpty() ? View.GONE : View.VISIBLE);

        CompanyProvider companyProvider = new CompanyProvider(mDatabaseManager.getDb(), mLang);
        RubricatorProvider rubricatorProvider = new RubricatorProvider(mDatabaseManager.getDb(), mLang);
        // All three collections are cleared together so they stay in step.
        mExhibitors.clear();
        mCompanies.clear();
        mCompanyEntries.clear();
        for (Exhibitor exhibitor : new ExhibitorProvider(mDatabaseManager.getDb(), mLang).selectByExpoId(mExposition.getId())) {
            Company company = companyProvider.select(exhibitor.getCompanyId());
            // An exhibitor whose company row is missing is left out entirely, which keeps the
            // mCompanies invariant.
            if (company == null) {
                continue;
            }
            mExhibitors.add(exhibitor);
            mCompanies.put(company.getId(), company);
            // Entries are loaded only for the kept category ids, the only ones matches consults.
            mCompanyEntries.put(company.getId(), rubricatorProvider.selectByCompanyAndExpoId(
                    mExposition.getId(), company.getId(), categoryIds));
        }
        applyFilter();
    }

    /**
     * Builds a new list on each call. The empty text shows when nothing matches, including when
     * the exposition has no exhibitors.
     */
    private void applyFilter() {
        ArrayList<Exhibitor> filtered = new ArrayList<>();
        for (Exhibitor exhibitor : mExhibitors) {
            if (matches(exhibitor)) {
                filtered.add(exhibitor);
            }
        }
        mExhibitorsAdapter.setExhibitors(filtered);
        mEmptyTextView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * True when the name or stand holds the search text and, in every category with picked
     * entries, the company has one of them.
     */
    private boolean matches(Exhibitor exhibitor) {
        Company company = mCompanies.get(exhibitor.getCompanyId());
        if (!TextUtils.isEmpty(mSearchString)) {
            // The emptiness check runs before trim, so a query of spaces becomes "" and every row
            // passes the text test. The test is a case-insensitive substring match: "a12" matches
            // stand "A12-3". Name markup is stripped first.
            String query = mSearchString.trim().toLowerCase();
            String name = Html.fromHtml(company.getNameLocalized() == null ? "" : company.getNameLocalized()).toString();
            String space = exhibitor.getSpaceNumber() == null ? "" : exhibitor.getSpaceNumber();
            if (!name.toLowerCase().contains(query) && !space.toLowerCase().contains(query)) {
                return false;
            }
        }
        // Within a category any picked entry is enough; across categories all must hold. With
        // picks {5, 6} in one category and {9} in another, a company having 6 and 9 passes, and
        // one having only 6 fails.
        HashMap<Long, HashSet<Long>> entries = mCompanyEntries.get(company.getId());
        for (Directory category : mCategories) {
            if (category.getSelectedChildItems().isEmpty()) {
                continue;
            }
            // Null means the company has no entries in this category, so it fails that category.
            HashSet<Long> companyEntries = entries.get(category.getId());
            boolean found = false;
            for (Directory entry : category.getSelectedChildItems()) {
                found |= companyEntries != null && companyEntries.contains(entry.getId());
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * 901 (COMPANY_CHANGED_RESULT_CODE) brings the company's new favourite state for its row;
     * RESULT_OK asks for the map at the company or for a new meeting.
     */
    private void onCompanyResult(int resultCode, Intent data) {
        if (data == null || mExposition == null) {
            return;
        }
        if (resultCode == CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE) {
            // A missing id yields -1 and no company, so nothing toggles, but the row at the
            // returned position is still refreshed.
            Company company = mCompanies.get(data.getLongExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, -1));
            // Toggles only when the states differ, so the same result delivered twice does not
            // flip the favourite back.
            if (company != null && company.isFavorite(mExposition.getId())
                    != data.getBooleanExtra(CompanyDetailsActivity.IS_FAVORITE_STATE, false)) {
                company.toggleFavorite(mExposition.getId());
            }
            int position = data.getIntExtra(CompanyDetailsActivity.COMPANY_POSITION_JSON_KEY, -1);
            // The position was sent at launch. The bounds check guards against a shorter list
            // after refiltering in the meantime.
            if (position >= 0 && position < mExhibitorsAdapter.getItemCount()) {
                mExhibitorsAdapter.notifyItemChanged(position);
            }
        } else if (resultCode == Activity.RESULT_OK && data.hasExtra("map_exhibitor_id")) {
            // Opens the layout map first, centred on the exhibitor id from the result, or -1 when
            // that extra is unreadable.
            Intent intent = new Intent(mContext, MapActivity.class);
            intent.putExtra(MapActivity.EXPOSITION_ID_BUNDLE_KEY, mExposition.getId());
            intent.putExtra(MapActivity.SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, true);
            intent.putExtra(MapActivity.EXHIBITOR_ID_BUNDLE_KEY, data.getLongExtra("map_exhibitor_id", -1));
            startActivity(intent);
        } else if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("create_new_meet", false)
                && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openMenuItem(MainMenuItemType.MEETINGS);
        }
    }

    /**
     * The query is stored even while not attached, so the next bindViews or applyFilter uses it.
     */
    public void onActionSearch(String query) {
        mSearchString = query;
        if (isAdded()) {
            applyFilter();
        }
    }

    public void onSyncCompleted() {
        if (isAdded()) {
            bindViews();
        }
    }

    /**
     * Shows the host's search, hides the action bar's custom view, and sets the title from
     * interface settings or the default string. onPause undoes these.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCallbackListener.setSearchVisibility(true);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }
        if (mCallbackListener.getInterfaceSettings() != null) {
            actionBar.setTitle(mCallbackListener.getInterfaceSettings().getInterfaceStrings().get(MainMenuItemType.EXHIBITORS)
                    .get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(R.string.main_menu_item_exhibitors);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Exhibitor rows: logo, name, stand and favourite state. A tap opens the company.
     */
    private class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorViewHolder> {
        /**
         * Replaced, not copied, on each setExhibitors.
         */
        private ArrayList<Exhibitor> mFilteredExhibitors = new ArrayList<>();

        void setExhibitors(ArrayList<Exhibitor> exhibitors) {
            mFilteredExhibitors = exhibitors;
            // Full refresh, since the filtered list can change in any way.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ExhibitorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ExhibitorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_exhibitor, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ExhibitorViewHolder holder, int position) {
            final Exhibitor exhibitor = mFilteredExhibitors.get(position);
            Company company = mCompanies.get(exhibitor.getCompanyId());
            holder.mNameTextView.setText(Html.fromHtml(company.getNameLocalized() == null ? "" : company.getNameLocalized()));
            holder.mSpaceNumberTextView.setText(exhibitor.getSpaceNumber());
            // Favourite state is per exposition and read from the cached Company, which
            // onCompanyResult keeps in sync.
            holder.mFavoriteCheckBox.setChecked(company.isFavorite(mExposition.getId()));
            String logo = company.getLogo();
            if (TextUtils.isEmpty(logo)) {
                Glide.with(mContext).load(R.drawable.no_image).fitCenter().into(holder.mLogoImageView);
            } else {
                boolean absolute = logo.toLowerCase().startsWith("http://") || logo.toLowerCase().startsWith("https://");
                // Same absolute-URL rule as the person cards; here the host is read on every bind.
                Glide.with(mContext).load(absolute ? logo : AuxManager.getInstance(mContext).getApiHost() + logo)
                        .fitCenter().into(holder.mLogoImageView);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
                    intent.putExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, exhibitor.getCompanyId());
                    intent.putExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, mExposition.getId());
                    // Position at tap time. It comes back in the result so onCompanyResult can
                    // refresh just this row.
                    intent.putExtra(CompanyDetailsActivity.COMPANY_POSITION_JSON_KEY, holder.getAdapterPosition());
                    intent.putExtra(CompanyDetailsActivity.SPACE_NUMBER_BUNDLE_KEY, exhibitor.getSpaceNumber());
                    mCompanyResultLauncher.launch(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFilteredExhibitors.size();
        }
    }

    private static class ExhibitorViewHolder extends RecyclerView.ViewHolder {
        final ImageView mLogoImageView;
        final TextView mNameTextView;
        final TextView mSpaceNumberTextView;
        final CheckBox mFavoriteCheckBox;

        ExhibitorViewHolder(View itemView) {
            super(itemView);
            mLogoImageView = itemView.findViewById(R.id.logoImageView);
            mNameTextView = itemView.findViewById(R.id.nameTextView);
            mSpaceNumberTextView = itemView.findViewById(R.id.spaceNumberTextView);
            mFavoriteCheckBox = itemView.findViewById(R.id.favoriteCheckBox);
        }
    }
}
