package ru.quatero.leader.providers;

import java.util.Locale;

/**
 * A file attached to an item (table Attaches). The localized title uses the language the entity
 * was built with.
 */
public class Attach {
    final String mLang;
    final long mId;
    String mFilename;
    String mLink;
    String mTitle;
    String mTitleEn;
    int mHits;
    int mSizeKb;
    long mItemId;

    public Attach(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    public void setFilename(String filename) { mFilename = filename; }

    public String getFilename() { return mFilename; }

    public void setLink(String link) { mLink = link; }

    /**
     * Never null; empty when there is no link.
     */
    public String getLink() { return mLink != null ? mLink : ""; }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public void setHits(int hits) { mHits = hits; }

    public void setSizeKb(int sizeKb) { mSizeKb = sizeKb; }

    public void setItemId(long itemId) { mItemId = itemId; }

    /**
     * Called by the converter once every field is set. An attachment derives nothing from its
     * fields.
     */
    public void activate() {
    }

    public String getTitleLocalized() {
        return ProviderUtils.localized(mLang, mTitle, mTitleEn);
    }

    /**
     * The lower-case extension, without the dot, of the file name or else the link; empty when
     * neither has one.
     */
    public String getFileExt() {
        String name = mFilename != null && !mFilename.isEmpty() ? mFilename : getLink();
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
