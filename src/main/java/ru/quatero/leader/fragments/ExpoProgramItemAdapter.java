/*
 * Lists exposition program items in a RecyclerView, showing a filtered copy of the full item list
 * that the caller supplies. setFilter rebuilds that copy by start-time window and labels, then
 * redraws every row. onBindViewHolder reads the copy at each position and sets each view's
 * visibility on every bind, because recycled holders keep the state of earlier rows. Listener
 * positions index the same filtered copy, so callers must resolve them through
 * getFilteredProgramItems().
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.ExpoProgramItem;

/**
 * Program item rows: time, name, hall, a favourite checkbox and, for an item with a link, a
 * broadcast button. Rows show getFilteredProgramItems(), the items that pass the filter; listener
 * positions index that list.
 */
public class ExpoProgramItemAdapter extends RecyclerView.Adapter<ExpoProgramItemViewHolder> {
    private static final String LOG_TAG = "ExpoProgramItemAdapter";

    /**
     * The caller's list is kept by reference, not copied. Rows read only the filtered copy, so
     * changes to this list reach the screen only after the next setFilter call.
     */
    private final ArrayList<ExpoProgramItem> mProgramItems;
    private final ArrayList<ExpoProgramItem> mFilteredProgramItems = new ArrayList<>();
    private final ExpoProgramItemViewHolder.ExpoProgramItemListener mListener;
    private final boolean mShowFavorite;
    private final boolean mShowTime;

    /**
     * @param showFavorite shows the favourite checkbox
     * @param showTime     shows the time and hall (off for vacancies)
     */
    public ExpoProgramItemAdapter(Context context, ArrayList<ExpoProgramItem> programItems,
                                  ExpoProgramItemViewHolder.ExpoProgramItemListener listener,
                                  boolean showFavorite, boolean showTime) {
        mProgramItems = programItems;
        mListener = listener;
        mShowFavorite = showFavorite;
        mShowTime = showTime;
        // The filtered copy starts with every item, so an adapter that is never filtered shows
        // them all.
        mFilteredProgramItems.addAll(programItems);
    }

    /**
     * Keeps the items that start within [from, to) (any time when from >= to) and carry one of
     * the labels (any when labels is empty).
     */
    public void setFilter(long from, long to, Collection<String> labels) {
        mFilteredProgramItems.clear();
        for (ExpoProgramItem item : mProgramItems) {
            // The window is half-open. With from at 10:00 and to at 12:00, an item starting at
            // 11:59 passes and one starting at 12:00 does not. Passing from = to = 0 turns the
            // time filter off.
            boolean inTime = from >= to || (item.getDateStart() >= from && item.getDateStart() < to);
            // When labels are asked for, an item passes only if at least one of its own labels is
            // in the set. An item with no labels then never passes.
            boolean labelled = labels.isEmpty();
            for (String label : splitLabels(item.getLabels())) {
                labelled |= labels.contains(label);
            }
            if (inTime && labelled) {
                mFilteredProgramItems.add(item);
            }
        }
        // The whole list is rebuilt, so there are no item-level change notifications to send.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list the rows show, not a copy, so a listener position maps straight to an
     * item here.
     */
    public ArrayList<ExpoProgramItem> getFilteredProgramItems() {
        return mFilteredProgramItems;
    }

    /**
     * The labels of a comma-separated labels string, trimmed, empty ones left out.
     */
    public static ArrayList<String> splitLabels(String labels) {
        ArrayList<String> result = new ArrayList<>();
        // A null or empty string gives an empty list. For example, " a, ,b ," gives [a, b].
        for (String label : TextUtils.isEmpty(labels) ? new String[0] : labels.split(",")) {
            if (!label.trim().isEmpty()) {
                result.add(label.trim());
            }
        }
        return result;
    }

    @NonNull
    @Override
    public ExpoProgramItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_expo_program_item, parent, false);
        return new ExpoProgramItemViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpoProgramItemViewHolder holder, int position) {
        ExpoProgramItem item = mFilteredProgramItems.get(position);
        // The prename is followed by a space only when it is non-empty, and a null name becomes
        // "". The joined text is parsed as HTML, so markup in either part is rendered.
        String name = TextUtils.isEmpty(item.getPrenameLocalized()) ? "" : item.getPrenameLocalized() + " ";
        name += item.getNameLocalized() == null ? "" : item.getNameLocalized();
        holder.mNameTextView.setText(Html.fromHtml(name));

        if (mShowTime) {
            // The format uses the device locale and is created on each bind. A 09:05 to 10:30 item
            // shows "09:05 – 10:30".
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            holder.mTimeTextView.setText(format.format(new Date(item.getDateStart())) + " – " + format.format(new Date(item.getDateEnd())));
            holder.mHallTextView.setText(item.getHallNameLocalized());
        }
        holder.mTimeTextView.setVisibility(mShowTime ? View.VISIBLE : View.GONE);
        // Even in time mode, the hall line is hidden for an item without a hall name.
        holder.mHallTextView.setVisibility(mShowTime && !TextUtils.isEmpty(item.getHallNameLocalized()) ? View.VISIBLE : View.GONE);

        // The checkbox is set on every bind so a recycled holder does not keep the previous row's
        // state. The favourite is looked up with the item's own exposition id.
        holder.mFavoriteCheckBox.setChecked(item.isFavorite(item.getExpositionId()));
        holder.mFavoriteCheckBox.setVisibility(mShowFavorite ? View.VISIBLE : View.GONE);
        holder.mBroadcastButton.setVisibility(TextUtils.isEmpty(item.getLink()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mFilteredProgramItems.size();
    }
}
