/*
 * Lists the items of one exposition. onCreate reads the exposition id from the intent, loads the
 * exposition and finishes if it is missing. setupRecyclerView then fetches the item cards and
 * hands them to an ItemsAdapter. Tapping a card opens ItemDetailsActivity with that card's id, and
 * an empty view is shown instead of the list when no cards come back.
 */
package ru.quatero.leader;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.ItemCard;
import ru.quatero.leader.providers.ItemProvider;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

public class ItemsActivity extends LocalizedActivity {
    /**
     * Intent extra key for the long exposition id.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;
    
    private ConstraintLayout mEmptyView;
    
    private RecyclerView mRecyclerView;
    private ItemsAdapter mItemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_items);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recyclerView);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        // Get the exposition id
        long expoId = -1;
        Intent intent = getIntent();
        if (intent != null) {
            // The id stays -1 when no extra is given, and -1 is looked up as is.
            expoId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
        }
        
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), 
        		AuxManager.getInstance(this).getDesiredLanguage());
        
        // Get the exposition
        mExposition = expositionProvider.select(expoId);
        // Returning here keeps setupRecyclerView from using a null mExposition.
        if (mExposition == null) {
            finish();
            return;
        }
        setTitle(mExposition.getName(mDesiredLanguage));

        // Looked up before setupRecyclerView, which sets its visibility.
        mEmptyView = findViewById(R.id.empty);
        
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        ItemProvider itemProvider = new ItemProvider(mDatabaseManager.getDb(), 
        		AuxManager.getInstance(this).getDesiredLanguage());

        // Get items
        ArrayList<ItemCard> itemCards = itemProvider.search(false, "", 0, 0, false, 0, 0, mExposition.getId());
        // The cards come from a search whose last argument is the exposition id; the exposition
        // name is passed once and shown on every card.
        mItemsAdapter = new ItemsAdapter(this, itemCards, mExposition.getName(mDesiredLanguage), new ItemViewHolder.ItemCallbackListener() {
            @Override
            public void onClicked(int position) {
                // The card is looked up in the adapter's current list when the tap happens, so the
                // position must index that list.
                Intent intent = new Intent(ItemsActivity.this, ItemDetailsActivity.class);
                intent.putExtra(ItemDetailsActivity.ITEM_ID_BUNDLE_KEY, 
                		mItemsAdapter.getItemCards().get(position).getId());
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mItemsAdapter);
        
        // Checked only once, at setup; later changes to the adapter's list do not update the empty
        // view.
        if (mItemsAdapter.getItemCount() == 0) {
        	mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button finishes the activity; every selection is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private class DataLoader extends AsyncTask<Void, Void, Void> {
    	ArrayList<ItemCard> mNewData;
    	
		@Override
		protected Void doInBackground(Void... params) {
            Log.i("DataLoader", "start");

            mDatabaseManager = DatabaseManager.getInstance(ItemsActivity.this, mUserProfile.getUserGuid());
            ItemProvider itemProvider = new ItemProvider(mDatabaseManager.getDb(), 
            		AuxManager.getInstance(ItemsActivity.this).getDesiredLanguage());

			return null;
		}

		@Override
        protected void onPostExecute(Void result) {
            mNewData.clear();
        }      
    }
}
