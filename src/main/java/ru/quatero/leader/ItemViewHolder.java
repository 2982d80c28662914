/*
 * Holds the views of one item cell and turns a tap anywhere on the cell into a callback carrying
 * the cell's adapter position.
 */
package ru.quatero.leader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for an item
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The fields are public so that ItemsAdapter can fill them directly in onBindViewHolder.
     */
    public TextView mItemTitleTextView;
    public ImageView mItemImageView;
    public ImageView mCompanyLogoImageView;
    public TextView mItemDateCheckTextView;
    public TextView mExpoNameTextView;
    public TextView mItemFullTextTextView;
    private ItemCallbackListener mItemCallbackListener;

    public ItemViewHolder(View itemView, ItemCallbackListener callbackListener) {
        super(itemView);

        mItemCallbackListener = callbackListener;

        mItemTitleTextView = itemView.findViewById(R.id.itemTitleTextView);
        mItemImageView = itemView.findViewById(R.id.itemImageView);
        mCompanyLogoImageView = itemView.findViewById(R.id.companyLogoImageView);
        mItemDateCheckTextView = itemView.findViewById(R.id.itemDateCheckTextView);
        mExpoNameTextView = itemView.findViewById(R.id.expoNameTextView);
        mItemFullTextTextView = itemView.findViewById(R.id.itemFullTextTextView);

        // The position is read when the tap happens, so a reused holder reports its current row;
        // it is RecyclerView.NO_POSITION if the position is not known at that moment.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (mItemCallbackListener != null) {
                    mItemCallbackListener.onClicked(getAdapterPosition());
                }
            }
        });
    }

    public interface ItemCallbackListener {
    	/**
    	 * Listener method for navigating to the item details.
    	 * @param position Position in the adapter of the item.
    	 */
        void onClicked(int position);
    }
}
