/*
 * Shows the news of one exposition in a vertical list. onCreate reads the exposition id from the
 * launching intent and loads that exposition from the user's database in the desired language. If
 * no exposition comes back, the screen closes at once. Otherwise setupRecyclerView sets the item
 * spacing and attaches a NewsAdapter that queries NewsProvider with that exposition's id.
 */
package ru.quatero.leader;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.NewsProvider;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

public class NewsActivity extends LocalizedActivity {
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;
    private RecyclerView mRecyclerView;
    private NewsAdapter mNewsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);



        Toolbar toolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recyclerView);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The DatabaseManager is obtained with the guid from LocalizedActivity's mUserProfile, and
        // its database feeds both ExpositionProvider and NewsProvider.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        Intent intent = getIntent();

        // -1 remains when there is no intent or no expoId extra; it is still passed to select, and
        // the null check below deals with a missing exposition.
        long expoId = -1;

        if (intent != null)
            expoId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);

        ExpositionProvider provider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());

        mExposition = provider.select(expoId);

        // Returning here matters because setupRecyclerView calls mExposition.getId(), which would
        // throw on null.
        if (mExposition == null) {
            finish();
            return;
        }

        toolbar.setTitle(getResources().getString(R.string.main_menu_item_news));

		setTitle(getResources().getString(R.string.main_menu_item_news));

        setupRecyclerView();
    }

    private void setupRecyclerView() {

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The guard keeps a repeated setup from stacking a second decoration, which would apply
        // the offsets twice.
        if (mRecyclerView.getItemDecorationCount() == 0)
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                    final int itemPosition = parent.getChildAdapterPosition(view);

                    if (parent.getAdapter() == null)
                        return;

                    final int itemCount = parent.getAdapter().getItemCount();

                    // 8 dp converted to whole pixels for this screen, e.g. 16 px at density 2.0.
                    // Both values are 8 dp, so the last item gets the same bottom gap as the rest.
                    int verticalSpaceHeight = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                    int verticalSpaceHeightLast = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();

                    // Only the first item gets a top inset: 8 dp in Cemat mode, otherwise 0.
                    // RecyclerView clears outRect before each call, so every other item keeps a
                    // top of 0.
                    if (itemPosition == 0)
                        if (AppContract.isCematMode())
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                        else
                            outRect.top = 0;

                    if (itemPosition < itemCount - 1)
                        outRect.bottom = verticalSpaceHeight;
                    else
                        outRect.bottom = verticalSpaceHeightLast;

                    outRect.right = 0;
                    outRect.left = 0;
                }
            });

        NewsProvider provider = new NewsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        // Taps on a cell arrive here with the adapter position and are ignored; expanding the text
        // is handled by the holder's own button.
        mNewsAdapter = new NewsAdapter(this, mExposition.getId(), provider, new NewsViewHolder.NewsCallbackListener() {
            @Override
            public void onClicked(int position) {

            }
        });

        mRecyclerView.setAdapter(mNewsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_back, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home arrow closes the screen; every item, handled or not, returns true.
        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return true;
    }
}
