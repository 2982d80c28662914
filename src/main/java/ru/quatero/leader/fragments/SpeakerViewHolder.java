/*
 * Holds the company, post, avatar and full-name views of one speaker cell and forwards a tap on
 * the cell to a SpeakerListener. SpeakersAdapter creates each holder with the fragment's listener,
 * and the fragment maps the reported position back to a speaker in the adapter's list.
 */
package ru.quatero.leader.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quatero.leader.R;

public class SpeakerViewHolder extends RecyclerView.ViewHolder {

    public TextView mCompanyNameTextView;
    public TextView mPostTextView;
    public ImageView mAvatarImageView;
    public TextView mFullNameTextView;

    private SpeakerListener mCallbackListener;

    public SpeakerViewHolder(View itemView, SpeakerListener callbackListener) {
        super(itemView);

        mCallbackListener = callbackListener;

        mCompanyNameTextView = itemView.findViewById(R.id.companyNameTextView);
        mPostTextView = itemView.findViewById(R.id.postTextView);
        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);
        mFullNameTextView = itemView.findViewById(R.id.fullnameTextView);

        //noinspection ConstantConditions
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and taps are then ignored. The position comes from
                // getAdapterPosition at click time, so it matches the adapter's current list.
                if (mCallbackListener != null) {
                    mCallbackListener.onSpeakerClick(getAdapterPosition());
                }
            }
        });
    }

    public interface SpeakerListener {
        public void onSpeakerClick(int adapterPosition);
    }
}
