/*
 * Lists the sales reps of one exposition. onAttach casts the host to MainFragmentInterface and
 * opens the user's database. onActivityCreated then loads the Exposition from the id argument,
 * turns on the options menu and calls bindViews. bindViews queries VisitorProvider by exposition
 * id and search string and builds a fresh adapter each time, and onSyncCompleted repeats it after
 * new data arrives. Tapping a row asks MainActivity to open the match-making list for that rep,
 * and the home button returns to the menu fragment. onResume and onPause switch the action bar's
 * title, custom view and up button on and off.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import java.util.ArrayList;

import ru.quatero.leader.MainActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.Visitor;
import ru.quatero.leader.providers.VisitorProvider;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

public class SalesRepsListFragment extends Fragment {
    /**
     * Argument key for the exposition id, read in onActivityCreated.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private static final String LOG_TAG = "SalesRepsListFragment";

    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private Context mContext;
    /**
     * Filter passed to the sales-rep query. It stays null here, so the query gets no search text.
     */
    private String mSearchString = null;
    ArrayList<Visitor> mSalesReps = new ArrayList<>();
    private SalesRepsListAdapter mSalesRepsListAdapter;

    private RecyclerView mRecyclerView;

    private View mView;

    public SalesRepsListFragment() {
    }

    public static SalesRepsListFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);

        SalesRepsListFragment instance = new SalesRepsListFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, while the RecyclerView reference is looked up
        // again on every call from that same view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_sales_reps, container, false);
        }
        mRecyclerView = mView.findViewById(R.id.recyclerView);

        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            if (actionBar.getCustomView() != null)
                actionBar.getCustomView().setVisibility(View.GONE);        // hide toolbar title frame
            // The up arrow is shown while this list is visible, and onPause turns it off again.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // customize title
        InterfaceSettings settings = mCallbackListener.getInterfaceSettings();
        // The title comes from the SALESREPS entry of the interface settings in the context's
        // language, or from the bundled string when there are no settings.
        if (settings != null) {
            actionBar.setTitle(settings.getInterfaceStrings().get(MainMenuItemType.SALESREPS).get(
                    InterfaceLanguage.initFromContext(mContext),
                    mContext
            ));
        } else {
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_sales_reps));     // default behaviour
        }
        // Search is hidden on this screen.
        if (mCallbackListener != null) mCallbackListener.setSearchVisibility(false);

        // Redraws the rows when the user returns, using the adapter's current list.
        if (mSalesRepsListAdapter != null) mSalesRepsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));

            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    private void bindViews() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int itemWidth = displayMetrics.widthPixels;

            final int photoWidth = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96F, getResources().getDisplayMetrics())).intValue();

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            // set adapter
            VisitorProvider provider = new VisitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            // Reps are selected by exposition id and the current search string, in the user's
            // preferred language.
            ArrayList<Visitor> salesReps = provider.selectSalesRepsByExpoId(mExposition.getId(), mSearchString);
            mSalesRepsListAdapter = new SalesRepsListAdapter(mContext, salesReps, new SalesRepsListItemViewHolder.Listener() {

                @Override
                public void onClick(int position) {
                    // The rep is read from the adapter at click time, so the lookup always uses
                    // the adapter's current list.
                    Visitor salesRep = mSalesRepsListAdapter.getSalesReps().get(position);
                    FragmentActivity activity = getActivity();

                    if (activity != null)
                        ((MainActivity) activity).showMatchMakingListFragment(salesRep.getId(), salesRep.getUserId(), salesRep.getCountry(), true);
                }
            });
            mRecyclerView.setAdapter(mSalesRepsListAdapter);

            // bindViews runs again after each sync, and offsets from repeated decorations would
            // add up, so the decoration is added only once.
            if (mRecyclerView.getItemDecorationCount() == 0)
                mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect,
                                               View view, RecyclerView parent,
                                               RecyclerView.State state) {
                        // An 8 dp margin, converted to pixels, is set on the left, right and
                        // bottom of each item, and the top stays zero.
                        int margin = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                        outRect.left = margin;
                        outRect.right = margin;
                        outRect.bottom = margin;
                    }
                });

        } catch (Exception e) {
            // Failures are only printed, and the list keeps whatever adapter it had before.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments no exposition is loaded and the list is never bound.
        if (args == null) return;

        long exId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
        ExpositionProvider expoProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mExposition = expoProvider.select(exId);

        // Needed so that onOptionsItemSelected receives the home button press.
        setHasOptionsMenu(true);

        bindViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
        mCallbackListener = null;
    }

    public void onActionSearch(String searchString) {
        // Returns at once when hidden, and the search text is otherwise not used.
        if (!isVisible()) return;
    }

    // sync finished and the data is available for list display now
    public void onSyncCompleted() {
        // A sync that arrives while detached is skipped, because mContext and the database are
        // then unusable.
        if (!isAdded()) return;

        bindViews();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home button shows the menu fragment. The method still returns false, so the
            // event is not marked as consumed and other handlers still see it.
            case android.R.id.home:
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity)activity).showMenuFragment(true);
                }
        }
        return false;
    }
}
