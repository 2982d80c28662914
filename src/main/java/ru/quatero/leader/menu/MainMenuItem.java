package ru.quatero.leader.menu;

import android.content.Context;
import android.text.TextUtils;

import ru.quatero.leader.R;

/**
 * One entry of the main menu: the screen it opens, its title and its icon.
 */
public class MainMenuItem {
    private final MainMenuItemType mType;
    private final InterfaceString mTitle;
    /**
     * Name of a drawable resource from menu_params, may be empty.
     */
    private final String mIconName;
    private final boolean mHidden;

    public MainMenuItem(MainMenuItemType type, InterfaceString title, String iconName, boolean hidden) {
        mType = type;
        mTitle = title;
        mIconName = iconName;
        mHidden = hidden;
    }

    public MainMenuItemType getType() {
        return mType;
    }

    public InterfaceString getTitle() {
        return mTitle;
    }

    public boolean isHidden() {
        return mHidden;
    }

    /**
     * The drawable named in menu_params when the app has it, else the common menu icon.
     */
    public int getDrawableId(Context context) {
        if (!TextUtils.isEmpty(mIconName)) {
            int id = context.getResources().getIdentifier(mIconName, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return R.drawable.ic_main_menu_item;
    }
}
