/*
 * Maps Expositions rows to Exposition objects and back, using the entity's package-visible fields
 * directly. Both reads pass every row through fromCursor, which builds the entity with the
 * provider's language and copies each column by name through the ProviderUtils helpers. save
 * writes the same column set, so a round trip keeps all fields. The six additional info pairs are
 * mapped in a loop whose column names come from additionalInfoColumn; reading and writing share
 * it, so their names agree.
 */
package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static ru.quatero.leader.providers.ProviderUtils.getInt;
import static ru.quatero.leader.providers.ProviderUtils.getLong;
import static ru.quatero.leader.providers.ProviderUtils.getString;

/**
 * Reads and stores expositions (table Expositions).
 */
public class ExpositionProvider {
    private static final String TABLE = "Expositions";

    private final SQLiteDatabase mDb;
    /**
     * Handed to every Exposition built by fromCursor.
     */
    private final String mLang;

    public ExpositionProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * Returns the exposition with this id, or null when it is not stored.
     */
    public Exposition select(long id) {
        // A null column list selects all columns, which fromCursor needs because it looks up each
        // column by name.
        try (Cursor c = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            // moveToFirst returns false on an empty result, which gives null; if several rows
            // match, only the first is used.
            return c.moveToFirst() ? fromCursor(c) : null;
        }
    }

    /**
     * Every stored exposition, the earliest start first. The sync stores only the expositions the
     * server offers to this user.
     */
    public ArrayList<Exposition> selectAvailableExpositions() {
        ArrayList<Exposition> result = new ArrayList<>();
        // Ties on date_start are broken by _id, so the list order is stable.
        try (Cursor c = mDb.query(TABLE, null, null, null, null, null, "date_start, _id")) {
            while (c.moveToNext()) {
                result.add(fromCursor(c));
            }
        }
        return result;
    }

    /**
     * Inserts the exposition, or replaces the stored row with the same id.
     */
    public void save(Exposition e) {
        ContentValues v = new ContentValues();
        v.put("_id", e.mId);
        v.put("name", e.mName);
        v.put("name_en", e.mNameEn);
        v.put("short_name", e.mShortName);
        v.put("short_name_en", e.mShortNameEn);
        v.put("description", e.mDescription);
        v.put("description_en", e.mDescriptionEn);
        v.put("image_url", e.mImageUrl);
        v.put("image_en_url", e.mImageEnUrl);
        v.put("logo_url", e.mLogoUrl);
        v.put("date_start", e.mDateStart);
        v.put("date_finish", e.mDateFinish);
        v.put("manager_comp_id", e.mManagerCompId);
        v.put("city", e.mCity);
        v.put("address", e.mAddress);
        v.put("contacts", e.mContacts);
        v.put("contacts_en", e.mContactsEn);
        v.put("dop_link", e.mDopLink);
        v.put("website", e.mWebsite);
        v.put("company_id", e.mCompanyId);
        v.put("is_visitor", e.mIsVisitor);
        v.put("layout_expo", e.mLayoutExpo);
        v.put("visitor_code", e.mVisitorCode);
        v.put("driving_directions", e.mDrivingDirections);
        v.put("rubricators", e.mRubricators);
        v.put("layout_regions", e.mLayoutRegions);
        v.put("desc_ru", e.mDescHtmlRu);
        v.put("desc_html", e.mDescHtmlEn);
        v.put("chat_visitor", e.mChatVisitor);
        v.put("chat_exhibitor", e.mChatExhibitor);
        v.put("contact_info", e.mContactInfo);
        v.put("contact_info_en", e.mContactInfoEn);
        v.put("language_params", e.mLanguageParams);
        v.put("app_life_status", e.mAppLifeStatus);
        v.put("menu_params", e.mMenuParams);
        // The bound 6 matches the array length in Exposition; a larger bound would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 6; i++) {
            v.put(additionalInfoColumn(i), e.mAdditionalInfo[i]);
            v.put(additionalInfoColumn(i) + "_en", e.mAdditionalInfoEn[i]);
        }
        // SQLite's REPLACE deletes the conflicting row and inserts a new one. Every column takes
        // the entity's value, and null fields are written as NULL rather than keeping the old
        // data.
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String additionalInfoColumn(int index) {
        // Index 0 maps to additional_info; any other index appends index+1. For example, 1 gives
        // additional_info_2 and 5 gives additional_info_6. Callers add _en for the English column.
        return index == 0 ? "additional_info" : "additional_info_" + (index + 1);
    }

    private Exposition fromCursor(Cursor c) {
        // The entity's language comes from the provider, not the row, so the same row read through
        // providers with different languages gives entities with different default languages.
        Exposition e = new Exposition(mLang, getLong(c, "_id"));
        e.mName = getString(c, "name");
        e.mNameEn = getString(c, "name_en");
        e.mShortName = getString(c, "short_name");
        e.mShortNameEn = getString(c, "short_name_en");
        e.mDescription = getString(c, "description");
        e.mDescriptionEn = getString(c, "description_en");
        e.mImageUrl = getString(c, "image_url");
        e.mImageEnUrl = getString(c, "image_en_url");
        e.mLogoUrl = getString(c, "logo_url");
        e.mDateStart = getLong(c, "date_start");
        e.mDateFinish = getLong(c, "date_finish");
        e.mManagerCompId = getLong(c, "manager_comp_id");
        e.mCity = getString(c, "city");
        e.mAddress = getString(c, "address");
        e.mContacts = getString(c, "contacts");
        e.mContactsEn = getString(c, "contacts_en");
        e.mDopLink = getString(c, "dop_link");
        e.mWebsite = getString(c, "website");
        e.mCompanyId = getLong(c, "company_id");
        e.mIsVisitor = getInt(c, "is_visitor");
        e.mLayoutExpo = getString(c, "layout_expo");
        e.mVisitorCode = getString(c, "visitor_code");
        e.mDrivingDirections = getString(c, "driving_directions");
        e.mRubricators = getString(c, "rubricators");
        e.mLayoutRegions = getString(c, "layout_regions");
        e.mDescHtmlRu = getString(c, "desc_ru");
        e.mDescHtmlEn = getString(c, "desc_html");
        e.mChatVisitor = getString(c, "chat_visitor");
        e.mChatExhibitor = getString(c, "chat_exhibitor");
        e.mContactInfo = getString(c, "contact_info");
        e.mContactInfoEn = getString(c, "contact_info_en");
        e.mLanguageParams = getString(c, "language_params");
        e.mAppLifeStatus = getInt(c, "app_life_status");
        e.mMenuParams = getString(c, "menu_params");
        for (int i = 0; i < 6; i++) {
            // Uses the same column-name helper as save, so the names read here match the names
            // written there.
            e.mAdditionalInfo[i] = getString(c, additionalInfoColumn(i));
            e.mAdditionalInfoEn[i] = getString(c, additionalInfoColumn(i) + "_en");
        }
        return e;
    }
}
