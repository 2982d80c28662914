/*
 * Shows one image in a zoomable view, chosen from the fragment arguments. If an app image id is
 * given and found in the database, that image is loaded, preferring its local file and otherwise
 * using its URL. Failing that, the exposition's scheme or driving-directions path is used, with
 * relative paths prefixed by the API host. Glide loads the chosen source with no_image as the
 * placeholder and the error image. The inflated view is cached, so the image is bound only once
 * per fragment instance.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.MobAppImage;
import ru.quatero.leader.providers.MobAppImageProvider;
import ru.quatero.leader.ui.TouchImageView;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * The exposition's scheme (layout) or driving directions in a zoomable image, or the app image a
 * push message names. Its host is MapActivity, so it asks nothing of its activity.
 */
public class ExpositionMapFragment extends Fragment {
    private static final String LOG_TAG = "ExpositionMapFragment";

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY = "showLayoutFirst";
    /**
     * A company id (the exhibitor's company), -1 for none.
     */
    public static final String EXHIBITOR_ID_BUNDLE_KEY = "exhibitorId";
    public static final String MOB_APP_IMAGE_ID_BUNDLE_KEY = "mobAppImageId";

    private View mView;
    private TouchImageView mTouchImageView;

    /**
     * @param showLayoutMapFirst the scheme (true) or the driving directions (false)
     * @param mobAppImageId      an app image shown instead, -1 for none
     */
    public static ExpositionMapFragment newInstance(long expositionId, boolean showLayoutMapFirst, long exhibitorId, long mobAppImageId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putBoolean(SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, showLayoutMapFirst);
        args.putLong(EXHIBITOR_ID_BUNDLE_KEY, exhibitorId);
        args.putLong(MOB_APP_IMAGE_ID_BUNDLE_KEY, mobAppImageId);
        ExpositionMapFragment fragment = new ExpositionMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later onCreateView calls return the cached view with its already loaded image, so
        // bindImage is not repeated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_exposition_map, container, false);
            mTouchImageView = mView.findViewById(R.id.touchImageView);
            bindImage();
        }
        return mView;
    }

    private void bindImage() {
        Context context = requireContext();
        Bundle args = requireArguments();
        String lang = AuxManager.getInstance(context).getDesiredLanguage();
        // The database is opened per user, keyed by the current profile's GUID.
        DatabaseManager databaseManager = DatabaseManager.getInstance(context, UserProfile.getInstance().getUserGuid());

        Object model = null;
        // Any negative id, including the default -1, skips the lookup.
        long mobAppImageId = args.getLong(MOB_APP_IMAGE_ID_BUNDLE_KEY, -1);
        MobAppImage mobAppImage = mobAppImageId < 0 ? null : new MobAppImageProvider(databaseManager.getDb(), lang).select(mobAppImageId);
        if (mobAppImage != null) {
            // the sync keeps a copy of the app images
            File file = mobAppImage.getImageLocalFile(context, lang);
            model = file.exists() ? file : mobAppImage.getImageUrl(lang);
        } else {
            // No default is given here, so a missing key reads as 0.
            Exposition exposition = new ExpositionProvider(databaseManager.getDb(), lang).select(args.getLong(EXPOSITION_ID_BUNDLE_KEY));
            if (exposition != null) {
                String path = args.getBoolean(SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY) ? exposition.getLayoutExpo() : exposition.getDrivingDirections();
                if (!TextUtils.isEmpty(path)) {
                    // The check uses a lowercased prefix, so both "http" and "HTTPS" URLs pass
                    // through unchanged. A path such as "/maps/hall.png" gets the API host
                    // prepended.
                    model = path.toLowerCase().startsWith("http") ? path : AuxManager.getInstance(context).getApiHost() + path;
                }
            }
        }
        // A model still null at this point also ends on the no_image drawable. Tying the request
        // to the fragment lets Glide stop it when the fragment stops.
        Glide.with(this)
                .load(model)
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(mTouchImageView);
    }
}
