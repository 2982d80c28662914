/*
 * Lists the items of one exposition, whose id arrives in the fragment arguments. `onAttach` needs
 * a host implementing `MainFragmentInterface` and opens that user's database. `onActivityCreated`
 * calls `bindViews`, which loads the exposition and then builds the list in `setupRecyclerView`. A
 * search re-queries the same provider, and a finished sync rebuilds everything. Tapping an item
 * opens its details screen.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quatero.leader.ItemDetailsActivity;
import ru.quatero.leader.ItemViewHolder;
import ru.quatero.leader.ItemsAdapter;
import ru.quatero.leader.R;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.ItemCard;
import ru.quatero.leader.providers.ItemProvider;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

public class ItemsFragment extends Fragment {
    private static final String LOG_TAG = "ItemsFragment";

    /**
     * Argument key written by `newInstance` and read by both `setupRecyclerView` and `bindViews`.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private Context mContext;
    private View mView;
    private RecyclerView mRecyclerView;
    private ConstraintLayout mEmptyView;
    private ItemsAdapter mItemsAdapter;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    private ItemProvider mItemProvider;
    private long mExpositionId;
    private Exposition mExposition;

    /**
     * Keeping the id in the arguments bundle lets it survive when the framework recreates the
     * fragment.
     */
    public static ItemsFragment newInstance(long expositionId) {
        Bundle args = new Bundle();

        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);

        ItemsFragment fragment = new ItemsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, while the two child lookups
        // are redone each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_items, container, false);
        }

        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mEmptyView = mView.findViewById(R.id.empty);

        return mView;
    }

    /**
     * Must run after `bindViews` has set `mExposition`, so the adapter gets the exposition name.
     * Without arguments it stops after setting the layout manager and attaches no adapter.
     */
    private void setupRecyclerView() {
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);

        mRecyclerView.setLayoutManager(linearLayoutManager);

        Bundle args = getArguments();

        if (args == null) {
            return;
        }

        mExpositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);

        String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();

        mItemProvider = new ItemProvider(mDatabaseManager.getDb(), desiredLanguage);
        // Loads the exposition's items with an empty search string; `onActionSearch` repeats this
        // call with the user's text.
        ArrayList<ItemCard> itemCards = mItemProvider.search(false, "", 0, 0, false, 0, 0, mExpositionId);

        String expositionName = "";

        // An exposition that was not found gives an empty name.
        if(mExposition != null) {
            expositionName = mExposition.getName(desiredLanguage);
        }

        mItemsAdapter = new ItemsAdapter(mContext, itemCards, expositionName, new ItemViewHolder.ItemCallbackListener() {
            @Override
            public void onClicked(int position) {
                Intent intent = new Intent(mContext, ItemDetailsActivity.class);

                // The position is looked up in the adapter's current list, so after a search it
                // points at the filtered card.
                intent.putExtra("itemId", mItemsAdapter.getItemCards().get(position).getId());

                // The host is told not to sync on resume before the details activity starts,
                // because returning from it resumes the host.
                mCallbackListener.setSyncOnResume(false);

                mContext.startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(mItemsAdapter);

        if (mItemsAdapter.getItemCount() == 0)
            mEmptyView.setVisibility(View.VISIBLE);
        else
            mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Any failure in loading is printed and swallowed, so the adapter built before stays on
     * screen.
     */
    public void bindViews() {
        try {
            Bundle args = getArguments();

            if (args == null) {
                return;
            }

            long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);

            String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();

            ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), desiredLanguage);

            mExposition = expositionProvider.select(expositionId);

            setupRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        mContext = context;

        try {
            // The host has to implement the interface; otherwise attaching fails with a
            // descriptive ClassCastException.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;

            // The database manager is obtained per user GUID, which is asked of the host.
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Does nothing while the fragment is not visible. It reuses the provider and id set in
     * `setupRecyclerView`; if that has not run, the provider is null and the resulting exception
     * is caught and printed.
     */
    public void onActionSearch(String search) {
        if (!isVisible()) {
            return;
        }

        try {
            ArrayList<ItemCard> itemCards = mItemProvider.search(false, search, 0, 0, false, 0, 0, mExpositionId);

            if (mItemsAdapter != null) {
                mItemsAdapter.setItemCards(itemCards);

                mItemsAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(itemCards.isEmpty() ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only while the fragment is attached, because `bindViews` needs the context and
     * database manager set in `onAttach`.
     */
    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }

        bindViews();
    }
}
