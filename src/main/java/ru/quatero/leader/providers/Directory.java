package ru.quatero.leader.providers;

import java.util.ArrayList;

/**
 * A node of the category tree (table Directories): a category, or an entry below one.
 */
public class Directory {
    final long mId;
    final long mParentId;
    final String mAlias;
    String mTitle;
    String mTitleEn;
    /**
     * Depth below the category it was selected from; 1 for a direct child, 0 when unknown.
     */
    int mLevel;
    private final ArrayList<Directory> mChildItems = new ArrayList<>();
    private final ArrayList<Directory> mSelectedChildItems = new ArrayList<>();

    /**
     * @param title the title in lang
     */
    public Directory(String lang, long id, long pid, String alias, String title) {
        mId = id;
        mParentId = pid;
        mAlias = alias;
        setTitle(title, lang);
    }

    public long getId() {
        return mId;
    }

    public void setTitle(String title, String lang) {
        if (ProviderUtils.isEnglish(lang)) mTitleEn = title; else mTitle = title;
    }

    public String getTitle(String lang) {
        return ProviderUtils.localized(lang, mTitle, mTitleEn);
    }

    /**
     * The title with one "— " for each level below the first, so deeper entries stand out.
     */
    public String getLeveledTitle(String lang) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < mLevel; i++) {
            sb.append("— ");
        }
        return sb.append(getTitle(lang)).toString();
    }

    /**
     * The entries below this category; filled by whoever builds the tree.
     */
    public ArrayList<Directory> getChildItems() {
        return mChildItems;
    }

    /**
     * The user's selection among the child entries, changed in place.
     */
    public ArrayList<Directory> getSelectedChildItems() {
        return mSelectedChildItems;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Directory && ((Directory) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mId);
    }
}
