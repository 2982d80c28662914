/*
 * Feeds Gallery records to a RecyclerView. Each cell gets the record's title in the desired
 * language as its content description and loads its image with Glide, turning relative urls into
 * addresses on the API host read once at construction. A tap in a cell passes the cell's current
 * adapter position to the CallbackListener.
 */
package ru.quatero.leader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.quatero.leader.providers.Gallery;
import ru.quatero.leader.utils.AuxManager;

/**
 * The thumbnails of a gallery (an exposition's or a company's) for a three-column grid. A tap
 * reports the image's position, which ImageUrlActivity takes as its "index".
 */
public class GalleryViewAdapter extends RecyclerView.Adapter<GalleryViewAdapter.GalleryViewHolder> {
    private final Context mContext;
    private final ArrayList<Gallery> mGalleries;
    private final CallbackListener mCallbackListener;
    private final String mApiHost;

    public GalleryViewAdapter(Context context, ArrayList<Gallery> galleries, CallbackListener callbackListener) {
        mContext = context;
        mGalleries = galleries;
        mCallbackListener = callbackListener;
        // Read once, so a host change after construction doesn't reach this adapter.
        mApiHost = AuxManager.getInstance(context).getApiHost();
    }

    /**
     * Gallery urls are paths on the API host unless they are absolute.
     */
    static String getImageUrl(String apiHost, String url) {
        return url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
                ? url : apiHost + url;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_gallery_view, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        Gallery gallery = mGalleries.get(position);
        holder.mImageView.setContentDescription(gallery.getTitle(AuxManager.getInstance(mContext).getDesiredLanguage()));
        Glide.with(mContext)
                .load(getImageUrl(mApiHost, gallery.getUrl()))
                .placeholder(R.drawable.no_image)
                .centerCrop()
                .into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mGalleries == null ? 0 : mGalleries.size();
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImageView;

        GalleryViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.galleryImageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it follows moves.
                    // It is NO_POSITION while the item is being removed or laid out again, and
                    // then the tap is dropped.
                    int position = getAdapterPosition();
                    // The listener may be null, in which case taps do nothing.
                    if (position != RecyclerView.NO_POSITION && mCallbackListener != null) {
                        mCallbackListener.onClick(position);
                    }
                }
            });
        }
    }

    public interface CallbackListener {
        void onClick(int index);
    }
}
