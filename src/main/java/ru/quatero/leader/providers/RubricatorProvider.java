package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads and stores the category entries of companies (table Rubricators).
 */
public class RubricatorProvider {
    private static final String TABLE = "Rubricators";

    private final SQLiteDatabase mDb;

    public RubricatorProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The company's entries in the exposition, grouped by category: each key is a category id
     * (directory_pid) and its value the entry ids (directory_id). Only the given categories are
     * included, or all of them when the collection is empty or null.
     */
    public HashMap<Long, HashSet<Long>> selectByCompanyAndExpoId(long expoId, long companyId,
                                                                 Collection<Long> categoryIds) {
        HashMap<Long, HashSet<Long>> result = new HashMap<>();
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(expoId));
        args.add(String.valueOf(companyId));
        String selection = "exposition_id = ? AND company_id = ?";
        if (categoryIds != null && !categoryIds.isEmpty()) {
            selection += " AND directory_pid IN " + ProviderUtils.placeholders(categoryIds);
            for (Long id : categoryIds) {
                args.add(String.valueOf(id));
            }
        }
        try (Cursor c = mDb.query(TABLE, new String[]{"directory_pid", "directory_id"}, selection,
                args.toArray(new String[0]), null, null, "_id")) {
            while (c.moveToNext()) {
                HashSet<Long> entries = result.get(c.getLong(0));
                if (entries == null) {
                    entries = new HashSet<>();
                    result.put(c.getLong(0), entries);
                }
                entries.add(c.getLong(1));
            }
        }
        return result;
    }

    /**
     * Inserts the entry, or replaces the stored row with the same id.
     */
    public void save(Rubricator rubricator) {
        ContentValues v = new ContentValues();
        v.put("_id", rubricator.mId);
        v.put("exposition_id", rubricator.mExpositionId);
        v.put("company_id", rubricator.mCompanyId);
        v.put("directory_id", rubricator.mDirectoryId);
        v.put("directory_pid", rubricator.mDirectoryPid);
        v.put("value", rubricator.mValue);
        v.put("value_en", rubricator.mValueEn);
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
