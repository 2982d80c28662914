/*
 * Loads and saves Company objects. select runs two queries in turn: the Companies row is turned
 * into a Company by fromCursor, and then FavCompProvider's table fills in the expositions where
 * that company is a favourite. save writes only the Companies columns and leaves favourites to
 * FavCompProvider. The language given to the constructor goes into every Company built here, where
 * it drives the localized getters.
 */
package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import static ru.quatero.leader.providers.ProviderUtils.getLong;
import static ru.quatero.leader.providers.ProviderUtils.getString;

/**
 * Reads and stores companies (table Companies) with their favourite state from FavCompanies.
 */
public class CompanyProvider {
    private static final String TABLE = "Companies";

    private final SQLiteDatabase mDb;
    private final String mLang;

    public CompanyProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * Returns the company with this id, or null when it is not stored.
     */
    public Company select(long id) {
        // Declared outside the first try block so the object outlives that cursor, which is closed
        // before the favourites query runs.
        Company company;
        try (Cursor c = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            // No row means no company, and the favourites query is skipped.
            if (!c.moveToFirst()) {
                return null;
            }
            company = fromCursor(c);
        }
        // Rows with a non-zero trash flag are left out. ifnull makes a row whose trash is NULL
        // count as a live favourite.
        try (Cursor c = mDb.query(FavCompProvider.TABLE_NAME,
                new String[]{FavCompProvider.EXPOSITION_ID_COLUMN},
                FavCompProvider.COMPANY_ID_COLUMN + " = ? AND ifnull(trash, 0) = 0",
                new String[]{String.valueOf(id)}, null, null, null)) {
            while (c.moveToNext()) {
                // Column 0 is the only projected column, the exposition id. Duplicate rows fold
                // into a single entry of the HashSet.
                company.mFavoriteExpoIds.add(c.getLong(0));
            }
        }
        return company;
    }

    /**
     * Inserts the company, or replaces the stored row with the same id. To keep stored persons,
     * refill the selected company (RawGetCompanies.updateCompany) rather than a new one.
     */
    public void save(Company company) {
        ContentValues v = new ContentValues();
        v.put("_id", company.mId);
        v.put("name", company.mNameRu);
        v.put("name_en", company.mNameEn);
        v.put("short_name", company.mShortNameRu);
        v.put("short_name_en", company.mShortNameEn);
        v.put("description", company.mDescriptionRu);
        v.put("description_en", company.mDescriptionEn);
        v.put("short_desc", company.mShortDescRu);
        v.put("short_desc_en", company.mShortDescEn);
        v.put("image", company.mImage);
        v.put("logo", company.mLogo);
        v.put("website", company.mWebsite);
        v.put("email", company.mEmail);
        v.put("contacts", company.mContactsRu);
        v.put("contacts_en", company.mContactsEn);
        v.put("link_pres", company.mLinkPres);
        v.put("link_video", company.mLinkVideo);
        v.put("persons_json", company.mPersonsJson);
        // REPLACE removes the old row first, so a Company whose persons JSON was never set stores
        // null over the stored persons.
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private Company fromCursor(Cursor c) {
        // The provider's language is handed to each Company so its localized getters choose
        // between the Ru and En fields.
        Company company = new Company(mLang, getLong(c, "_id"));
        company.mNameRu = getString(c, "name");
        company.mNameEn = getString(c, "name_en");
        company.mShortNameRu = getString(c, "short_name");
        company.mShortNameEn = getString(c, "short_name_en");
        company.mDescriptionRu = getString(c, "description");
        company.mDescriptionEn = getString(c, "description_en");
        company.mShortDescRu = getString(c, "short_desc");
        company.mShortDescEn = getString(c, "short_desc_en");
        company.mImage = getString(c, "image");
        company.mLogo = getString(c, "logo");
        company.mWebsite = getString(c, "website");
        company.mEmail = getString(c, "email");
        company.mContactsRu = getString(c, "contacts");
        company.mContactsEn = getString(c, "contacts_en");
        company.mLinkPres = getString(c, "link_pres");
        company.mLinkVideo = getString(c, "link_video");
        company.mPersonsJson = getString(c, "persons_json");
        return company;
    }
}
