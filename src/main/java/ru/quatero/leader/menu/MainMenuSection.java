package ru.quatero.leader.menu;

import java.util.ArrayList;

/**
 * A titled group of main menu items.
 */
public class MainMenuSection {
    private final InterfaceString mTitle;
    private final ArrayList<MainMenuItem> mItems;

    public MainMenuSection(InterfaceString title, ArrayList<MainMenuItem> items) {
        mTitle = title;
        mItems = items;
    }

    public InterfaceString getTitle() {
        return mTitle;
    }

    /**
     * The items that are shown: hidden ones are left out.
     */
    public ArrayList<MainMenuItem> getFilteredSectionItems() {
        ArrayList<MainMenuItem> result = new ArrayList<>();
        for (MainMenuItem item : mItems) {
            if (!item.isHidden()) {
                result.add(item);
            }
        }
        return result;
    }
}
