/*
 * Shows the photo galleries of one exposition as a three-column grid and opens an image activity
 * when a tile is tapped. newInstance stores the exposition id in the arguments, onAttach takes the
 * host activity as the callback interface and gets the database manager for its user GUID, and
 * onActivityCreated then loads the exposition and its galleries and binds them to the RecyclerView
 * made in onCreateView. onResume and onPause hide and restore the host action bar's custom view
 * and set its title.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quatero.leader.GalleryViewAdapter;
import ru.quatero.leader.ImageUrlActivity;
import ru.quatero.leader.MainActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.ExpoGalleryProvider;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.Gallery;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

public class ExpoGalleryFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the exposition id that bindRecyclerView reads
     * back.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private static final String LOG_TAG = "ExpoGalleryFragment";

    /**
     * Kept across view recreation so onCreateView inflates the layout only once and later returns
     * the same view and RecyclerView.
     */
    private View mView;

    private Exposition mExposition;

    private RecyclerView mRecyclerView;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onActivityCreated calls
     * bindRecyclerView.
     */
    private DatabaseManager mDatabaseManager;

    private Context mContext;

    /**
     * The host activity, cast in onAttach; it supplies the user GUID and interface settings and is
     * cleared in onDetach.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    /**
     * Passing the id through arguments rather than a field lets it survive when the system
     * recreates the fragment with the empty constructor.
     */
    public static ExpoGalleryFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);

        ExpoGalleryFragment fragment = new ExpoGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ExpoGalleryFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_gallery, container, false);
            mRecyclerView = mView.findViewById(R.id.recyclerView);
        }

        return mView;
    }

    /**
     * Reads the exposition and its galleries in the language AuxManager reports, then sets up the
     * grid; any exception is only printed, leaving the grid without an adapter.
     */
    private void bindRecyclerView() {
        try {
            Bundle arguments = getArguments();
            // A fragment built without newInstance has no arguments, so nothing is loaded and the
            // grid stays empty.
            if (arguments == null) {
                return;
            }

            long expositionId = arguments.getLong(EXPOSITION_ID_BUNDLE_KEY);

            mExposition = (new ExpositionProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage())).select(expositionId);

            ArrayList<Gallery> galleriesList = (new ExpoGalleryProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage())).selectByExpoId(expositionId);

            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setHasFixedSize(true);
            // The cached view keeps its decorations when this method runs again, so adding another
            // one each time would stack the offsets.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int itemPosition = parent.getChildAdapterPosition(view);
                        if (parent.getAdapter() == null)
                            return;

                        int itemCount = parent.getAdapter().getItemCount();
                        // 8 dp converted to pixels: at a display density of 2.0 this gives 16 px
                        // on each side, so neighbouring tiles end up 32 px apart.
                        int margin = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                                getResources().getDisplayMetrics())).intValue();
                        outRect.left = margin;
                        outRect.right = margin;
                        outRect.top = margin;
                        outRect.bottom = margin;
                    }
                });
            }
            GalleryViewAdapter galleryListAdapter = new GalleryViewAdapter(mContext, galleriesList,
                    new GalleryViewAdapter.CallbackListener() {
                        @Override
                        public void onClick(int pos) {

                            // The tapped adapter position goes as "index" together with the
                            // exposition id, its short name as title and the user GUID.
                            Intent intent = new Intent(mContext, ImageUrlActivity.class);
                            intent.putExtra("title",
                                    mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
                            intent.putExtra("index", pos);
                            intent.putExtra("expoId", mExposition.getId());
                            intent.putExtra("userGuid", mCallbackListener.getUserGUID());
                            startActivity(intent);
                        }
                    });
            mRecyclerView.setAdapter(galleryListAdapter);
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindSelectedMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        try {
            // If the host does not implement the interface, the cast fails and is rethrown with a
            // message naming the host.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface)context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        }
        catch (ClassCastException cce) {
            throw new ClassCastException(mContext.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping these references on detach stops the fragment from holding the activity after
        // leaving it.
        mContext = null;
        mCallbackListener = null;
    }

    private void bindSelectedMode() {
        bindRecyclerView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes onResume: shows the custom view again, or, when the bar has none, puts back the
        // exposition's short name as the title.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            View customView = actionBar.getCustomView();
            if (customView != null)
                customView.setVisibility(View.VISIBLE);
            else
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the host's custom view and titles the bar with the EXPO_GALLERY string from the
        // interface settings in the context's language, or the bundled photo gallery string when
        // no settings exist, and shows the up arrow.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            if (customView != null)
                customView.setVisibility(View.GONE);
        }
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if (interfaceSettings != null)
            actionBar.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.EXPO_GALLERY)
                    .get(InterfaceLanguage.initFromContext(mContext), mContext));
        else
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_photo_gallery));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
