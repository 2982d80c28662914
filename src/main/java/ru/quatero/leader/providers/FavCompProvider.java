package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Favourite companies per exposition (table FavCompanies, UNIQUE(expo_id, company_id)).
 */
public class FavCompProvider {
    /**
     * The same names as ExpodatDatabaseOpenHelper's private FavCompanies constants.
     */
    static final String TABLE_NAME = "FavCompanies";
    static final String EXPOSITION_ID_COLUMN = "expo_id";
    static final String COMPANY_ID_COLUMN = "company_id";

    private final SQLiteDatabase mDb;

    public FavCompProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * Inserts the mark, or replaces the stored one for the same exposition and company.
     */
    public long replace(FavComp favComp) {
        ContentValues v = new ContentValues();
        if (favComp.mApiId > 0) {
            v.put("id", favComp.mApiId);
        }
        v.put(EXPOSITION_ID_COLUMN, favComp.mExpositionId);
        v.put(COMPANY_ID_COLUMN, String.valueOf(favComp.mCompanyId));
        v.put("trash", favComp.mTrash ? 1 : 0);
        return mDb.insertWithOnConflict(TABLE_NAME, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores a mark downloaded by the sync; the same as replace.
     */
    public void save(FavComp favComp) {
        replace(favComp);
    }

    public void deleteByCompanyId(long expoId, long companyId) {
        mDb.delete(TABLE_NAME, EXPOSITION_ID_COLUMN + " = ? AND " + COMPANY_ID_COLUMN + " = ?",
                new String[]{String.valueOf(expoId), String.valueOf(companyId)});
    }

    /**
     * The ids of the companies marked as favourite in this exposition, as the upload sends them.
     */
    public ArrayList<Long> selectCompanyIds(long expoId) {
        ArrayList<Long> ids = new ArrayList<>();
        try (Cursor c = mDb.query(TABLE_NAME, new String[]{COMPANY_ID_COLUMN},
                EXPOSITION_ID_COLUMN + " = ? AND ifnull(trash, 0) = 0",
                new String[]{String.valueOf(expoId)}, null, null, "_id")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }
}
