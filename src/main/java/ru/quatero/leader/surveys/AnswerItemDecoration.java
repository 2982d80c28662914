package ru.quatero.leader.surveys;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AnswerItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;

    public AnswerItemDecoration(int span) {
        this.mSpanCount = span;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State
                                       state) {
        int position = parent.getChildAdapterPosition(view);

        // A zero remainder means the last row is full. With 7 items and span 3 only position 6
        // loses its bottom gap; with 8 items positions 6 and 7 do; with 6 items positions 3–5 do.
        float check = parent.getAdapter().getItemCount() % mSpanCount;

        if ((check == 0 && parent.getAdapter().getItemCount() - (parent.getChildAdapterPosition(view) + 1) < mSpanCount) || (check != 0 && parent.getAdapter().getItemCount() - (position + 1) < check)) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = 16;
        }

        if (mSpanCount > 1) {
            // Items in the first column get a 16 px gap on the right.
            if (parent.getChildAdapterPosition(view) % mSpanCount == 0) {
                outRect.right = 16;
            }
        }


    }
}
