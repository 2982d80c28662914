package ru.quatero.leader.providers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item (product) shown by a company at an exposition (table Items). The localized getters use
 * the language the entity was built with.
 */
public class Item {
    /**
     * The format of datecheck when it is set from a Date.
     */
    static final String DATE_CHECK_FORMAT = "yyyy-MM-dd HH:mm:ss";

    final String mLang;
    final long mId;
    String mTitle;
    String mTitleEn;
    String mFullText;
    String mFullTextEn;
    boolean mTrash;
    String mImage;
    long mExpoId;
    long mCompanyId;
    String mDateCheck;
    String mSearchString;

    public Item(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    public long getId() { return mId; }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public void setFullText(String fullText) { mFullText = fullText; }

    public void setFullTextEn(String fullTextEn) { mFullTextEn = fullTextEn; }

    public void setTrash(boolean trash) { mTrash = trash; }

    public void setImage(String image) { mImage = image; }

    public String getImage() { return mImage; }

    public void setExpoId(long expoId) { mExpoId = expoId; }

    public long getExpoId() { return mExpoId; }

    public void setCompanyId(long companyId) { mCompanyId = companyId; }

    public long getCompanyId() { return mCompanyId; }

    public void setDateCheck(Date dateCheck) {
        mDateCheck = new SimpleDateFormat(DATE_CHECK_FORMAT, Locale.US).format(dateCheck);
    }

    public void setDateCheck(String dateCheck) { mDateCheck = dateCheck; }

    public String getDateCheckString() {
        return mDateCheck != null ? mDateCheck : "";
    }

    /**
     * Called by the converters once every field is set: builds the text that search matches.
     */
    public void activate() {
        mSearchString = ProviderUtils.searchText(mTitle, mTitleEn, mFullText, mFullTextEn);
    }

    public String getTitleLocalized() {
        return ProviderUtils.localized(mLang, mTitle, mTitleEn);
    }

    public String getFullTextLocalized() {
        return ProviderUtils.localized(mLang, mFullText, mFullTextEn);
    }
}
