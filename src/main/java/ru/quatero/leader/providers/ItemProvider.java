package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static ru.quatero.leader.providers.ProviderUtils.getBoolean;
import static ru.quatero.leader.providers.ProviderUtils.getLong;
import static ru.quatero.leader.providers.ProviderUtils.getString;

/**
 * Reads and stores items (table Items).
 */
public class ItemProvider {
    private static final String TABLE = "Items";

    private final SQLiteDatabase mDb;
    private final String mLang;

    public ItemProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The item cards of one exposition, the latest checked first. Zero and false leave a filter
     * off.
     *
     * @param archived   true for archived items, false for the others
     * @param search     text the title or full text must contain, in either language; empty or
     *                   null for every item
     * @param companyId  only this company's items, or 0 for all companies
     * @param categoryId not used: items keep no category
     * @param withTrash  true to include items the server trashed
     * @param offset     rows to skip, with limit
     * @param limit      the most rows to return, or 0 for all
     * @param expoId     the exposition
     */
    public ArrayList<ItemCard> search(boolean archived, String search, int companyId,
                                      int categoryId, boolean withTrash, int offset, int limit,
                                      long expoId) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT i.*, c.logo AS company_logo FROM Items i "
                + "LEFT JOIN Companies c ON c._id = i.company_id "
                + "WHERE i.expo_id = ? AND i.archive = ?");
        args.add(String.valueOf(expoId));
        args.add(archived ? "1" : "0");
        if (!withTrash) {
            sql.append(" AND ifnull(i.trash, 0) = 0");
        }
        if (companyId != 0) {
            sql.append(" AND i.company_id = ?");
            args.add(String.valueOf(companyId));
        }
        String pattern = ProviderUtils.likePattern(search);
        if (pattern != null) {
            sql.append(" AND i.search_string LIKE ?");
            args.add(pattern);
        }
        sql.append(" ORDER BY i.datecheck DESC, i._id");
        if (limit > 0) {
            sql.append(" LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)");
            args.add(String.valueOf(limit));
            args.add(String.valueOf(offset));
        }
        ArrayList<ItemCard> result = new ArrayList<>();
        try (Cursor c = mDb.rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                ItemCard card = new ItemCard(mLang, getLong(c, "_id"));
                card.mImage = getString(c, "image");
                card.mCompanyLogo = getString(c, "company_logo");
                card.mTitle = getString(c, "title");
                card.mTitleEn = getString(c, "title_en");
                card.mFullText = getString(c, "fulltext");
                card.mFullTextEn = getString(c, "fulltext_en");
                card.mDateCheck = getString(c, "datecheck");
                result.add(card);
            }
        }
        return result;
    }

    /**
     * Returns the item with this id, or null.
     */
    public Item selectById(long id) {
        try (Cursor c = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            Item item = new Item(mLang, id);
            item.mExpoId = getLong(c, "expo_id");
            item.mCompanyId = getLong(c, "company_id");
            item.mTitle = getString(c, "title");
            item.mTitleEn = getString(c, "title_en");
            item.mFullText = getString(c, "fulltext");
            item.mFullTextEn = getString(c, "fulltext_en");
            item.mImage = getString(c, "image");
            item.mDateCheck = getString(c, "datecheck");
            item.mTrash = getBoolean(c, "trash");
            item.mSearchString = getString(c, "search_string");
            return item;
        }
    }

    /**
     * Inserts the item, or replaces the stored row with the same id.
     */
    public void save(Item item) {
        ContentValues v = new ContentValues();
        v.put("_id", item.mId);
        v.put("expo_id", item.mExpoId);
        v.put("company_id", item.mCompanyId);
        v.put("title", item.mTitle);
        v.put("title_en", item.mTitleEn);
        v.put("fulltext", item.mFullText);
        v.put("fulltext_en", item.mFullTextEn);
        v.put("image", item.mImage);
        v.put("datecheck", item.mDateCheck);
        v.put("trash", item.mTrash ? 1 : 0);
        v.put("search_string", item.mSearchString);
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
