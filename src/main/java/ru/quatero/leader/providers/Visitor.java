/*
 * Holds one Visitors row. A converter fills the fields through setters and then calls activate,
 * which derives mSearchText from the names, company, post, country and city in both languages.
 * Because activate reads the fields as they are when it runs, a setter called later leaves
 * mSearchText out of date until activate runs again.
 */
package ru.quatero.leader.providers;

/**
 * A person registered at an exposition, such as a sales rep (table Visitors).
 */
public class Visitor {
    final int mId;
    int mVisitorStatusId;
    int mUserId;
    int mExpositionId;
    int mOrderId;
    String mLastName;
    String mFirstName;
    String mSecondName;
    String mCompany;
    String mPost;
    String mLastNameEn;
    String mFirstNameEn;
    String mSecondNameEn;
    String mCompanyEn;
    String mPostEn;
    String mEmail;
    String mMobilePhone;
    String mCountry;
    String mCity;
    String mAvatar;
    String mPhone;
    String mWhatsApp;
    String mTelegram;
    String mViewContacts;
    boolean mTrash;
    /**
     * Stays null until activate runs.
     */
    String mSearchText;

    public Visitor(String lang, int id) {
        mId = id;
    }

    public int getId() { return mId; }

    public void setVisitorStatusId(int visitorStatusId) { mVisitorStatusId = visitorStatusId; }

    public void setUserId(int userId) { mUserId = userId; }

    public int getUserId() { return mUserId; }

    public void setExpositionId(int expositionId) { mExpositionId = expositionId; }

    public void setOrderId(int orderId) { mOrderId = orderId; }

    public void setLastName(String lastName) { mLastName = lastName; }

    public void setFirstName(String firstName) { mFirstName = firstName; }

    public void setSecondName(String secondName) { mSecondName = secondName; }

    public void setCompany(String company) { mCompany = company; }

    public void setPost(String post) { mPost = post; }

    public void setLastNameEn(String lastNameEn) { mLastNameEn = lastNameEn; }

    public void setFirstNameEn(String firstNameEn) { mFirstNameEn = firstNameEn; }

    public void setSecondNameEn(String secondNameEn) { mSecondNameEn = secondNameEn; }

    public void setCompanyEn(String companyEn) { mCompanyEn = companyEn; }

    public void setPostEn(String postEn) { mPostEn = postEn; }

    public void setEmail(String email) { mEmail = email; }

    public void setMobilePhone(String mobilePhone) { mMobilePhone = mobilePhone; }

    public void setCountry(String country) { mCountry = country; }

    public String getCountry() { return mCountry; }

    public void setCity(String city) { mCity = city; }

    public void setAvatar(String avatar) { mAvatar = avatar; }

    public String getAvatar() { return mAvatar; }

    public void setPhone(String phone) { mPhone = phone; }

    public void setWhatsApp(String whatsApp) { mWhatsApp = whatsApp; }

    public void setTelegram(String telegram) { mTelegram = telegram; }

    public void setViewContacts(String viewContacts) { mViewContacts = viewContacts; }

    public void setTrash(boolean trash) { mTrash = trash; }

    /**
     * Called by the converter once every field is set: builds the text that search matches.
     */
    public void activate() {
        // Null and empty fields are skipped, and each kept part has its tags replaced by spaces,
        // is lower-cased and is followed by a space: last name "Smith" and city "<b>Paris</b>"
        // give "smith  paris  ". Email, phones and the messenger fields are left out, so a search
        // does not match them.
        mSearchText = ProviderUtils.searchText(mLastName, mFirstName, mSecondName, mCompany,
                mPost, mLastNameEn, mFirstNameEn, mSecondNameEn, mCompanyEn, mPostEn, mCountry,
                mCity);
    }
}
