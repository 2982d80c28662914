/*
 * Keeps the signed-in user's account ids, contact details and localized name, company and post in
 * one object that getInstance creates on first call. The localized getters and setters read mLang
 * on every call, so order matters: call setLang before writing or reading them, or a value lands
 * in, or is read from, the other language's slot. getFullName is built from those getters, so it
 * follows the current language too. The remaining fields ignore the language.
 */
package ru.quatero.leader.userProfile;

import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.providers.Exposition;

/**
 * The signed-in user, shared by the whole app. Names, company and post are kept per language:
 * setLang picks the slot ("EN" in any case gives English, anything else Russian) that their
 * setters and getters use. UserProfileManager loads and saves it.
 */
public class UserProfile {
    /**
     * Created lazily by getInstance. Because getInstance is synchronized, threads that race on the
     * first call still get the same object.
     */
    private static UserProfile sInstance;

    /**
     * Until setLang is called, the localized fields use the Russian slots. A null language also
     * falls to Russian, because isEn compares from the literal and equalsIgnoreCase(null) is
     * false.
     */
    private String mLang = "RU";
    private long mId;
    private long mUserId;
    private long mCountryId;
    private long mInfluenceId;
    private long mGenderId;
    private long mRegionId;
    private long mStaffCountId;
    // Names the account's database file
    private String mUserGuid;
    // Credentials the user signed in with; the password as sent to the server
    private String mLogin;
    private String mPassword;
    private String mCartGuid;
    private String mWhatsapp;
    private String mTelegram;
    private String mViewContacts;
    private String mEmail;
    private String mMobilePhone;
    private String mPhone;
    private String mWebsite;
    private String mAvatar;
    private String mCity;
    private String mAboutCompany;
    private String mAboutMyself;
    /**
     * Each localized value has two fields: the plain one for Russian and the En one for English. A
     * setter fills only the current language's field, so the other language keeps its value.
     */
    private String mFirstName;
    private String mFirstNameEn;
    private String mSecondName;
    private String mSecondNameEn;
    private String mLastName;
    private String mLastNameEn;
    private String mCompany;
    private String mCompanyEn;
    private String mPost;
    private String mPostEn;

    /**
     * Synchronized so that two first callers cannot each create and keep a separate instance.
     */
    public static synchronized UserProfile getInstance() {
        if (sInstance == null) {
            sInstance = new UserProfile();
        }
        return sInstance;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    private boolean isEn() {
        // The literal is the receiver, so a null mLang never throws here.
        return "EN".equalsIgnoreCase(mLang);
    }

    /**
     * Last, first and second name in the current language, those present, joined by spaces.
     */
    public String getFullName() {
        // Null and empty parts are skipped, and a space goes in only when something is already
        // written, so missing parts leave no leading or doubled spaces. For example, last
        // "Volkov", first "Andrey" and second "" give "Volkov Andrey"; all three missing give "".
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{getLastName(), getFirstName(), getSecondName()}) {
            if (part != null && !part.isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(part);
            }
        }
        return name.toString();
    }

    /**
     * True when signed in with the shared demo account, which may look but not act.
     */
    public boolean isDemoMode(Exposition exposition) {
        // The login is compared ignoring case, so any casing of the demo login counts as demo
        // mode.
        return AppContract.DEMO_LOGIN.equalsIgnoreCase(mLogin);
    }

    public long getId() {
        return mId;
    }

    public void setId(long value) {
        mId = value;
    }

    public void setUserId(long value) {
        mUserId = value;
    }

    public long getCountryId() {
        return mCountryId;
    }

    public void setCountryId(long value) {
        mCountryId = value;
    }

    public long getInfluenceId() {
        return mInfluenceId;
    }

    public void setInfluenceId(long value) {
        mInfluenceId = value;
    }

    public long getGenderId() {
        return mGenderId;
    }

    public void setGenderId(long value) {
        mGenderId = value;
    }

    public long getRegionId() {
        return mRegionId;
    }

    public void setRegionId(long value) {
        mRegionId = value;
    }

    public long getStaffCountId() {
        return mStaffCountId;
    }

    public void setStaffCountId(long value) {
        mStaffCountId = value;
    }

    public String getUserGuid() {
        return mUserGuid;
    }

    public void setUserGuid(String value) {
        mUserGuid = value;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String value) {
        mLogin = value;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String value) {
        mPassword = value;
    }

    public String getCartGuid() {
        return mCartGuid;
    }

    public void setCartGuid(String value) {
        mCartGuid = value;
    }

    public String getWhatsapp() {
        return mWhatsapp;
    }

    public void setWhatsapp(String value) {
        mWhatsapp = value;
    }

    public String getTelegram() {
        return mTelegram;
    }

    public void setTelegram(String value) {
        mTelegram = value;
    }

    public String getViewContacts() {
        return mViewContacts;
    }

    public void setViewContacts(String value) {
        mViewContacts = value;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String value) {
        mEmail = value;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String value) {
        mMobilePhone = value;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String value) {
        mPhone = value;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String value) {
        mWebsite = value;
    }

    public void setAvatar(String value) {
        mAvatar = value;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String value) {
        mCity = value;
    }

    public String getAboutCompany() {
        return mAboutCompany;
    }

    public void setAboutCompany(String value) {
        mAboutCompany = value;
    }

    public String getAboutMyself() {
        return mAboutMyself;
    }

    public void setAboutMyself(String value) {
        mAboutMyself = value;
    }

    public String getFirstName() {
        return isEn() ? mFirstNameEn : mFirstName;
    }

    /**
     * Example: after setLang("en"), setFirstName("Andrey") fills only mFirstNameEn. After
     * setLang("RU"), getFirstName returns mFirstName instead, which may still be null.
     */
    public void setFirstName(String value) {
        if (isEn()) {
            mFirstNameEn = value;
        } else {
            mFirstName = value;
        }
    }

    public String getSecondName() {
        return isEn() ? mSecondNameEn : mSecondName;
    }

    public void setSecondName(String value) {
        if (isEn()) {
            mSecondNameEn = value;
        } else {
            mSecondName = value;
        }
    }

    public String getLastName() {
        return isEn() ? mLastNameEn : mLastName;
    }

    public void setLastName(String value) {
        if (isEn()) {
            mLastNameEn = value;
        } else {
            mLastName = value;
        }
    }

    public String getCompany() {
        return isEn() ? mCompanyEn : mCompany;
    }

    public void setCompany(String value) {
        if (isEn()) {
            mCompanyEn = value;
        } else {
            mCompany = value;
        }
    }

    public String getPost() {
        return isEn() ? mPostEn : mPost;
    }

    public void setPost(String value) {
        if (isEn()) {
            mPostEn = value;
        } else {
            mPost = value;
        }
    }
}
