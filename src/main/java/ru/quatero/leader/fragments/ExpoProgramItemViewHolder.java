/*
 * Holds the views of one program row and turns taps on the row, the favourite checkbox and the
 * broadcast button into listener calls. Each call carries the holder's adapter position. The
 * adapter writes the public view fields directly when binding. A tap is dropped when the listener
 * is null or the holder has no position.
 */
package ru.quatero.leader.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quatero.leader.R;

/**
 * View holder for one program item row. The adapter fills the public views; taps are reported by
 * adapter position.
 */
public class ExpoProgramItemViewHolder extends RecyclerView.ViewHolder {
    public TextView mTimeTextView;
    public TextView mNameTextView;
    public TextView mHallTextView;
    public CheckBox mFavoriteCheckBox;
    public Button mBroadcastButton;

    /**
     * May be null, in which case every tap is ignored.
     */
    private ExpoProgramItemListener mCallbackListener;

    public ExpoProgramItemViewHolder(View itemView, ExpoProgramItemListener callbackListener) {
        super(itemView);
        mCallbackListener = callbackListener;

        mTimeTextView = itemView.findViewById(R.id.timeTextView);
        mNameTextView = itemView.findViewById(R.id.nameTextView);
        mHallTextView = itemView.findViewById(R.id.hallTextView);
        mFavoriteCheckBox = itemView.findViewById(R.id.favoriteCheckBox);
        mBroadcastButton = itemView.findViewById(R.id.broadcastButton);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() is NO_POSITION while the row is being removed or before
                // layout. Skipping that case keeps -1 from reaching a listener that indexes the
                // filtered list.
                if (mCallbackListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });
        // A click, not a checked-change listener, so binding a row does not report a change.
        mFavoriteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The click has already toggled the box when this runs, so isChecked() is the
                    // new state the user chose.
                    mCallbackListener.onCheckedChange(getAdapterPosition(), mFavoriteCheckBox.isChecked());
                }
            }
        });
        mBroadcastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mCallbackListener.onBroadcastClicked(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Positions passed here index the adapter's filtered items, not its full source list.
     */
    public interface ExpoProgramItemListener {
        void onClick(int position);

        void onCheckedChange(int position, boolean isChecked);

        void onBroadcastClicked(int position);

        /**
         * None of the holder's taps calls this method.
         */
        void onReloadResult(boolean success);
    }
}
