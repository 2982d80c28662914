package ru.quatero.leader.providers;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One company (table Companies). The localized getters use the language the entity was built
 * with. Favourite state is kept per exposition, as in table FavCompanies.
 */
public class Company {
    private static final String LOG_TAG = "Company";

    final String mLang;
    final long mId;
    String mNameRu;
    String mNameEn;
    String mShortNameRu;
    String mShortNameEn;
    String mDescriptionRu;
    String mDescriptionEn;
    String mShortDescRu;
    String mShortDescEn;
    String mImage;
    String mLogo;
    String mWebsite;
    String mEmail;
    String mContactsRu;
    String mContactsEn;
    String mLinkPres;
    String mLinkVideo;
    String mPersonsJson;
    /**
     * Ids of the expositions in which this company is a favourite.
     */
    final HashSet<Long> mFavoriteExpoIds = new HashSet<>();

    public Company(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    public long getId() { return mId; }

    public void setNameRu(String nameRu) { mNameRu = nameRu; }

    public void setNameEn(String nameEn) { mNameEn = nameEn; }

    public void setShortNameRu(String shortNameRu) { mShortNameRu = shortNameRu; }

    public void setShortNameEn(String shortNameEn) { mShortNameEn = shortNameEn; }

    public void setDescriptionRu(String descriptionRu) { mDescriptionRu = descriptionRu; }

    public void setDescriptionEn(String descriptionEn) { mDescriptionEn = descriptionEn; }

    public void setShortDescRu(String shortDescRu) { mShortDescRu = shortDescRu; }

    public void setShortDescEn(String shortDescEn) { mShortDescEn = shortDescEn; }

    public void setImage(String image) { mImage = image; }

    public String getImage() { return mImage; }

    public void setLogo(String logo) { mLogo = logo; }

    public String getLogo() { return mLogo; }

    public void setWebsite(String website) { mWebsite = website; }

    public String getWebsite() { return mWebsite; }

    public void setEmail(String email) { mEmail = email; }

    public String getEmail() { return mEmail; }

    public void setContactsRu(String contactsRu) { mContactsRu = contactsRu; }

    public void setContactsEn(String contactsEn) { mContactsEn = contactsEn; }

    public void setLinkPres(String linkPres) { mLinkPres = linkPres; }

    public String getLinkPres() { return mLinkPres; }

    public void setLinkVideo(String linkVideo) { mLinkVideo = linkVideo; }

    public String getLinkVideo() { return mLinkVideo; }

    /**
     * The JSON array of persons, as RawGetCompanyContacts.getPersonsJSONString() gives it.
     */
    public void setPersonsJson(String personsJson) { mPersonsJson = personsJson; }

    /**
     * Called by the converters once every field is set. A company derives nothing from its
     * fields.
     */
    public void activate() {
    }

    public String getNameLocalized() {
        return ProviderUtils.localized(mLang, mNameRu, mNameEn);
    }

    public String getDescriptionLocalized() {
        return ProviderUtils.localized(mLang, mDescriptionRu, mDescriptionEn);
    }

    public String getContactsLocalized() {
        return ProviderUtils.localized(mLang, mContactsRu, mContactsEn);
    }

    /**
     * The company's persons, without those the server marked as trash. Empty when none are
     * stored or the JSON cannot be read.
     */
    public ArrayList<CompanyPerson> getCompanyPersons() {
        ArrayList<CompanyPerson> persons = new ArrayList<>();
        if (mPersonsJson == null || mPersonsJson.isEmpty()) {
            return persons;
        }
        try {
            JSONArray array = new JSONArray(mPersonsJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                if (!o.optBoolean("trash", false)) {
                    persons.add(new CompanyPerson(o));
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "persons_json of company " + mId, e);
        }
        return persons;
    }

    public boolean isFavorite(long expoId) {
        return mFavoriteExpoIds.contains(expoId);
    }

    /**
     * Flips the in-memory state only; FavCompProvider stores it.
     */
    public void toggleFavorite(long expoId) {
        if (!mFavoriteExpoIds.remove(expoId)) {
            mFavoriteExpoIds.add(expoId);
        }
    }
}
