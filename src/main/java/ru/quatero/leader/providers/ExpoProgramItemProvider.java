/*
 * Reads and writes exposition program items in the ExpoProgramItems table of the given database.
 * Every public read goes through the private select, which runs one query, adds a computed fav
 * column from the IS_FAVORITE subquery, and copies each row into an ExpoProgramItem built with the
 * provider's language. Rows come back ordered by start time and then id, so the order stays stable
 * when two items share a start. save writes the same columns that select reads, except fav, which
 * comes from FavPrograms and is not stored here.
 */
package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Program items (table ExpoProgramItems). Each item read carries its favourite state within its
 * own exposition, taken from FavPrograms (rows not in the trash).
 */
public class ExpoProgramItemProvider {
    private static final String TABLE = "ExpoProgramItems";
    /**
     * Correlated subquery evaluated for each ExpoProgramItems row. It is true when FavPrograms has
     * a row for the same exposition and item whose trash is 0 or NULL, so a trashed favourite
     * counts as not favourite. It serves both as a WHERE clause in selectFavorite and as the fav
     * output column in select.
     */
    private static final String IS_FAVORITE = "EXISTS (SELECT 1 FROM FavPrograms f"
            + " WHERE f.expo_id = ExpoProgramItems.exposition_id"
            + " AND f.expo_program_id = ExpoProgramItems._id AND ifnull(f.trash, 0) = 0)";
    /**
     * The _id tie-break makes the order deterministic for items with equal date_start.
     */
    private static final String ORDER = "date_start, _id";

    private final SQLiteDatabase mDb;
    /**
     * Passed to every ExpoProgramItem this provider builds.
     */
    private final String mLang;

    public ExpoProgramItemProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * Every favourite program item of every exposition, keyed by item id.
     */
    public HashMap<Long, ExpoProgramItem> selectFavorite() {
        HashMap<Long, ExpoProgramItem> result = new HashMap<>();
        // No selection arguments are needed because the subquery correlates on the outer row
        // itself, so items of all expositions qualify.
        for (ExpoProgramItem item : select(IS_FAVORITE, null)) {
            result.put(item.getId(), item);
        }
        return result;
    }

    /**
     * A company's items of one type within an exposition (type 3: vacancies), by start time.
     */
    public ArrayList<ExpoProgramItem> selectByCompId(long expoId, long compId, int typeId) {
        // The three ids are bound as strings, the only form that query selection arguments take.
        return select("exposition_id = ? AND company_id = ? AND type_id = ?", new String[]{
                String.valueOf(expoId), String.valueOf(compId), String.valueOf(typeId)});
    }

    /**
     * An exposition's whole program, by start time.
     */
    public ArrayList<ExpoProgramItem> selectByExpoId(long expoId) {
        return select("exposition_id = ?", new String[]{String.valueOf(expoId)});
    }

    /**
     * One item by id, or null when there is none.
     */
    public ExpoProgramItem select(long id) {
        ArrayList<ExpoProgramItem> items = select("_id = ?", new String[]{String.valueOf(id)});
        // When several rows match, the first in ORDER is returned.
        return items.isEmpty() ? null : items.get(0);
    }

    private ArrayList<ExpoProgramItem> select(String selection, String[] args) {
        ArrayList<ExpoProgramItem> result = new ArrayList<>();
        // The "*" entry brings every table column and the second entry appends the favourite flag
        // under the alias fav. try-with-resources closes the cursor even if a column lookup
        // throws.
        try (Cursor c = mDb.query(TABLE, new String[]{"*", IS_FAVORITE + " AS fav"}, selection, args,
                null, null, ORDER)) {
            while (c.moveToNext()) {
                ExpoProgramItem item = new ExpoProgramItem(mLang);
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so this list and the table schema must match.
                item.mId = c.getLong(c.getColumnIndexOrThrow("_id"));
                item.mExpositionId = c.getLong(c.getColumnIndexOrThrow("exposition_id"));
                item.mDateStart = c.getLong(c.getColumnIndexOrThrow("date_start"));
                item.mDateEnd = c.getLong(c.getColumnIndexOrThrow("date_end"));
                item.mPrename = c.getString(c.getColumnIndexOrThrow("prename"));
                item.mPrenameEn = c.getString(c.getColumnIndexOrThrow("prename_en"));
                item.mName = c.getString(c.getColumnIndexOrThrow("name"));
                item.mNameEn = c.getString(c.getColumnIndexOrThrow("name_en"));
                item.mLabels = c.getString(c.getColumnIndexOrThrow("labels"));
                item.mCompanyId = c.getLong(c.getColumnIndexOrThrow("company_id"));
                item.mDescription = c.getString(c.getColumnIndexOrThrow("description"));
                item.mDescriptionEn = c.getString(c.getColumnIndexOrThrow("description_en"));
                item.mHallName = c.getString(c.getColumnIndexOrThrow("hall_name"));
                item.mHallEnName = c.getString(c.getColumnIndexOrThrow("hall_en_name"));
                item.mChatAlias = c.getString(c.getColumnIndexOrThrow("chat_alias"));
                // Only the value 1 counts as published; any other value gives false.
                item.mPublished = c.getInt(c.getColumnIndexOrThrow("published")) == 1;
                item.mTypeId = c.getInt(c.getColumnIndexOrThrow("type_id"));
                item.mImage = c.getString(c.getColumnIndexOrThrow("image"));
                item.mClassName = c.getString(c.getColumnIndexOrThrow("className"));
                item.mSpeakersList = c.getString(c.getColumnIndexOrThrow("speakersList"));
                item.mQuestionsList = c.getString(c.getColumnIndexOrThrow("questions_list"));
                item.mLink = c.getString(c.getColumnIndexOrThrow("link"));
                // EXISTS yields 0 or 1, and the flag is recorded against the item's own
                // exposition.
                item.setFavorite(item.mExpositionId, c.getInt(c.getColumnIndexOrThrow("fav")) == 1);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Inserts the item, or replaces the stored one with the same server id.
     */
    public void save(ExpoProgramItem item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.mId);
        values.put("exposition_id", item.mExpositionId);
        values.put("date_start", item.mDateStart);
        values.put("date_end", item.mDateEnd);
        values.put("prename", item.mPrename);
        values.put("prename_en", item.mPrenameEn);
        values.put("name", item.mName);
        values.put("name_en", item.mNameEn);
        values.put("labels", item.mLabels);
        values.put("company_id", item.mCompanyId);
        values.put("description", item.mDescription);
        values.put("description_en", item.mDescriptionEn);
        values.put("hall_name", item.mHallName);
        values.put("hall_en_name", item.mHallEnName);
        values.put("chat_alias", item.mChatAlias);
        values.put("published", item.mPublished ? 1 : 0);
        values.put("type_id", item.mTypeId);
        values.put("image", item.mImage);
        values.put("className", item.mClassName);
        values.put("speakersList", item.mSpeakersList);
        values.put("questions_list", item.mQuestionsList);
        values.put("link", item.mLink);
        // With CONFLICT_REPLACE, SQLite deletes any row that conflicts on a unique key and then
        // inserts. Every ExpoProgramItems column is rewritten from the item, null fields included,
        // while FavPrograms rows are untouched.
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
