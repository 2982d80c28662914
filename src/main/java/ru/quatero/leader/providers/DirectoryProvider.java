package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;

import static ru.quatero.leader.providers.ProviderUtils.getInt;
import static ru.quatero.leader.providers.ProviderUtils.getLong;
import static ru.quatero.leader.providers.ProviderUtils.getString;

/**
 * Reads and stores the category tree (table Directories).
 */
public class DirectoryProvider {
    private static final String TABLE = "Directories";

    private final SQLiteDatabase mDb;
    private final String mLang;

    public DirectoryProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * Returns the node with this id, or null.
     */
    public Directory select(long id) {
        try (Cursor c = mDb.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            return c.moveToFirst() ? fromCursor(c) : null;
        }
    }

    /**
     * The entries at any depth below the category, limited to the given ids (none when the set is
     * empty, all when it is null), ordered by the given column. Each entry carries its depth for
     * getLeveledTitle.
     */
    public ArrayList<Directory> selectAllFromCategory(long categoryId, String orderBy,
                                                      Collection<Long> ids) {
        ArrayList<Directory> result = new ArrayList<>();
        if (ids != null && ids.isEmpty()) {
            return result;
        }
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(categoryId));
        String sql = "WITH RECURSIVE tree(id, lvl) AS ("
                + "SELECT _id, 1 FROM Directories WHERE parent_id = ? "
                + "UNION ALL SELECT d._id, tree.lvl + 1 FROM Directories d "
                + "JOIN tree ON d.parent_id = tree.id) "
                + "SELECT d.*, tree.lvl AS lvl FROM Directories d JOIN tree ON d._id = tree.id";
        if (ids != null) {
            sql += " WHERE d._id IN " + ProviderUtils.placeholders(ids);
            for (Long id : ids) {
                args.add(String.valueOf(id));
            }
        }
        sql += " ORDER BY d." + orderBy;
        try (Cursor c = mDb.rawQuery(sql, args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                Directory d = fromCursor(c);
                d.mLevel = getInt(c, "lvl");
                result.add(d);
            }
        }
        return result;
    }

    /**
     * Inserts the node, or replaces the stored row with the same id.
     */
    public void save(Directory directory) {
        ContentValues v = new ContentValues();
        v.put("_id", directory.mId);
        v.put("parent_id", directory.mParentId);
        v.put("alias", directory.mAlias);
        v.put("title", directory.mTitle);
        v.put("title_en", directory.mTitleEn);
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private Directory fromCursor(Cursor c) {
        Directory d = new Directory(mLang, getLong(c, "_id"), getLong(c, "parent_id"),
                getString(c, "alias"), getString(c, "title"));
        d.mTitle = getString(c, "title");
        d.mTitleEn = getString(c, "title_en");
        return d;
    }
}
