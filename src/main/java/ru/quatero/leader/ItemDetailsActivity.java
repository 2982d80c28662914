/*
 * Shows the details screen for one item. onCreate reads an item id from the launching intent. Four
 * providers share one database handle and one language, and they load the item and then its
 * exposition, company and attachments into fields. bindViews then copies those fields into the
 * views. If the item cannot be loaded the activity finishes before any binding, so bindViews can
 * rely on mItem being set. Attachments fill a ListView, and tapping a row opens its link in an
 * external app through ACTION_VIEW.
 */
package ru.quatero.leader;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import ru.quatero.leader.providers.Attach;
import ru.quatero.leader.providers.AttachProvider;
import ru.quatero.leader.providers.Company;
import ru.quatero.leader.providers.CompanyProvider;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.Item;
import ru.quatero.leader.providers.ItemProvider;
import ru.quatero.leader.system.SystemUtils;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * Inherits mUserProfile and mDesiredLanguage from LocalizedActivity; both are read here without
 * being declared in this class.
 */
public class ItemDetailsActivity extends LocalizedActivity {
    /**
     * Intent extra key under which callers such as ItemsActivity pass the long item id.
     */
    public static final String ITEM_ID_BUNDLE_KEY = "itemId";

    private DatabaseManager mDatabaseManager;
    /**
     * Filled once in onCreate and only read afterwards by bindViews and the click listener;
     * mCompany, mExposition and mAttaches may stay null when the providers find nothing, and
     * bindViews checks each of them.
     */
    private Item mItem;
    private Company mCompany;
    private ArrayList<Attach> mAttaches;
    private Exposition mExposition;

    private ImageView mItemImageView;

    private TextView mItemNameTextView,
    	mCompanyNameTextView,
    	mItemDateCheckTextView,
    	mExpoNameTextView,
    	mItemDescriptionTextView;

    private LinearLayout mFilesListBlock;
    
    private ListView mFilesListView;

