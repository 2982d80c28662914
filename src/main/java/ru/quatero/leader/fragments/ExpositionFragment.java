/*
 * Shows the exposition's main menu as a three-column grid built from the host's InterfaceSettings.
 * Section headers span the full width and menu items take one cell each. A tap resolves its
 * position to a MainMenuItem and hands the item's type to MainActivity.openMenuItem. The host must
 * implement MainFragmentInterface, which supplies the settings and the bottom-menu and search
 * controls. onSyncCompleted reloads the sections after the data changes.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quatero.leader.MainActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItem;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.menu.MainMenuSection;
import ru.quatero.leader.providers.Directory;

/**
 * The exposition's main menu: its sections and items in a grid. A tap opens the item through
 * MainActivity.
 */
public class ExpositionFragment extends Fragment {
    private static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    /**
     * Used both as the grid's span count and as a header's span size, which keeps headers exactly
     * one row wide.
     */
    private static final int COLUMNS = 3;

    private MainFragmentInterface mCallbackListener;
    private MainMenuItemsAdapter mAdapter;

    public static ExpositionFragment newInstance(long expositionId) {
        ExpositionFragment fragment = new ExpositionFragment();
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is unchecked, so a host that does not implement the interface fails with
        // ClassCastException at attach time.
        mCallbackListener = (MainFragmentInterface) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exposition, container, false);

        mAdapter = new MainMenuItemsAdapter(getContext(), getSections(), new MainMenuItemViewHolder.MainMenuItemListener() {
            @Override
            public void onClick(int position) {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The position may hold a section header, which is not a MainMenuItem and opens
                // nothing. In a host other than MainActivity, taps do nothing.
                Object item = mAdapter.getItem(position);
                if (item instanceof MainMenuItem && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openMenuItem(((MainMenuItem) item).getType());
                }
            }
        });
        // Missing arguments or a missing key both give -1.
        mAdapter.setExpositionId(getArguments() != null ? getArguments().getLong(EXPOSITION_ID_BUNDLE_KEY, -1) : -1);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 columns, a header at position 0 takes all 3 spans and the items after it
                // take 1 each, so they fill rows of three.
                return mAdapter.getItemViewType(position) == MainMenuItemsAdapter.SECTION_VIEW_TYPE ? COLUMNS : 1;
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume, since other screens may have moved the bottom-menu selection or
        // shown search.
        mCallbackListener.selectBottomMenuItem(MainMenuItemType.MENU);
        mCallbackListener.setSearchVisibility(false);
    }

    private ArrayList<MainMenuSection> getSections() {
        InterfaceSettings settings = mCallbackListener.getInterfaceSettings();
        // Null settings give an empty list, so the grid stays empty instead of failing.
        return settings != null ? settings.getMainMenuSections() : new ArrayList<MainMenuSection>();
    }

    /**
     * The menu settings may have changed with the data.
     */
    public void onSyncCompleted() {
        // mAdapter is null until onCreateView runs. An earlier sync is skipped here, and the view
        // then reads the current sections when it is created.
        if (mAdapter != null) {
            mAdapter.setMainMenuSections(getSections());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * What the screens shown in MainActivity (or another host) ask of their host.
     */
    public interface MainFragmentInterface {
        String getUserGUID();

        long getCurrentUserId();

        String getCurrentUsername();

        InterfaceSettings getInterfaceSettings();

        boolean isDemoMode();

        ArrayList<Directory> getVisitorCategories();

        String getVisitorSearchString();

        void setVisitorSearchString(String searchString);

        void selectBottomMenuItem(MainMenuItemType bottomMenuItemType);

        void setSyncOnResume(boolean syncOnResume);

        void setSearchVisibility(boolean isVisibility);
    }
}
