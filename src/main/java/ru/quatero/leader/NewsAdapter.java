/*
 * Binds the news of one exposition to list cells. The constructor converts the corner radius to
 * pixels, reads the API host and calls reload, which refills the list from NewsProvider for the
 * exposition id and refreshes the view. Each bind loads the image from the host, formats the
 * publish date, renders title and text as HTML, and resets the holder to collapsed.
 */
package ru.quatero.leader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.quatero.leader.providers.News;
import ru.quatero.leader.providers.NewsProvider;
import ru.quatero.leader.utils.AuxManager;

public class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {
    private static final String LOG_TAG = NewsAdapter.class.getSimpleName();
    private final Context mContext;
    private String mSearchText;
    private NewsProvider mNewsProvider;
    private Long mExpositionId;
    private String mExpositionTitle;
    private NewsViewHolder.NewsCallbackListener mNewsCallbackListener;
    private String mApiHost;
    private ArrayList<News> mFilteredNews = new ArrayList<>();
    /**
     * The pattern gives day, month and two-digit year separated by dots, then 24-hour hours and
     * minutes, in the default time zone.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);
    /**
     * Starts as 7 dp and is replaced in the constructor by its pixel value, e.g. 21 px at density
     * 3.0, because RoundedCorners takes pixels.
     */
    int cornerRadius = 7;

    public NewsAdapter(Context context, Long expositionId, NewsProvider newsProvider, NewsViewHolder.NewsCallbackListener newsCallbackListener) {
        mContext = context;
        mNewsProvider = newsProvider;
        mApiHost = AuxManager.getInstance(mContext).getApiHost();
        mNewsCallbackListener = newsCallbackListener;
        mExpositionId = expositionId;

        cornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, context.getResources().getDisplayMetrics())).intValue();

        reload();
    }

    public void reload() {
        // The same list object is cleared and refilled, and notifyDataSetChanged redraws every row
        // because no finer change events are tracked.
        mFilteredNews.clear();
        mFilteredNews.addAll(mNewsProvider.selectByExpositionId(mExpositionId, mSearchText));
        notifyDataSetChanged();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching gives the cell RecyclerView's layout
        // params; RecyclerView attaches it later.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_news, parent, false);

        return new NewsViewHolder(view, mNewsCallbackListener, mContext.getResources().getString(R.string.expand), mContext.getResources().getString(R.string.collapse));
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {

        News news = mFilteredNews.get(position);

        // Both branches set the visibility, because a recycled cell may have been hidden or shown
        // for an earlier item.
        if (!TextUtils.isEmpty(news.getImage())){
            holder.mImageView.setVisibility(View.VISIBLE);
            // The image value is appended to the API host, so it is used as a path on that host.
            // The placeholder shows while loading. Disk caching is enabled for all cache types,
            // and the picture is fitted before its corners are rounded.
            Glide
                    .with(mContext)
                    .load(mApiHost + news.getImage())
                    .placeholder(R.drawable.no_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new MultiTransformation(new FitCenter(), new RoundedCorners(cornerRadius)))
                    .into(holder.mImageView);
        }
            else {
            holder.mImageView.setVisibility(View.GONE);
        }

        String date = mSimpleDateFormat.format(news.getPublishUpDate());

        holder.mDateTextView.setText(date);

        holder.mTitleTextView.setText(Html.fromHtml(news.getTitle()));
        // &quot; is turned into a plain quote before the HTML is parsed.
        holder.mDescriptionTextView.setText(Html.fromHtml(news.getFulltext().replaceAll("&quot;","\"")));
        // LinkMovementMethod makes the links in the rendered HTML tappable.
        holder.mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.collapse();

        holder.itemView.invalidate();
    }

    @Override
    public int getItemCount() {
        return mFilteredNews.size();
    }
}
