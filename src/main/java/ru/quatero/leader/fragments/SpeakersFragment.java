/*
 * Shows an exposition's speakers as a vertical list, optionally split into category tabs, and
 * opens a speaker's details through MainActivity on tap. The arguments carry the exposition id and
 * a speaker id to scroll to. onAttach gets the database for the host's user, and onActivityCreated
 * loads the exposition and then calls bindViews to build the tabs, list and adapter. Tab
 * selection, search and sync completion all query the same SpeakerProvider with the exposition id,
 * a search string and the selected category. onResume and onPause switch the action bar between
 * this screen's title and the host's own custom view or exposition name.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.quatero.leader.MainActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.Speaker;
import ru.quatero.leader.providers.SpeakerProvider;
import ru.quatero.leader.system.SystemUtils;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;
import ru.quatero.leader.utils.ExpodatHelper;

public class SpeakersFragment extends Fragment {
    /**
     * These are type values passed to selectAllByExpoId. The provider returns both speakers and
     * categories as Speaker rows, and this value picks which kind.
     */
    public static final Integer SPEAKER_TYPE_ID = 0;
    public static final Integer CATEGORY_TYPE_ID = 1;

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    /**
     * Holds a speaker id, not a list index. bindViews finds that speaker's index in the loaded
     * list and scrolls there.
     */
    public static final String START_VISITOR_ID_POSITION = "start_visitor_id_position";
    private static final String LOG_TAG = "SpeakersFragment";

    private String mSearchString = null;
    /**
     * Speaker id to scroll to after binding. Zero or less means no scroll.
     */
    private long mStartPosition = 0;
    /**
     * Category id used to filter speakers. The first tab in bindViews sets it, and so does each
     * later tab selection. It keeps its current value when there are no categories.
     */
    private Integer mSelectedCategoryId = 0;

    private Context mContext;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;

    private Exposition mExposition;

    private View mView;
    private TabLayout mCategoryTabLayout;
    private RecyclerView mRecyclerView;
    private View mEmptyView;

    private SpeakersAdapter mSpeakersAdapter;

    private SpeakerProvider mSpeakerProvider;

    private InterfaceSettings mInterfaceSettings;

    MenuItem mFilterMenuItem;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param expositionId Exposition id.
     * @param startPosition Id of the speaker to scroll to.
     * @param interfaceSettings Interface settings used for the title.
     * @return A new instance of fragment SpeakersFragment.
     */
    public static SpeakersFragment newInstance(long expositionId, long startPosition, InterfaceSettings interfaceSettings) {
        SpeakersFragment fragment = new SpeakersFragment();
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putLong(START_VISITOR_ID_POSITION, startPosition);
        fragment.setArguments(args);
        // Interface settings go into a field, not into the argument bundle. A fragment that the
        // system recreates therefore has none, and onResume falls back to the string-resource
        // title.
        fragment.mInterfaceSettings = interfaceSettings;
        return fragment;
    }

    public SpeakersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (mView == null) {
            // Inflated only once and reused on later calls, so the lookups below find the same
            // widgets.
            mView = inflater.inflate(R.layout.fragment_speakers, container, false);
        }
        this.mCategoryTabLayout = mView.findViewById(R.id.categoryTabLayout);
        this.mRecyclerView = mView.findViewById(R.id.recyclerView);
        // Because the view is reused, the decoration is added only when none exists yet. Adding it
        // on every call would stack the offsets.
        if (this.mRecyclerView.getItemDecorationCount() == 0) {
            this.mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int curPosition = parent.getChildAdapterPosition(view);
                    int columnsCount = SystemUtils.getDisplayColumns(mContext);

                    if (parent.getAdapter() == null) {
                        return;
                    }
                    int allCount = parent.getAdapter().getItemCount();

                    // 8 dp in pixels, recomputed for each item. At density 3.0 it is 24 px.
                    int cellTopBottomSpacing = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,SpeakersFragment.this.getResources().getDisplayMetrics())).intValue();
                    int lastCellSpacing = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8f,SpeakersFragment.this.getResources().getDisplayMetrics())).intValue();

                    // RecyclerView zeroes outRect before this call. Only the first row gets a top
                    // gap, and only when AppContract.isCematMode() is true.
                    if (curPosition == 0) {
                        if (AppContract.isCematMode()) {
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, SpeakersFragment.this.mContext.getResources().getDisplayMetrics())).intValue();
                        }
                        else {
                            outRect.top = 0;
                        }
                    }
                    // The last row takes lastCellSpacing, which is also 8 dp, so every row
                    // currently gets the same bottom gap.
                    if (curPosition < allCount-1) {
                        outRect.bottom = cellTopBottomSpacing;
                    }
                    else {
                        outRect.bottom = lastCellSpacing;
                    }
                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }

        return mView;
    }

    private void bindViews() {
        try {
            // A new provider is built on each bind so that it uses the current desired language.
            mSpeakerProvider = new SpeakerProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            String locale = AuxManager.getInstance(mContext).getDesiredLanguage();

            // get all categories
            ArrayList<Speaker> categories = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString, CATEGORY_TYPE_ID, 0);
            // Category rows are queried with the current search string and category 0. Tabs and
            // listeners are cleared first because bindViews runs again after each sync, and
            // without clearing, tabs and selection handlers would pile up.
            this.mCategoryTabLayout.removeAllTabs();
            this.mCategoryTabLayout.clearOnTabSelectedListeners();
            this.mCategoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // The tag is the category id set when the tab was built. Selecting a tab
                        // reloads speakers for that category using mSearchString, not a query
                        // given to onActionSearch.
                        mSelectedCategoryId = (Integer) tab.getTag();
                        ArrayList<Speaker> speakers = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString, SPEAKER_TYPE_ID, mSelectedCategoryId);
                        mSpeakersAdapter.setSpeakers(speakers);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // With no categories, the tab strip is hidden and speakers load with whatever
            // mSelectedCategoryId already holds, which is 0 on the first bind.
            if (categories.isEmpty()) {
                this.mCategoryTabLayout.setVisibility(View.GONE);
            }
            else {
                this.mCategoryTabLayout.setVisibility(View.VISIBLE);
            }
            int i = 0;
            for (Speaker s : categories) {
                String title = s.getLocalizedName(locale);
                TabLayout.Tab tab = this.mCategoryTabLayout.newTab().setText(title).setTag(s.getId());
                this.mCategoryTabLayout.addTab(tab);
                // The first tab added is selected and its id becomes the filter, so the list built
                // below starts on the first category. With categories A (id 5) and B (id 9),
                // speakers load for 5.
                if (this.mCategoryTabLayout.getTabCount() == 1) {
                    this.mCategoryTabLayout.selectTab(tab);
                    mSelectedCategoryId = s.getId();
                }
                try {
                    // The first tab gets a 20-pixel left margin (raw pixels, not dp) and the
                    // others get none. If a tab view's layout params are not margin params, the
                    // cast throws, the error is logged and the loop still counts the tab.
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    if (i==0) {
                        p.setMargins(20, 0, 0, 0);
                        tab.view.requestLayout();
                    }
                    else {
                        p.setMargins(0, 0, 0, 0);
                        tab.view.requestLayout();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // The adapter is built after the tabs, so it holds the speakers for the category the
            // loop selected.
            ArrayList<Speaker> speakers = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString, SPEAKER_TYPE_ID, mSelectedCategoryId);
            mSpeakersAdapter = new SpeakersAdapter(mContext, speakers, new SpeakerViewHolder.SpeakerListener() {
                @Override
                public void onSpeakerClick(int adapterPosition) {
                    FragmentActivity activity = getActivity();
                    // The click position indexes the adapter's current list, which tab changes and
                    // searches replace through setSpeakers. Nothing happens unless the host is a
                    // MainActivity.
                    Speaker speaker = mSpeakersAdapter.getSpeakers().get(adapterPosition);
                    if (activity == null || !(activity instanceof MainActivity) || speaker == null) return;
                    ((MainActivity)activity).showSpeakerDetailsFragment(speaker.getId().intValue());
                }
            });
            mRecyclerView.setAdapter(mSpeakersAdapter);

            int i2 = 0;
            // Finds the index of the start speaker id. For ids [12, 40, 7] and a start id of 40,
            // the list scrolls to index 1.
            if (this.mStartPosition > 0) {
                for (Speaker s : speakers) {
                    if (s.getId() == this.mStartPosition) {
                        mRecyclerView.scrollToPosition(i2);
                    }
                    i2++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        ExpodatHelper.logVerbose(LOG_TAG, "onActivityCreated");
        Bundle args = getArguments();
        // Without arguments, nothing is loaded and the options menu is not enabled.
        if (args == null) return;

        setHasOptionsMenu(true);

        long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
        this.mStartPosition = args.getLong(START_VISITOR_ID_POSITION);

        // Uses the database obtained in onAttach, so it must run after attach. The exposition
        // loaded here is also read in onPause for the title.
        ExpositionProvider provider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mExposition = provider.select(expositionId);

        bindViews();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        ExpodatHelper.logVerbose(LOG_TAG, "onAttach");
        try {
            // The host activity must implement MainFragmentInterface. Its user GUID selects the
            // database this fragment reads.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ExpodatHelper.logVerbose(LOG_TAG, "onDetach");
        // Only the context and the listener are released. The database manager, provider and
        // adapter stay referenced.
        mContext = null;
        mCallbackListener = null;
    }


    /**
     * Does nothing while the fragment is not visible or before bindViews has built the adapter.
     * The query replaces the list for the selected category but is not stored in mSearchString.
     */
    public void onActionSearch(String query) {
        if (!isVisible()) return;
        try {
            if (mSpeakersAdapter != null) {
                ArrayList<Speaker> speakers = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), query, SPEAKER_TYPE_ID, mSelectedCategoryId);
                mSpeakersAdapter.setSpeakers(speakers);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the tabs and the list from the database after a sync, but only while the fragment
     * is added, so the context and database are still set.
     */
    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(true);
        }

        // The cast to MainActivity throws if the fragment is hosted by any other activity.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        if (actionBar != null && actionBar.getCustomView() != null) {
            // The host's custom action bar view is hidden so that the plain title set below shows.
            // onPause makes it visible again.
            View actionBarCustomView = actionBar.getCustomView();
            actionBarCustomView.setVisibility(View.GONE);
        }

        if (mInterfaceSettings != null) {
            String title;
            // The title comes from the SPEAKERS entry of the interface strings, in the language
            // derived from the context.
            title = mInterfaceSettings.getInterfaceStrings().get(MainMenuItemType.SPEAKERS).get(InterfaceLanguage.initFromContext(mContext),mContext);
            actionBar.setTitle(title);
        }
        else {
            actionBar.setTitle(getResources().getString(R.string.speaker_button_title));

        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume. It clears the title, then either shows the custom view again or, if
        // there is none, titles the bar with the exposition's short name, and it turns off the up
        // button.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if(actionBar.getCustomView()  != null)
            {
                View actionBarCustomView = actionBar.getCustomView();
                actionBarCustomView.setVisibility(View.VISIBLE);
            }
            else
            {
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }
}
