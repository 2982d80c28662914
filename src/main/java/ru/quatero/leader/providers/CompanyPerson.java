/*
 * Holds one contact person, read once from a JSON object and immutable afterwards. The constructor
 * uses the opt getters with defaults, so a missing key gives 0 or "" instead of an exception.
 * Company.getCompanyPersons builds these after dropping entries marked as trash.
 */
package ru.quatero.leader.providers;

import org.json.JSONObject;

/**
 * A contact person of a company, read from one object of Companies.persons_json.
 */
public class CompanyPerson {
    private final long mUserId;
    private final String mLastName;
    private final String mFirstName;
    private final String mSecondName;
    private final String mAvatar;
    private final String mPost;
    private final String mEmail;
    private final String mPhone;
    private final String mMobilePhone;

    CompanyPerson(JSONObject o) {
        // 0 when the key is absent or its value cannot be read as a number.
        mUserId = o.optLong("user_id", 0);
        mLastName = o.optString("lastname", "");
        mFirstName = o.optString("firstname", "");
        mSecondName = o.optString("secondname", "");
        mAvatar = o.optString("avatar", "");
        mPost = o.optString("post", "");
        mEmail = o.optString("email", "");
        mPhone = o.optString("phone", "");
        mMobilePhone = o.optString("mobilephone", "");
    }

    public long getUserId() { return mUserId; }

    /**
     * Last, first and second name, separated by spaces, skipping empty parts.
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{mLastName, mFirstName, mSecondName}) {
            // Only truly empty parts are skipped: a part of spaces is kept and not trimmed, unlike
            // ChatMsg.getFullName.
            if (!part.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : " ").append(part);
            }
        }
        return sb.toString();
    }

    public String getAvatar() { return mAvatar; }

    public String getPost() { return mPost; }

    public String getEmail() { return mEmail; }

    public String getPhone() { return mPhone; }

    public String getMobilePhone() { return mMobilePhone; }
}
