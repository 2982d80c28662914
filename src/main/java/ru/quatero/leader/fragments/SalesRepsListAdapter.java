package ru.quatero.leader.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.Visitor;
import ru.quatero.leader.utils.AuxManager;

public class SalesRepsListAdapter extends RecyclerView.Adapter<SalesRepsListItemViewHolder> {
    private static final String LOG_TAG = "SalesRepsListAdapter";

    private final Context mContext;
    private ArrayList<Visitor> mSalesReps;
    private SalesRepsListItemViewHolder.Listener mListener;
    /**
     * Starts as 7 dp and is replaced in the constructor by the same length in pixels.
     */
    private int mCornerRadius = 7;
    private String mApiHost;

    public SalesRepsListAdapter(Context context, ArrayList<Visitor> salesReps, SalesRepsListItemViewHolder.Listener listener) {
        mContext = context;
        mListener = listener;
        mSalesReps = salesReps;

        // intValue truncates the converted size. At density 1.5, 7 dp becomes 10.5 and then 10 px.
        mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCornerRadius, context.getResources().getDisplayMetrics())).intValue();
        mApiHost = AuxManager.getInstance(context).getApiHost();
    }

    public ArrayList<Visitor> getSalesReps() {
        return mSalesReps;
    }

    /**
     * Only swaps the list. The caller has to notify the adapter for rows to refresh.
     */
    public void setSalesReps(ArrayList<Visitor> salesReps) { mSalesReps = salesReps; }

    @NonNull
    @Override
    public SalesRepsListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_cell_sales_reps, parent, false);

        return new SalesRepsListItemViewHolder(view, mListener);

    }

    @Override
    public void onBindViewHolder(@NonNull SalesRepsListItemViewHolder holder, final int position) {
        final Visitor salesRep = mSalesReps.get(position);
        String avatar = salesRep.getAvatar();

        if (!TextUtils.isEmpty(avatar)) {
            if (avatar.toLowerCase().startsWith("http://") || avatar.toLowerCase().startsWith("https://"))
                Glide.with(mContext).load(avatar)
                        .transform(new MultiTransformation(new CenterInside(), new RoundedCorners(mCornerRadius)))
                        .into(holder.mAvatarImageView);
            else
                Glide.with(mContext).load(mApiHost + avatar)
                        .transform(new MultiTransformation(new CenterInside(), new RoundedCorners(mCornerRadius)))
                        .into(holder.mAvatarImageView);
        } else {
            // A null or empty avatar shows the no_image drawable with the same transform, so every
            // row keeps the same shape.
            Glide.with(mContext).load(mContext.getDrawable(R.drawable.no_image))
                    .transform(new MultiTransformation(new CenterInside(), new RoundedCorners(mCornerRadius)))
                    .into(holder.mAvatarImageView);
        }

        // The name view shows the rep's country value.
        holder.mNameTextView.setText(salesRep.getCountry());
    }

    @Override
    public int getItemCount() {
        return mSalesReps.size();
    }

}
