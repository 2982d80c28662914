/*
 * Holds the views of one sales-rep list row, a name label and an avatar image, and turns a tap
 * anywhere on the row into a Listener call that carries the row's adapter position.
 */
package ru.quatero.leader.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quatero.leader.R;

public class SalesRepsListItemViewHolder extends RecyclerView.ViewHolder {

    public TextView mNameTextView;
    public ImageView mAvatarImageView;

    private SalesRepsListItemViewHolder.Listener mCallbackListener;

    public SalesRepsListItemViewHolder(View itemView, SalesRepsListItemViewHolder.Listener listener) {
        super(itemView);

        mCallbackListener = listener;

        mNameTextView = itemView.findViewById(R.id.nameTextView);
        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);

        //noinspection ConstantConditions
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    // The position is read when the tap happens, so it reflects where the row sits
                    // in the adapter now, not where it was when the holder was created.
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });
    }

    public interface Listener {
        public void onClick(int adapterPosition);
    }
}
