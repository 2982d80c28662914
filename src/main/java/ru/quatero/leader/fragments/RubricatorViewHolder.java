/*
 * Holds the views of one rubricator row, found by id in the item view: a chip group for the
 * selected values, a title and an add chip. It also stores the change listener the adapter passes
 * in.
 */
package ru.quatero.leader.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import ru.quatero.leader.R;

public class RubricatorViewHolder extends RecyclerView.ViewHolder {
    public ChipGroup mChipGroup;
    public TextView mTitleTextView;
    public Chip mAddChip;
    private RubricatorListener mCallbackListener;

    public RubricatorViewHolder(View itemView, RubricatorListener listener) {
        super(itemView);

        mCallbackListener = listener;

        mChipGroup = itemView.findViewById(R.id.chipGroup);
        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mAddChip = itemView.findViewById(R.id.addChip);
    }

    /**
     * Callback raised when the selection in a row changes.
     */
    public interface RubricatorListener {
        void onRubricatorChanged();
    }
}
