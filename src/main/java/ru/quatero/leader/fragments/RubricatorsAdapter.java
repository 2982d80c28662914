/*
 * Shows one row per Directory category. Each row has the category title, a closable chip for each
 * selected child and an add chip that opens a multi-choice dialog over all of that category's
 * children. The selection lives in the list returned by getSelectedChildItems and is changed in
 * place. Every change then rebinds the row with notifyItemChanged and reports to the listener
 * given to the constructor. The display language is read once from AuxManager when the adapter is
 * built.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.Directory;
import ru.quatero.leader.utils.AuxManager;

public class RubricatorsAdapter extends RecyclerView.Adapter<RubricatorViewHolder> {
    private static final String LOG_TAG = "recyclerViewAdapter";

    private final Context mContext;
    /**
     * Notified after every change made through a chip's close icon or the dialog's positive
     * button.
     */
    private RubricatorViewHolder.RubricatorListener mRubricatorListener;
    /**
     * Fixed at construction, so a later language change needs a new adapter to take effect.
     */
    private String mLang;
    /**
     * Held by reference, and the categories' selected lists are changed in place, so the caller's
     * objects carry the user's choices.
     */
    private ArrayList<Directory> mCategories;

    public RubricatorsAdapter(Context context, ArrayList<Directory> categories, RubricatorViewHolder.RubricatorListener listener) {
        mContext = context;
        mRubricatorListener = listener;
        mCategories = categories;
        mLang = AuxManager.getInstance(context).getDesiredLanguage();
    }

    @NonNull
    @Override
    public RubricatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_cell_rubricators_group, parent, false);

        // Each holder gets an empty listener. Selection changes are reported through
        // mRubricatorListener instead.
        return new RubricatorViewHolder(view, new RubricatorViewHolder.RubricatorListener() {
            @Override
            public void onRubricatorChanged() {

            }
        }) ;

    }

    @Override
    public void onBindViewHolder(@NonNull RubricatorViewHolder holder, final int position) {
        final Directory category = mCategories.get(position);
        final ArrayList<Directory> rubricatorItems = category.getChildItems();

        holder.mTitleTextView.setText(category.getLeveledTitle(mLang));

        // Chip ids start at position × 1000 and count up. Row 2's chips get 2000, 2001 and so on,
        // so ids stay distinct across rows while a row has fewer than 1000 selected values.
        int chipId = position * 1000;
        // Holders are recycled, so the previous row's chips are removed before new ones are added.
        holder.mChipGroup.removeAllViews();                 // clear all

        for (final Directory rubricatorValue : category.getSelectedChildItems()) {
            final Chip chip = new Chip(mContext);
            chip.setId(chipId);
            chip.setText(rubricatorValue.getLeveledTitle(mLang));
            chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
            chip.setCloseIconVisible(false);
            chip.setTextColor(Color.parseColor("#000000"));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            chip.setChipCornerRadius(mContext.getResources().getDimension(R.dimen.defaultCornerRadius));
            chip.setCloseIconVisible(true);
            // Removing a value from the selected list and rebinding the row with notifyItemChanged
            // makes its chip disappear.
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    category.getSelectedChildItems().remove(rubricatorValue);
                    mRubricatorListener.onRubricatorChanged();
                    notifyItemChanged(position);
                }
            });
            holder.mChipGroup.addView(chip);
            chipId++;
        }

        holder.mAddChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(category.getTitle(mLang));

                // Both arrays are parallel to rubricatorItems by index. The dialog's initial check
                // states come from whether each child is already in the selected list.
                String [] items = new String[rubricatorItems.size()];
                final boolean [] selected = new boolean[rubricatorItems.size()];

                int i = 0;
                for (Directory item : rubricatorItems) {
                    items[i] = item.getLeveledTitle(mLang);
                    selected[i] = category.getSelectedChildItems().contains(item);
                    i++;
                }

                builder.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // A tap only marks the value. The positive button applies the marks to
                        // the selection, so cancel leaves it as it was.
                        selected[which] = isChecked;
                    }
                });
                builder.setPositiveButton(mContext.getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Applies the marks in order. An unchecked item is removed, and a checked
                        // item is added only if absent, so no value is duplicated. Example:
                        // children A, B, C with selection {A}; the user unchecks A and checks C,
                        // so A is removed, C is added and the result is {C}.
                        for (int j = 0; j < selected.length; j++) {
                            if (!selected[j]) {
                                category.getSelectedChildItems().remove(rubricatorItems.get(j));
                            } else if (!category.getSelectedChildItems().contains(rubricatorItems.get(j))) {
                                category.getSelectedChildItems().add(rubricatorItems.get(j));
                            }
                        }
                        notifyItemChanged(position);
                        mRubricatorListener.onRubricatorChanged();
                    }
                });
                // A null listener means Cancel just closes the dialog, and the marks in selected
                // are discarded.
                builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public interface RubricatorListener {
        void onRubricatorChanged();
    }
}
