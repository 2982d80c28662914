package ru.quatero.leader;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ru.quatero.leader.ui.TouchImageView;

/**
 * An activity that displays an image obtained from a URL.
 */
public class ImageUrlActivityPrev extends AppCompatActivity {
    /** Required bundle key for providing the url */
    public static final String URL_BUNDLE_KEY = "url";

    /** Optional bundle string for a title */
    public static final String TITLE_BUNDLE_KEY = "title";

    /** ViewPager for photo gallery */
    private ViewPager2 mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_url);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Tapping anywhere on the toolbar, not just the up arrow, behaves like Back.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TouchImageView imgDisplay = (TouchImageView) findViewById(R.id.touchImageView);

        // Get the url from intent
        Intent intent = getIntent();
        // Only the intent extras are read. The url extra is required and the title extra is
        // optional.
        if (intent != null) {
            String url = intent.getStringExtra(URL_BUNDLE_KEY);
            String imgTitle = intent.getStringExtra(TITLE_BUNDLE_KEY);
            setTitle(imgTitle);

        	// Download image using glide
            Glide
            		 .with(this)
            		 .load(url)
            		 .diskCacheStrategy(DiskCacheStrategy.ALL)
            		 .placeholder(new ColorDrawable(0xFFCCCCCC))
            		 .into(imgDisplay);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, but only the home button does anything.
        return true;
    }
}
