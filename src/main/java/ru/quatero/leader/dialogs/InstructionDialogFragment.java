/*
 * Shows a full-screen dialog that pages through images read from the local database, either as the
 * instruction sequence for an exposition or as an ad sequence. init reads the mode and exposition
 * id from the arguments, queries MobAppImageProvider, and hands the list to a FragmentStateAdapter
 * that adds one empty trailing page after the images. Each page is an InstructionFragment in the
 * child fragment manager, and it calls back through InstructionFragmentInterface to advance or to
 * close. moveToNextSlide dismisses on the last image, and in instruction mode finishing also
 * records that the first run is over. Ad mode changes the button text, image scaling and
 * background, and lets Next open the current image's link.
 */
package ru.quatero.leader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.MobAppImage;
import ru.quatero.leader.providers.MobAppImageProvider;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * Implements the page callback interface so each InstructionFragment, whose parent fragment is
 * this dialog, can advance or close the sequence.
 */
public class InstructionDialogFragment extends DialogFragment implements InstructionFragment.InstructionFragmentInterface {

    /**
     * Argument keys read by init: the exposition id as a long and the ad flag as a boolean.
     */
    public static final String EXTRA_EXPOSITION_ID = "EXPO_ID";
    public static final String IS_AD_BUNDLE_KEY = "IS_AD";
    private static final String TAG = "InstructionDialogFragment";

    private Context mContext;
    private DatabaseManager mDatabaseManager;
    /**
     * Starts empty so it is never null before init replaces it; page index n shows element n.
     */
    private ArrayList<MobAppImage> mMobAppImages = new ArrayList<>();
    private ViewPager2 mViewPager;
    private Button mNextButton;
    private ImageButton mCloseButton;
    private View mContainer;

    private Boolean isAdMode = false;


    public InstructionDialogFragment() {

    }

    /**
     * The bundle should carry the EXTRA_EXPOSITION_ID and IS_AD_BUNDLE_KEY values that init reads.
     */
    public static InstructionDialogFragment newInstance(Bundle bundle) {
        InstructionDialogFragment fragment = new InstructionDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style with a no-action-bar theme lets the dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // getDialog() or its window can be null here; any failure is printed and skipped so
            // init still runs.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // init runs here rather than in onCreateView because it calls getView(), which is only set
        // after onCreateView returns.
        init();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_instruction_viewpager, container, false);

        mViewPager = v.findViewById(R.id.viewPager);
        mNextButton = v.findViewById(R.id.nextButton);
        mCloseButton = v.findViewById(R.id.closeButton);

        mContainer = v.findViewById(R.id.container);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In ad mode Next first opens the current image's link in a viewer activity, then
                // advances like in instruction mode.
                if (isAdMode) {
                    try {
                        // On the trailing empty page the index is past the list, so get throws,
                        // the exception is caught and only the advance happens.
                        Uri webPage = Uri.parse(mMobAppImages.get(mViewPager.getCurrentItem()).getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                moveToNextSlide();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In ad mode the close button skips to the next ad instead of ending the sequence.
                if (isAdMode) {
                    moveToNextSlide();
                } else {
                    closeInstruction();
                }

            }
        });

        return v;
    }

    private void init() {
        // Stays -1 only when there are no arguments; if the bundle lacks the key, Bundle.getLong
        // returns 0.
        long expoId = -1;
        if (getArguments() != null) {
            expoId = getArguments().getLong(EXTRA_EXPOSITION_ID);
            isAdMode = getArguments().getBoolean(IS_AD_BUNDLE_KEY, false);
        }

        // Needs mContext, which onAttach sets before the view is created.
        mDatabaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());

        MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

        if (isAdMode) {
            mMobAppImages = mobAppImageProvider.selectAd();
        } else {
            // The exposition id and 2 are passed to the provider as they stand.
            mMobAppImages = mobAppImageProvider.selectByExpositionId(expoId, 2);
        }

        if (isAdMode) {
            mNextButton.setText(mContext.getResources().getString(R.string.ad_next_button_text));
        } else {
            mNextButton.setText(mContext.getResources().getString(R.string.slides_next_button));
        }




        mViewPager = getView().findViewById(R.id.viewPager);
        // The child fragment manager makes this dialog the parent of every page, which
        // InstructionFragment.onAttach relies on when it casts getParentFragment().
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(mContext, getChildFragmentManager(),
                getLifecycle(), mMobAppImages);
        mViewPager.setAdapter(adapter);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                try {
                    if (isAdMode) {
                        // In ad mode Next is hidden on slides without a link, because there is
                        // nothing to open; on the trailing page get throws, the exception is
                        // caught and visibility is left as it was.
                        if (TextUtils.isEmpty(mMobAppImages.get(position).getLink())) {
                            mNextButton.setVisibility(View.GONE);
                        } else {
                            mNextButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // Next starts hidden in ad mode and is then shown or hidden per page by onPageSelected.
        mNextButton.setVisibility(isAdMode ? View.GONE : View.VISIBLE);

        if (isAdMode) {
            mContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            mContainer.setBackgroundColor(Color.parseColor("#cccccc"));
        }
    }

    /**
     * The adapter count includes the trailing empty page, so count minus 2 is the index of the
     * last image: with 3 images the count is 4 and lastSlideNumber is 2, so Next on page 1 moves
     * to page 2 and Next on page 2 dismisses. Finishing an ad sequence dismisses without saving
     * the first-run flag.
     */
    public void moveToNextSlide() {
        RecyclerView.Adapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            int lastSlideNumber = adapter.getItemCount() - 2;
            if (mViewPager.getCurrentItem() == lastSlideNumber ) {
                if (!isAdMode) {
                    AuxManager.getInstance(mContext).saveNotFirstRun();
                }

                dismiss();
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context kept here is used by init, the adapter and the first-run flag.
        mContext = context;
    }

    private void showError(boolean isMarketError) {
    }

    /**
     * Called when a page's image or button is tapped.
     */
    @Override
    public void onNextClicked() {
        moveToNextSlide();
    }

    @Override
    public boolean getIsAdMode() {
        return isAdMode;
    }

    @Override
    public void closeInstruction() {
        AuxManager.getInstance(mContext).saveNotFirstRun();
        dismiss();
    }

    /**
     * Turns the image list into pages: one per image plus the trailing empty page that ends the
     * sequence.
     */
    public class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        private ArrayList<MobAppImage> mMobAppImages;
        private Context mContext;

        public ViewPagerFragmentAdapter(Context context, @NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<MobAppImage> images) {
            super(fragmentManager, lifecycle);
            // Keeps the same list reference init assigned, so positions match mMobAppImages in the
            // dialog.
            mMobAppImages = images;
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mMobAppImages.size() + 1; // Показываем графиков на один больше потому как последним слайдом проигрываем заглушку
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            String filePath = null;
            String link = null;
            // The trailing position falls through with a null path and link, which
            // InstructionFragment treats as the signal to close.
            if (position < mMobAppImages.size()) {
                MobAppImage mobAppImage = mMobAppImages.get(position);
                // Resolves the image's local file for the user's chosen language and passes its
                // absolute path to the page.
                filePath = mobAppImage.getImageLocalFile(mContext, AuxManager.getInstance(mContext).getDesiredLanguage()).getAbsolutePath();
                link = mobAppImage.getLink();
            }

            return InstructionFragment.newInstance(filePath, link);
        }
    }
}
