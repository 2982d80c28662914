/*
 * Reads and writes Speakers rows for Speaker objects. save fills every column, including
 * search_text, which it derives from both names and both descriptions. selectAllByExpoId filters
 * on exposition, type and the published flag, optionally on a category and on a LIKE match against
 * search_text, and copies each row back into a Speaker. A search only finds rows whose search_text
 * was written by save, because that column is never filled from a Speaker field.
 */
package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static ru.quatero.leader.providers.ProviderUtils.getBoolean;
import static ru.quatero.leader.providers.ProviderUtils.getInt;
import static ru.quatero.leader.providers.ProviderUtils.getString;

/**
 * Reads and stores speakers and their categories (table Speakers).
 */
public class SpeakerProvider {
    private static final String TABLE = "Speakers";

    private final SQLiteDatabase mDb;

    public SpeakerProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The exposition's published rows of one type, in their order.
     *
     * @param search     text the name or description must contain, in either language; null or
     *                   empty for all
     * @param typeId     0 for speakers, 1 for categories
     * @param categoryId only the speakers of this category, or 0 for all
     */
    public ArrayList<Speaker> selectAllByExpoId(long expoId, String search, int typeId,
                                                int categoryId) {
        // Arguments are added in the same order as the ? marks appended to the selection, so each
        // optional clause adds its argument right after its text.
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(expoId));
        args.add(String.valueOf(typeId));
        String selection = "exposition_id = ? AND type_id = ? AND published = 1";
        // A category id of 0 adds no clause, so speakers of every category are returned.
        if (categoryId != 0) {
            selection += " AND category_id = ?";
            args.add(String.valueOf(categoryId));
        }
        // likePattern trims, lower-cases and wraps the text in %: " Ann " becomes "%ann%". A blank
        // or null search gives null and no clause.
        String pattern = ProviderUtils.likePattern(search);
        if (pattern != null) {
            // search_text is lower-cased when saved, so the lower-cased pattern matches regardless
            // of case, even for letters outside ASCII that LIKE would not fold.
            selection += " AND search_text LIKE ?";
            args.add(pattern);
        }
        ArrayList<Speaker> result = new ArrayList<>();
        // Rows come sorted by order_id, with id breaking ties.
        try (Cursor c = mDb.query(TABLE, null, selection, args.toArray(new String[0]),
                null, null, "order_id, id")) {
            while (c.moveToNext()) {
                Speaker s = new Speaker(getInt(c, "id"));
                s.mExpositionId = getInt(c, "exposition_id");
                s.mName = getString(c, "name");
                s.mNameEn = getString(c, "name_en");
                s.mDescription = getString(c, "description");
                s.mDescriptionEn = getString(c, "description_en");
                s.mImage = getString(c, "image");
                s.mUserId = getInt(c, "user_id");
                s.mPublished = getBoolean(c, "published");
                s.mTypeId = getInt(c, "type_id");
                s.mCategoryId = getInt(c, "category_id");
                s.mOrderId = getInt(c, "order_id");
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Inserts the speaker, or replaces the stored row with the same id.
     */
    public void save(Speaker speaker) {
        ContentValues v = new ContentValues();
        v.put("id", speaker.mId);
        v.put("exposition_id", speaker.mExpositionId);
        v.put("name", speaker.mName);
        v.put("name_en", speaker.mNameEn);
        v.put("description", speaker.mDescription);
        v.put("description_en", speaker.mDescriptionEn);
        v.put("image", speaker.mImage);
        // Both languages go into one column, so a search in either language finds the row; HTML
        // tags become spaces first.
        v.put("search_text", ProviderUtils.searchText(speaker.mName, speaker.mNameEn,
                speaker.mDescription, speaker.mDescriptionEn));
        v.put("user_id", speaker.mUserId);
        v.put("published", speaker.mPublished ? 1 : 0);
        v.put("type_id", speaker.mTypeId);
        v.put("category_id", speaker.mCategoryId);
        v.put("order_id", speaker.mOrderId);
        // CONFLICT_REPLACE deletes a row clashing on a unique key before inserting, so saving a
        // speaker again overwrites it.
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
