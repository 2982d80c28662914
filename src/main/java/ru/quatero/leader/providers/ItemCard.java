/*
 * Holds one row of the ItemProvider.search query: the item's own columns plus the logo taken from
 * the joined company row, with the localized getters choosing between the two languages by the
 * language the card was built with.
 */
package ru.quatero.leader.providers;

/**
 * An item as the item lists show it, with its company's logo. Built by ItemProvider.search.
 */
public class ItemCard {
    final String mLang;
    final long mId;
    String mImage;
    /**
     * Null when no company row matches the item's company_id, since search uses a left join.
     */
    String mCompanyLogo;
    String mTitle;
    String mTitleEn;
    String mFullText;
    String mFullTextEn;
    String mDateCheck;

    /**
     * Package-private, so only code in this package, such as ItemProvider.search, can create
     * cards.
     */
    ItemCard(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    public long getId() { return mId; }

    public String getImage() { return mImage; }

    public String getCompanyLogo() { return mCompanyLogo; }

    public String getTitleLocalized() {
        return ProviderUtils.localized(mLang, mTitle, mTitleEn);
    }

    public String getFullTextLocalized() {
        return ProviderUtils.localized(mLang, mFullText, mFullTextEn);
    }

    public String getDateCheckString() {
        return mDateCheck != null ? mDateCheck : "";
    }
}
