/*
 * Holds the views of one news cell and lets its description expand and collapse. A tap on the cell
 * passes the adapter position to the listener. A tap on the more button toggles the description
 * between three lines and its full line count, animated over 300 ms. The expanded state lives only
 * in the TextView's maxLines, which collapse() resets whenever the adapter binds an item.
 */
package ru.quatero.leader;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class NewsViewHolder extends RecyclerView.ViewHolder {

    private String mExpand;
    private String mCollapse;

    public interface NewsCallbackListener {
        void onClicked(int position);
    }

    private NewsCallbackListener mNewsCallbackListener;
    public TextView mTitleTextView;
    public TextView mDateTextView;
    public ImageView mImageView;
    public TextView mDescriptionTextView;
    private Button mMoreImageButton;

    public NewsViewHolder(View itemView, NewsCallbackListener newsCallbackListener, String expand, String collapse) {
        super(itemView);

        mExpand = expand;
        mCollapse = collapse;

        mNewsCallbackListener = newsCallbackListener;
        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mDescriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        mImageView = itemView.findViewById(R.id.imageView);
        mDateTextView = itemView.findViewById(R.id.dateTextView);
        mMoreImageButton = itemView.findViewById(R.id.moreImageButton);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) during adapter updates,
                // so the listener can receive -1.
                if (mNewsCallbackListener != null)
                    mNewsCallbackListener.onClicked(NewsViewHolder.this.getAdapterPosition());
            }
        });

        // Marks the cell so it is measured again on the next layout pass.
        itemView.forceLayout();

        // скорость анимации в миллисекундах
        final int speed = 300;

        if (mMoreImageButton != null)
            mMoreImageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Three or fewer lines counts as collapsed. With ten lines of text, a tap
                    // animates maxLines from 3 to 10 and shows the collapse label; the next tap
                    // sees 10 and animates back to 3.
                    if (mDescriptionTextView.getMaxLines() <= 3) {
                        // ObjectAnimator calls setMaxLines on each frame, which is why the
                        // property is named "maxLines".
                        ObjectAnimator.ofInt(mDescriptionTextView, "maxLines", mDescriptionTextView.getLineCount())
                                .setDuration(speed).start();
                        mMoreImageButton.setText(mCollapse);
                    } else {
                        ObjectAnimator.ofInt(mDescriptionTextView, "maxLines", 3).setDuration(speed).start();
                        mMoreImageButton.setText(mExpand);
                    }
                }
            });
    }

    /**
     * A recycled holder may still be expanded for the item it showed before, so each bound item
     * starts collapsed.
     */
    void collapse() {
        mDescriptionTextView.setMaxLines(3);
        if (mMoreImageButton != null)
            mMoreImageButton.setText(mExpand);
    }
}