	private RecyclerView mRecyclerView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);
        
        Toolbar toolbar = findViewById(R.id.toolbar);

        mItemImageView = findViewById(R.id.itemImageView);
        
        mItemNameTextView = findViewById(R.id.itemNameTextView);
        mCompanyNameTextView = findViewById(R.id.companyNameTextView);
        mItemDateCheckTextView = findViewById(R.id.itemDateCheckTextView);
        mExpoNameTextView = findViewById(R.id.expoNameTextView);
        mItemDescriptionTextView = findViewById(R.id.itemDescriptionTextView);
        mFilesListBlock = findViewById(R.id.filesListBlock);
        mFilesListView = findViewById(R.id.filesList);
        
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The database is opened for the current user's guid, and all four providers below share
        // this one handle and the same desired language.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        // Get the itemId
        long itemId = -1;
        // The id stays -1 when there is no intent or no extra, and -1 is then passed to the
        // provider as is.
        Intent intent = getIntent();
        if (intent != null) {
            itemId = intent.getLongExtra(ITEM_ID_BUNDLE_KEY, -1);
        }
        
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), 
        		AuxManager.getInstance(this).getDesiredLanguage());
        CompanyProvider companyProvider = new CompanyProvider(mDatabaseManager.getDb(), 
        		AuxManager.getInstance(this).getDesiredLanguage());
        ItemProvider itemProvider = new ItemProvider(mDatabaseManager.getDb(), 
        		AuxManager.getInstance(this).getDesiredLanguage());
        AttachProvider attachProvider = new AttachProvider(mDatabaseManager.getDb(), 
        		AuxManager.getInstance(this).getDesiredLanguage());
        
        // Get the item
        mItem = itemProvider.selectById(itemId);
        // Finishing and returning here skips bindViews, which uses mItem without null checks.
        if (mItem == null) {
            finish();
            return;
        }
        // Get exposition
        mExposition = expositionProvider.select(mItem.getExpoId());
        // Get company
        mCompany = companyProvider.select(mItem.getCompanyId());
        // Get attaches
        mAttaches = attachProvider.selectByItemId(mItem.getId());
        
        // Html.fromHtml turns markup in the localized title into styled text for the title bar;
        // the same title is shown again in the name view.
        setTitle(Html.fromHtml(mItem.getTitleLocalized()));

        bindViews();
    }

    /** Bind the item data to the views */
    private void bindViews() {
        // Set item image
        String apiHost = AuxManager.getInstance(this).getApiHost();
        
        // The image URL is the API host followed by the item's image path, joined by plain
        // concatenation; no_image is shown until loading finishes, and stays if loading fails.
        Glide
        		.with(this)
        		.load(apiHost + mItem.getImage())
       			.addListener(new RequestListener<Drawable>() {
       				// Returning false lets Glide carry on with its default failure handling, so
       				// the placeholder stays in place.
       				@Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
       					return false;
       				}
       				@Override
       				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
       					boolean isFirstResource) {
       					// Once the image arrives and the layout height may change, the scroll view
       					// is put back at the top; a failed lookup or scroll is only logged.
       					try {
					    	findViewById(R.id.scrollView).scrollTo(0, 0);
       					} catch (Exception e){
       						e.printStackTrace();
       					}
       					// Returning false lets Glide still put the drawable into mItemImageView.
       					return false;
       				}})
       			.placeholder(R.drawable.no_image)
   				.fitCenter()
       			.into(mItemImageView);

        // Set item name
        mItemNameTextView.setText(Html.fromHtml(mItem.getTitleLocalized()));
        
        // Set company name
        if (mCompany != null) {
        	// A missing company hides the view instead of leaving an empty line; the exposition
        	// name below works the same way.
        	mCompanyNameTextView.setText(Html.fromHtml(mCompany.getNameLocalized()));
        } else {
        	mCompanyNameTextView.setVisibility(View.GONE);
        }
        
        // Set item date
        mItemDateCheckTextView.setText(mItem.getDateCheckString());
        
        // Set exposition name
        if (mExposition != null) {
        	// The exposition name is picked by the activity's mDesiredLanguage, not by the
        	// language given to the providers.
        	mExpoNameTextView.setText(Html.fromHtml(mExposition.getName(mDesiredLanguage)));
        } else {
        	mExpoNameTextView.setVisibility(View.GONE);
        }
        
        // Set item description
        String fullText = mItem.getFullTextLocalized();
        // A null description skips the replace. Otherwise every line break becomes a br tag, so
        // "A\nB" shows on two lines instead of as "A B".
        if (fullText != null) {
        	fullText = fullText.replace("\n", "<br>"); // In html new line is a space ;-)
        }        
        mItemDescriptionTextView.setText(Html.fromHtml(fullText));
        
        // Set list of attachments
        if ((mAttaches != null) && (mAttaches.size() > 0)) {
            // The attachment block is shown only when at least one attachment exists; a null or
            // empty list hides it.
            FileAdapter adapter = new FileAdapter(this, mAttaches);
            mFilesListView.setAdapter(adapter);
            mFilesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row's Attach is read back from the list view's adapter by
                    // position.
                    Attach attach = (Attach) mFilesListView.getItemAtPosition(position);

                    // An empty link makes the tap do nothing.
                    if (!attach.getLink().isEmpty()) {

                        // Masking with 0xFFFFFFF keeps the low 28 bits of the clock, so the R
                        // query value lies between 0 and 268435455 and differs from tap to tap.
                        long revision = System.currentTimeMillis() & 0xFFFFFFFL;
                        Uri uri;
                        if (attach.getLink().toLowerCase().startsWith("http://") || attach.getLink().toLowerCase().startsWith("https://")) {
                            uri = Uri.parse(String.format("%s?R=%d", attach.getLink(), revision));
                        } else {
                            // Relative links point to the file server
                            uri = Uri.parse(String.format("https://files-host.example" + "%s?R=%d", attach.getLink(), revision));
                        }

                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        Log.i("Hyperlink clicked is ::", uri.toString());
                        // When no installed app can handle the URI, startActivity throws; the tap
                        // then only shows a short toast.
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();

                            Toast.makeText(ItemDetailsActivity.this, getResources().getString(R.string.no_suitable_application_is_installed), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
            // Runs after the adapter is attached, so the list already holds its attachment rows.
            SystemUtils.setListViewHeightBasedOnChildren(mFilesListView);
            mFilesListBlock.setVisibility(View.VISIBLE);
        } else {
            mFilesListBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    /**
     * Only the home button closes the screen; every menu selection is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Each row shows an attachment's localized title, or its filename when the title is null or
     * empty, next to an icon chosen from the file extension.
     */
    private class FileAdapter extends ArrayAdapter<Attach> {
        public FileAdapter(Context context, List<Attach> attaches) {
            super(context, R.layout.file_item, attaches);
        }

    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Get the data item for this position
        	Attach attach = getItem(position);
        	// Check if an existing view is being reused, otherwise inflate the view
        	if (convertView == null) {
        	   // A recycled convertView is reused as is, so the name and icon must be set on every
        	   // call to replace the previous row's values.
        	   convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_item, null);
        	}
        	// Lookup view for data population
        	TextView tvName = convertView.findViewById(R.id.fileName);
        	// Populate the data into the template view using the data object
        	String title = attach.getTitleLocalized();
        	tvName.setText(TextUtils.isEmpty(title) ? attach.getFilename() : title);
        	// Set icon
        	ImageView image = convertView.findViewById(R.id.fileIcon);
        	updateFileIcon(image, attach.getFileExt());
        	// Return the completed view to render on screen
        	return convertView;
        }
    	
    	/**
    	 * Matching is exact and case-sensitive against twenty extensions; "PDF" or any unlisted
    	 * extension gets the ic_action_err icon.
    	 */
    	void updateFileIcon(ImageView image, String fileExt) {
 	       if (fileExt.equals("7z")) {
 	    	   image.setImageResource(R.drawable.ic_action_7z);
 	       } else if (fileExt.equals("avi")) {
 	    	   image.setImageResource(R.drawable.ic_action_avi);
 	       } else if (fileExt.equals("doc")) {
 	    	   image.setImageResource(R.drawable.ic_action_doc);
 	       } else if (fileExt.equals("docx")) {
 	    	   image.setImageResource(R.drawable.ic_action_docx);
 	       } else if (fileExt.equals("gif")) {
 	    	   image.setImageResource(R.drawable.ic_action_gif);
 	       } else if (fileExt.equals("gz")) {
 	    	   image.setImageResource(R.drawable.ic_action_gz);
 	       } else if (fileExt.equals("jpg")) {
 	    	   image.setImageResource(R.drawable.ic_action_jpg);
 	       } else if (fileExt.equals("mp3")) {
 	    	   image.setImageResource(R.drawable.ic_action_mp3);
 	       } else if (fileExt.equals("mp4")) {
 	    	   image.setImageResource(R.drawable.ic_action_mp4);
 	       } else if (fileExt.equals("mpg")) {
 	    	   image.setImageResource(R.drawable.ic_action_mpg);
 	       } else if (fileExt.equals("pdf")) {
 	    	   image.setImageResource(R.drawable.ic_action_pdf);
 	       } else if (fileExt.equals("png")) {
 	    	   image.setImageResource(R.drawable.ic_action_png);
 	       } else if (fileExt.equals("ppt")) {
 	    	   image.setImageResource(R.drawable.ic_action_ppt);
 	       } else if (fileExt.equals("pptx")) {
 	    	   image.setImageResource(R.drawable.ic_action_pptx);
 	       } else if (fileExt.equals("rar")) {
 	    	   image.setImageResource(R.drawable.ic_action_rar);
 	       } else if (fileExt.equals("txt")) {
 	    	   image.setImageResource(R.drawable.ic_action_txt);
 	       } else if (fileExt.equals("wav")) {
 	    	   image.setImageResource(R.drawable.ic_action_wav);
 	       } else if (fileExt.equals("xls")) {
 	    	   image.setImageResource(R.drawable.ic_action_xls);
 	       } else if (fileExt.equals("xlsx")) {
 	    	   image.setImageResource(R.drawable.ic_action_xlsx);
 	       } else if (fileExt.equals("zip")) {
 	    	   image.setImageResource(R.drawable.ic_action_zip);
 	       } else {
 	    	   image.setImageResource(R.drawable.ic_action_err);
 	       }
    	}
    }

}
