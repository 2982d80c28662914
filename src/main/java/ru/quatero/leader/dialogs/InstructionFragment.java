/*
 * Shows one page of the instruction pager: an image loaded from a local file path, with taps
 * forwarded to the parent dialog. newInstance packs the path and link into the arguments, and
 * onAttach takes the parent fragment as the InstructionFragmentInterface used by the click
 * handlers and bind. A page with a null path hides its views and, once resumed, asks the parent to
 * close, so reaching the trailing page ends the sequence.
 */
package ru.quatero.leader.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ru.quatero.leader.R;

public class InstructionFragment extends Fragment {

    private static final String LOG_TAG = "InstructionFragment";

    public static final String PATH_KEY = "path";
    public static final String LINK_KEY = "link";

    private View mView;
    private Context mContext;
    private String mPath;

    private Button mNextButton;
    private ImageView mImageView;
    private TextView mTextView;

    /**
     * The parent dialog, set in onAttach before the view is created.
     */
    private InstructionFragmentInterface mCallbackListener;



    public InstructionFragment() {

    }

    /**
     * A null path marks the trailing empty page.
     */
    public static InstructionFragment newInstance(String path, String link) {
        InstructionFragment fragment = new InstructionFragment();
        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);
        args.putString(LINK_KEY, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so a later onCreateView reuses it and only rebinds
        // the listeners and the image.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_instruction, container, false);
        }
        mNextButton = mView.findViewById(R.id.nextButton);
        mImageView = mView.findViewById(R.id.imageView);
        mTextView = mView.findViewById(R.id.textView);

        Bundle bundle = getArguments();
        // Arguments are always present when the page was built through newInstance.
        mPath = bundle.getString(PATH_KEY);
        final String link = bundle.getString(LINK_KEY, null);

        // Tapping the image or the button both ask the parent to advance, which may dismiss on the
        // last image.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.onNextClicked();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackListener.onNextClicked();
            }
        });

        if (mPath != null) {
            bind(mPath);
        } else {
            // The trailing page shows nothing, because it exists only to trigger the close in
            // onResume.
            mImageView.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // FragmentStateAdapter moves only the current page to RESUMED, so this runs when the
        // trailing page becomes current; any exception from the close call is printed and ignored.
        if (mPath == null) {
            try {
                mCallbackListener.closeInstruction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void bind(String path) {

        // Ad images are cropped to fill the view; instruction images are scaled to fit whole
        // inside it. DiskCacheStrategy.NONE skips Glide's disk cache, so the file is read from the
        // path on each load.
        if (mCallbackListener != null && mCallbackListener.getIsAdMode()) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this)
                    .load(path)
                    .placeholder(R.drawable.no_image)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .into(mImageView);
        } else {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(this)
                    .load(path)
                    .placeholder(R.drawable.no_image)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .fitCenter()
                    .into(mImageView);
        }

        // The page's own button always uses the instruction text; the dialog sets the ad text only
        // on its own Next button.
        mNextButton.setText(mContext.getResources().getString(R.string.slides_next_button));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // The pager uses the dialog's child fragment manager, so the parent here is
            // InstructionDialogFragment; if the cast fails it is rethrown with a message naming
            // the parent.
            mCallbackListener = (InstructionFragmentInterface) getParentFragment();
        } catch (ClassCastException ex) {
            throw new ClassCastException(getParentFragment().toString() + " must implement InstructionFragmentInterface");
        }
    }


    /**
     * Callbacks from a page to its host dialog: advance, read the ad mode, and end the sequence.
     */
    public interface InstructionFragmentInterface {
        void onNextClicked();
        boolean getIsAdMode();
        void closeInstruction();
    }
}
