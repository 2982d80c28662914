/*
 * Exposes a visitor card's fields read-only. It has no setters, so only code in this package can
 * fill the package-private fields. Every getter returns its field as stored, null included.
 */
package ru.quatero.leader.providers;

/**
 * A visitor card registered for an exposition (table Profiles), sent with addCart.
 */
public class Profile {
    String mCardKey;
    String mDateCheck;
    String mFirstName;
    String mSecondName;
    String mLastName;
    String mEmail;
    /**
     * Stays 0 until code in this package sets it, as no constructor takes it.
     */
    long mExpositionId;
    String mMobilePhone;
    String mCity;
    String mCompany;
    String mPhone;
    String mPost;
    String mEmailBiz;
    String mWebsite;

    public String getCardKey() { return mCardKey; }

    public String getDateCheck() { return mDateCheck; }

    public String getFirstName() { return mFirstName; }

    public String getSecondName() { return mSecondName; }

    public String getLastName() { return mLastName; }

    public String getEmail() { return mEmail; }

    public long getExpositionId() { return mExpositionId; }

    public String getMobilePhone() { return mMobilePhone; }

    public String getCity() { return mCity; }

    public String getCompany() { return mCompany; }

    public String getPhone() { return mPhone; }

    public String getPost() { return mPost; }

    public String getEmailBiz() { return mEmailBiz; }

    public String getWebsite() { return mWebsite; }
}
