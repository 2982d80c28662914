/*
 * Inflates the exposition map layout and keeps its zoomable TouchImageView. When the activity is
 * created, and only if a context and arguments are present, it fetches the user profile and
 * obtains the DatabaseManager for that user's GUID without keeping the result.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.quatero.leader.R;
import ru.quatero.leader.ui.TouchImageView;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.DatabaseManager;

public class TicketFragment extends Fragment {

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    private static final String LOG_TAG = "TicketFragment";

    private Context mContext;

    private UserProfile mUserProfile;
    private View mView;
    private TouchImageView mTouchImageView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TicketFragment.
     */
    public static TicketFragment newInstance() {
        // newInstance creates the fragment without arguments. A fragment built this way returns at
        // the arguments check in onActivityCreated and never reaches the profile or the database.
        return new TicketFragment();
    }

    public TicketFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (mView == null) {
            // Inflated once and reused on later onCreateView calls, while the image view is looked
            // up again each time.
            mView = inflater.inflate(R.layout.fragment_exposition_map, container, false);
        }

        mTouchImageView = mView.findViewById(R.id.touchImageView);

        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // if we have no context, we could do nothing
        if (mContext == null) return;
        Bundle args = getArguments();
        if (args == null) return;

        mUserProfile = UserProfile.getInstance();
        // The returned manager is discarded, so only the getInstance call itself has any effect.
        DatabaseManager.getInstance(mContext, mUserProfile.getUserGuid());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onActivityCreated needs this context and does nothing while it is null.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

}
