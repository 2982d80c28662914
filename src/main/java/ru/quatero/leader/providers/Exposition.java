/*
 * Holds one exposition's data in package-visible fields that ExpositionProvider fills from, and
 * writes back to, the Expositions table; converters fill it through the setters and then call
 * activate. Bilingual fields come in pairs, a base field and an En field. The language-aware
 * setters and getters choose between them through ProviderUtils, while setters without a language
 * write the named field directly. The language passed at construction is fixed and serves the
 * argument-less getShortName. The additional info texts sit in two six-slot arrays indexed by
 * position.
 */
package ru.quatero.leader.providers;

import android.content.Context;

import ru.quatero.leader.menu.InterfaceSettings;

/**
 * One exposition (table Expositions). Getters without a language argument use the language the
 * entity was built with.
 */
public class Exposition {
    /**
     * Fixed at construction; only getShortName() uses it as a default.
     */
    final String mLang;
    /**
     * Final, so a different id needs a new instance; it is the _id value that save writes.
     */
    final long mId;
    String mName;
    String mNameEn;
    String mShortName;
    String mShortNameEn;
    String mDescription;
    String mDescriptionEn;
    String mImageUrl;
    String mImageEnUrl;
    String mLogoUrl;
    long mDateStart;
    long mDateFinish;
    long mManagerCompId;
    String mCity;
    String mAddress;
    String mContacts;
    String mContactsEn;
    String mDopLink;
    String mWebsite;
    long mCompanyId;
    int mIsVisitor;
    String mLayoutExpo;
    String mVisitorCode;
    String mDrivingDirections;
    String mRubricators;
    String mLayoutRegions;
    String mDescHtmlRu;
    String mDescHtmlEn;
    String mChatVisitor;
    String mChatExhibitor;
    String mContactInfo;
    String mContactInfoEn;
    String mLanguageParams;
    int mAppLifeStatus;
    String mMenuParams;
    /**
     * Index 0 holds additional_info, index N-1 holds additional_info_N.
     */
    final String[] mAdditionalInfo = new String[6];
    /**
     * Same layout as mAdditionalInfo, for the _en columns. Both arrays exist from construction and
     * hold null in every slot until set.
     */
    final String[] mAdditionalInfoEn = new String[6];

