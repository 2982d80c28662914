/*
 * Binds item cards to ItemViewHolder cells in a RecyclerView. Each cell gets the item image and
 * the company logo through Glide, the HTML title and full text, the check date, and one exposition
 * title shared by all cells. Taps are forwarded to the callback given to the constructor.
 */
package ru.quatero.leader;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import ru.quatero.leader.providers.ItemCard;
import ru.quatero.leader.utils.AuxManager;

public class ItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private static final String LOG_TAG = "ItemsAdapter";
    private final Context mContext;
    private ArrayList<ItemCard> mItemCards;
    private String mApiHost;
    private String mExpositionTitle;
    private ItemViewHolder.ItemCallbackListener mItemCallbackListener;

    public ItemsAdapter(Context context, ArrayList<ItemCard> itemCards, String expoTitle, ItemViewHolder.ItemCallbackListener callbackListener) {
        mContext = context;
        mItemCards = itemCards;
        // The API host is read once here and put in front of every image and logo path.
        mApiHost = AuxManager.getInstance(context).getApiHost();
        mExpositionTitle = expoTitle;
        mItemCallbackListener = callbackListener;
    }
    
    public ArrayList<ItemCard> getItemCards() {
    	return mItemCards;
    }
    
    /**
     * Only the reference is swapped and no change is announced, so the caller must notify the
     * adapter before the list is drawn again.
     */
    public void setItemCards(ArrayList<ItemCard> itemCards) {
    	mItemCards = itemCards;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_item, parent, false);
        // Every holder gets the same callback listener.
        return new ItemViewHolder(itemLayoutView, mItemCallbackListener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        // The position indexes mItemCards directly; RecyclerView only asks for positions below
        // getItemCount.
        ItemCard item = mItemCards.get(position);

        // Set item views
        Glide.with(mContext)
        .load(mApiHost + item.getImage())
        .placeholder(R.drawable.no_image)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .centerInside()
        .into(viewHolder.mItemImageView);

        // The logo loads like the item image: host plus path, no_image while loading,
        // DiskCacheStrategy.ALL keeping both the original and the transformed copies, and
        // centerInside scaling.
        Glide.with(mContext)
        .load(mApiHost + item.getCompanyLogo())
        .placeholder(R.drawable.no_image)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .centerInside()
        .into(viewHolder.mCompanyLogoImageView);

        viewHolder.mItemTitleTextView.setText(Html.fromHtml(item.getTitleLocalized()));
        viewHolder.mItemFullTextTextView.setText(Html.fromHtml(item.getFullTextLocalized()));
        viewHolder.mItemDateCheckTextView.setText(item.getDateCheckString());
        // Every cell shows the same exposition title, set in the constructor.
        viewHolder.mExpoNameTextView.setText(mExpositionTitle);
    }

    @Override
    public int getItemCount() {
        return mItemCards.size();
    }
}
