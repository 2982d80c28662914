/*
 * Shows one image from a URL, or pages through a company's or an exposition's gallery read from
 * the account's database. onCreate sets up the toolbar and picks the mode from the intent extras.
 * Gallery mode hides the single image view and passes the intent to setupViewPager. Otherwise
 * Glide loads the url into that view. In gallery mode one list, loaded once, serves both the
 * adapter and the page callback, so a page position always points into the same list.
 */
package ru.quatero.leader;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import ru.quatero.leader.providers.CompGalleryProvider;
import ru.quatero.leader.providers.ExpoGalleryProvider;
import ru.quatero.leader.providers.Gallery;
import ru.quatero.leader.ui.TouchImageView;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * An activity that displays an image obtained from a URL, or pages through a gallery: a company's
 * (compId) or an exposition's (expoId), from the image at index, read from the database of the
 * account userGuid.
 */
public class ImageUrlActivity extends AppCompatActivity {
    /** Required bundle key for providing the url */
    public static final String URL_BUNDLE_KEY = "url";

    /** Optional bundle string for a title */
    public static final String TITLE_BUNDLE_KEY = "title";

    /** Gallery mode keys */
    public static final String COMP_ID_BUNDLE_KEY = "compId";
    public static final String EXPO_ID_BUNDLE_KEY = "expoId";
    /**
     * Position of the first gallery page to show; it defaults to 0 when absent.
     */
    public static final String INDEX_BUNDLE_KEY = "index";
    /**
     * Chooses which account's database DatabaseManager opens for the gallery lists.
     */
    public static final String USER_GUID_BUNDLE_KEY = "userGuid";

    /** ViewPager for photo gallery */
    private ViewPager2 mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_url);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A tap anywhere on the toolbar acts as Back, not only a tap on the up arrow.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TouchImageView imgDisplay = findViewById(R.id.touchImageView);

        // Get the url from intent
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra(URL_BUNDLE_KEY);
            String imgTitle = intent.getStringExtra(TITLE_BUNDLE_KEY);
            setTitle(imgTitle);

            // Either id switches to gallery mode even when a url is also given; the url is then
            // ignored.
            if (intent.hasExtra(COMP_ID_BUNDLE_KEY) || intent.hasExtra(EXPO_ID_BUNDLE_KEY)) {
                imgDisplay.setVisibility(View.GONE);
                setupViewPager(intent);
                // Returning here skips the single-image Glide load below.
                return;
            }

        	// Download image using glide
            Glide
            		 .with(this)
            		 .load(url)
            		 .diskCacheStrategy(DiskCacheStrategy.ALL)
            		 .placeholder(new ColorDrawable(0xFFCCCCCC))
            		 .into(imgDisplay);
        }
    }

    private void setupViewPager(Intent intent) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, intent.getStringExtra(USER_GUID_BUNDLE_KEY));
        final String lang = AuxManager.getInstance(this).getDesiredLanguage();
        // When both ids are present, the company id wins. A missing id is read as -1. The
        // providers return the same order each time, so the index points at the tapped image.
        final ArrayList<Gallery> galleries = intent.hasExtra(COMP_ID_BUNDLE_KEY)
                ? new CompGalleryProvider(databaseManager.getDb(), lang).selectByCompId(intent.getLongExtra(COMP_ID_BUNDLE_KEY, -1))
                : new ExpoGalleryProvider(databaseManager.getDb(), lang).selectByExpoId(intent.getLongExtra(EXPO_ID_BUNDLE_KEY, -1));
        final String apiHost = AuxManager.getInstance(this).getApiHost();

        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Pages are built in code, each filling the pager. onBindViewHolder casts itemView
                // back to TouchImageView.
                TouchImageView imageView = new TouchImageView(parent.getContext(), null);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(imageView) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Each page's address is built from the API host and the entry's stored url.
                Glide
                        .with(ImageUrlActivity.this)
                        .load(GalleryViewAdapter.getImageUrl(apiHost, galleries.get(position).getUrl()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(new ColorDrawable(0xFFCCCCCC))
                        .into((TouchImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return galleries.size();
            }
        });
        // The subtitle names the image shown
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The title uses the same lang the providers were built with.
                getSupportActionBar().setSubtitle(galleries.get(position).getTitle(lang));
            }
        });
        // Passing false jumps without animation. For example, index 3 in a five-image gallery
        // opens the fourth image directly. ViewPager2 clamps an index outside the list to a valid
        // page.
        mViewPager.setCurrentItem(intent.getIntExtra(INDEX_BUNDLE_KEY, 0), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu event passes on to other handlers.
        return true;
    }
}