    public Exposition(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public void setName(String value, String lang) {
        // Any lang that ProviderUtils.isEnglish rejects writes the base field, so the base field
        // also serves every non-English language.
        if (ProviderUtils.isEnglish(lang)) mNameEn = value; else mName = value;
    }

    public String getName(String lang) {
        // The pair is resolved by ProviderUtils.localized, given lang, then the base value, then
        // the English value.
        return ProviderUtils.localized(lang, mName, mNameEn);
    }

    public void setShortName(String value, String lang) {
        if (ProviderUtils.isEnglish(lang)) mShortNameEn = value; else mShortName = value;
    }

    public String getShortName() {
        // Delegates with the construction language, so the result follows mLang and not any
        // language chosen later.
        return getShortName(mLang);
    }

    public String getShortName(String lang) {
        return ProviderUtils.localized(lang, mShortName, mShortNameEn);
    }

    public void setDescription(String value, String lang) {
        if (ProviderUtils.isEnglish(lang)) mDescriptionEn = value; else mDescription = value;
    }

    public void setCity(String city) { mCity = city; }

    public void setAddress(String address) { mAddress = address; }

    public void setWebsite(String website) { mWebsite = website; }

    public void setContacts(String contacts) { mContacts = contacts; }

    public void setContactsEn(String contactsEn) { mContactsEn = contactsEn; }

    public void setCompanyId(long companyId) { mCompanyId = companyId; }

    public void setDopLink(String dopLink) { mDopLink = dopLink; }

    public String getDopLink() { return mDopLink; }

    public void setImageUrl(String imageUrl) { mImageUrl = imageUrl; }

    public void setImageEnUrl(String imageEnUrl) { mImageEnUrl = imageEnUrl; }

    public void setLogoUrl(String logoUrl) { mLogoUrl = logoUrl; }

    public void setDateStart(long dateStart) { mDateStart = dateStart; }

    public void setDateFinish(long dateFinish) { mDateFinish = dateFinish; }

    public void setLayoutExpo(String layoutExpo) { mLayoutExpo = layoutExpo; }

    public String getLayoutExpo() { return mLayoutExpo; }

    public void setDrivingDirections(String drivingDirections) { mDrivingDirections = drivingDirections; }

    public String getDrivingDirections() { return mDrivingDirections; }

    public void setVisitorCode(String visitorCode) { mVisitorCode = visitorCode; }

    /**
     * Stored in desc_ru.
     */
    public void setDescHtmlRu(String descHtmlRu) { mDescHtmlRu = descHtmlRu; }

    /**
     * Stored in desc_html.
     */
    public void setDescHtmlEn(String descHtmlEn) { mDescHtmlEn = descHtmlEn; }

    public void setChatVisitor(String chatVisitor) { mChatVisitor = chatVisitor; }

    /**
     * The visitor support chat links, as the server sent them.
     */
    public String getChatVisitor() { return mChatVisitor; }

    public void setChatExhibitor(String chatExhibitor) { mChatExhibitor = chatExhibitor; }

    public void setContactInfo(String contactInfo) { mContactInfo = contactInfo; }

    public void setContactInfoEn(String contactInfoEn) { mContactInfoEn = contactInfoEn; }

    public String getContactInfo(String lang) {
        // This pair is filled by two plain setters rather than a language-aware one, but it is
        // read by language here.
        return ProviderUtils.localized(lang, mContactInfo, mContactInfoEn);
    }

    public void setLanguageParams(String languageParams) { mLanguageParams = languageParams; }

    public void setMenuParams(String menuParams) { mMenuParams = menuParams; }

    /**
     * Setter n writes slot n-1: setAdditionalInfo writes slot 0, setAdditionalInfo2 writes slot 1,
     * and so on up to setAdditionalInfo6, which writes slot 5.
     */
    public void setAdditionalInfo(String value) { mAdditionalInfo[0] = value; }

    public void setAdditionalInfoEn(String value) { mAdditionalInfoEn[0] = value; }

    public void setAdditionalInfo2(String value) { mAdditionalInfo[1] = value; }

    public void setAdditionalInfo2En(String value) { mAdditionalInfoEn[1] = value; }

    public void setAdditionalInfo3(String value) { mAdditionalInfo[2] = value; }

    public void setAdditionalInfo3En(String value) { mAdditionalInfoEn[2] = value; }

    public void setAdditionalInfo4(String value) { mAdditionalInfo[3] = value; }

    public void setAdditionalInfo4En(String value) { mAdditionalInfoEn[3] = value; }

    public void setAdditionalInfo5(String value) { mAdditionalInfo[4] = value; }

    public void setAdditionalInfo5En(String value) { mAdditionalInfoEn[4] = value; }

    public void setAdditionalInfo6(String value) { mAdditionalInfo[5] = value; }

    public void setAdditionalInfo6En(String value) { mAdditionalInfoEn[5] = value; }

    public void setAppLifeStatus(int appLifeStatus) { mAppLifeStatus = appLifeStatus; }

    public void setManagerCompId(long managerCompId) { mManagerCompId = managerCompId; }

    public void setIsVisitor(int isVisitor) { mIsVisitor = isVisitor; }

    public void setRubricators(String rubricators) { mRubricators = rubricators; }

    /**
     * Comma-separated category ids; never null.
     */
    public String getRubricators() {
        // A null field becomes the empty string, so callers can split it without a null check; the
        // field itself stays null and save writes it as NULL.
        return mRubricators != null ? mRubricators : "";
    }

    public void setLayoutRegions(String layoutRegions) { mLayoutRegions = layoutRegions; }

    /**
     * Called by the converters once every field is set. An exposition derives nothing from its
     * fields, so there is nothing left to do.
     */
    public void activate() {
    }

    /**
     * The menu and interface settings built from this exposition's menu and language parameters.
     */
    public InterfaceSettings getInterfaceSettings(Context context) {
        // A new InterfaceSettings is built on each call from the two raw parameter strings as
        // stored.
        return new InterfaceSettings(context, mMenuParams, mLanguageParams);
    }
}
