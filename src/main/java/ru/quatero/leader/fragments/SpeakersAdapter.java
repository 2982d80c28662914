/*
 * Feeds a RecyclerView with speaker cells from a list that the owner can replace. Each bind loads
 * the avatar through Glide as a circle and fills the post and name views with text localized to
 * the language AuxManager reports at bind time. A language change therefore shows up as rows are
 * rebound.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.Speaker;
import ru.quatero.leader.utils.AuxManager;

public class SpeakersAdapter extends RecyclerView.Adapter<SpeakerViewHolder> {
    private static final String LOG_TAG = "SpeakersAdapter";

    /**
     * Starts as 7 and is replaced in the constructor with the pixel size of 7 dp. At a density of
     * 2.0 it becomes 14.
     */
    private int mCornerRadius=7;

    private final Context mContext;
    private ArrayList<Speaker> mSpeakers;
    private String mApiHost;
    private SpeakerViewHolder.SpeakerListener mSpeakerListener;

    public SpeakersAdapter(Context context, ArrayList<Speaker> speakers, SpeakerViewHolder.SpeakerListener speakerListener) {
        mContext = context;
        // The list is held by reference, and getSpeakers returns this same instance, which the
        // fragment indexes with click positions.
        mSpeakers = speakers;
        mApiHost = AuxManager.getInstance(context).getApiHost();
        mSpeakerListener = speakerListener;
        mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,mCornerRadius,context.getResources().getDisplayMetrics())).intValue();
    }

    /**
     * Replaces the whole list and redraws every row. The list must not be null, because
     * getItemCount reads its size.
     */
    public void setSpeakers(ArrayList<Speaker> speakers) {
        mSpeakers = speakers;
        notifyDataSetChanged();
    }

    public ArrayList<Speaker> getSpeakers() {
        return mSpeakers;
    }


    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_speaker_single, parent, false);
        return new SpeakerViewHolder(view, mSpeakerListener);
    }

    @Override
    public void onBindViewHolder(SpeakerViewHolder holder, int position) {
        String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();
        Speaker s = mSpeakers.get(position);
        String avatar = s.getImage();
        if (!TextUtils.isEmpty(avatar)) {
            // Absolute http or https addresses, matched regardless of case, load as given.
            // Anything else is treated as a path and appended to the API host, so "img/a.png"
            // loads from mApiHost followed by "img/a.png".
            if (avatar.toLowerCase().startsWith("http://") || avatar.toLowerCase().startsWith("https://")) {
                Glide
                        .with(mContext)
                        .load(avatar)
                        .centerInside()
                        .circleCrop()
                        .into(holder.mAvatarImageView);
            } else {
                Glide
                        .with(mContext)
                        .load(mApiHost+avatar)
                        .centerInside()
                        .circleCrop()
                        .into(holder.mAvatarImageView);
            }
        }
        else {
            // A null or empty image value shows the bundled no_image drawable. Every branch loads
            // something, so a recycled cell does not keep another speaker's avatar.
            Glide
                    .with(mContext)
                    .load(mContext.getDrawable(R.drawable.no_image))
                    .centerInside()
                    .circleCrop()
                    .into(holder.mAvatarImageView);
        }
        try {
            // The description is parsed as HTML and reduced to plain text, so tags and styling are
            // dropped. If any step throws, the error is printed and the text views that were not
            // yet set keep what they showed before.
            Spanned htmltext = Html.fromHtml(s.getLocalizedDescription(desiredLanguage));
            String stringText = htmltext.toString();
            holder.mPostTextView.setText(stringText);
            holder.mFullNameTextView.setText(s.getLocalizedName(desiredLanguage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mSpeakers.size();
    }
}
