/*
 * Holds the title and icon views of one main-menu row and reports taps on the row with its adapter
 * position.
 */
package ru.quatero.leader.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quatero.leader.R;

public class MainMenuItemViewHolder extends RecyclerView.ViewHolder {
    public TextView mTitleTextView;
    public ImageView mIconImageView;
    private MainMenuItemListener mCallbackListener;

    public MainMenuItemViewHolder(View view, MainMenuItemListener callbackListener) {
        super(view);

        mCallbackListener = callbackListener;

        mTitleTextView = view.findViewById(R.id.titleTextView);
        mIconImageView = view.findViewById(R.id.iconImageView);

        // `getAdapterPosition` can be `RecyclerView.NO_POSITION` (-1) while the layout is
        // changing; the listener receives it as it is.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallbackListener != null) {
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });
    }

    public interface MainMenuItemListener {
        void onClick(int position);
    }
}
