/*
 * Flattens main-menu sections into a single list of rows for a RecyclerView. `setMainMenuSections`
 * builds that list, adding a header row per section unless the app contract says the menu has no
 * sections. View type, layout and binding are all decided by whether a row is a section or an
 * item. Titles use the desired interface language, and item icon backgrounds depend on the
 * exposition id set from outside.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quatero.leader.R;
import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.MainMenuItem;
import ru.quatero.leader.menu.MainMenuSection;
import ru.quatero.leader.utils.AuxManager;

public class MainMenuItemsAdapter extends RecyclerView.Adapter<MainMenuItemViewHolder> {
    /**
     * Returned by `getItemViewType` and checked in `onCreateViewHolder` to choose the layout.
     */
    public static final int SECTION_VIEW_TYPE = 1;
    public static final int ITEM_VIEW_TYPE = 2;

    private static final String LOG_TAG = "MainMenuItemsAdapter";

    private final Context mContext;
    /**
     * Mixed list of `MainMenuSection` and `MainMenuItem` objects, told apart with instanceof.
     */
    private ArrayList<Object> mItems = new ArrayList<>();
    private ArrayList<MainMenuSection> mMainMenuSections;
    /**
     * Index of the last row of the first section, set only once because it stays non-null
     * afterwards, even across later rebuilds. A header plus 3 items gives 3; without headers it
     * gives 2.
     */
    private Integer mFirstSectionLastPosition = null;
    private MainMenuItemViewHolder.MainMenuItemListener mMainMenuItemListener;
    /**
     * -1 until set, which falls to the default icon background.
     */
    private long mExpositionId = -1;

    public MainMenuItemsAdapter(Context context, ArrayList<MainMenuSection> mainMenuSections, MainMenuItemViewHolder.MainMenuItemListener mainMenuItemListener) {
        mContext = context;
        mMainMenuItemListener = mainMenuItemListener;

        setMainMenuSections(mainMenuSections);
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        this.mExpositionId = expositionId;
    }

    /**
     * Clears and refills the row list but calls no notify method, so a caller changing sections
     * after the adapter is attached must refresh it.
     */
    public void setMainMenuSections(ArrayList<MainMenuSection> mainMenuSection) {
        mMainMenuSections = mainMenuSection;

        mItems.clear();

        for (MainMenuSection section : mainMenuSection) {
            if (!AppContract.isMenuWithoutSections()) {
                mItems.add(section);
            }

            mItems.addAll(section.getFilteredSectionItems());

            if (mFirstSectionLastPosition == null) {
                mFirstSectionLastPosition = mItems.size() - 1;
            }
        }
    }

    @Override
    public MainMenuItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Both layouts get the same listener, so section header rows report taps too.
        if (viewType == SECTION_VIEW_TYPE) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_main_menu_section, viewGroup, false);

            return new MainMenuItemViewHolder(view, mMainMenuItemListener);
        }

        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_main_menu_item_grid, viewGroup, false);

        return new MainMenuItemViewHolder(view, mMainMenuItemListener);
    }

    @Override
    public void onBindViewHolder(MainMenuItemViewHolder viewHolder, int index) {
        Object item = mItems.get(index);
        // The language is resolved on every bind. The desired language is upper-cased, for example
        // "en" becomes "EN", and RU is used when that is not a known `InterfaceLanguage`.
        String languageString = AuxManager.getInstance(mContext).getDesiredLanguage();

        InterfaceLanguage language = InterfaceLanguage.RU;

        if (InterfaceLanguage.hasString(languageString.toUpperCase())) {
            language = InterfaceLanguage.valueOf(languageString.toUpperCase());
        }

        try {
            if (item instanceof MainMenuSection) {
                String title = ((MainMenuSection) item).getTitle().get(language, mContext);

                // An empty or "-" title hides the header text.
                if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("-")) {
                    viewHolder.mTitleTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.mTitleTextView.setText(title);
                    viewHolder.mTitleTextView.setVisibility(View.VISIBLE);
                }
            } else if (item instanceof MainMenuItem) {
                MainMenuItem mainMenuItem = (MainMenuItem) item;

                viewHolder.mTitleTextView.setText(mainMenuItem.getTitle().get(language, mContext));

                viewHolder.mIconImageView.setImageResource(mainMenuItem.getDrawableId(mContext));
                // The icon is tinted with the menu item colour resource.
                viewHolder.mIconImageView.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.mainMenuColorItem)));

                // The icon background depends on the exposition
                switch ((int) mExpositionId) {
                    case 4197:
                        viewHolder.mIconImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_menu_item_icon_background_kz));
                        break;
                    case 4098:
                        viewHolder.mIconImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_menu_item_icon_background));
                        break;
                    case 4155:
                        viewHolder.mIconImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_menu_item_icon_background_ekb));
                        break;
                    // Any other id, including the unset -1, uses the same drawable as the 4098
                    // case. The long id is cast to int before matching.
                    default:
                        viewHolder.mIconImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_menu_item_icon_background));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int index) {
        if (mItems.get(index) instanceof MainMenuSection) {
            return SECTION_VIEW_TYPE;
        }

        return ITEM_VIEW_TYPE;
    }

    /**
     * Returns the raw row object; callers have to check whether it is a section or an item.
     */
    public Object getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
