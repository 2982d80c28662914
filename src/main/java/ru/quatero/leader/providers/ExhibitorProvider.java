/*
 * Converts Exhibitors rows to Exhibitor objects and back. select and selectByExpoId share
 * fromCursor, and save writes the same five columns that fromCursor reads. A row is identified by
 * its company and exposition pair rather than by an id of its own. The lang argument of the
 * constructor is not kept.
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
 * Reads and stores exhibitors (table Exhibitors, one row per company and exposition).
 */
public class ExhibitorProvider {
    private static final String TABLE = "Exhibitors";

    private final SQLiteDatabase mDb;

    public ExhibitorProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * Returns the company's exhibitor row in this exposition, or null.
     */
    public Exhibitor select(long expoId, long companyId) {
        // Both ids are bound as arguments. If several rows ever matched, only the first would be
        // returned.
        try (Cursor c = mDb.query(TABLE, null, "exposition_id = ? AND company_id = ?",
                new String[]{String.valueOf(expoId), String.valueOf(companyId)},
                null, null, null)) {
            return c.moveToFirst() ? fromCursor(c) : null;
        }
    }

    /**
     * The exposition's exhibitors, higher order level first.
     */
    public ArrayList<Exhibitor> selectByExpoId(long expoId) {
        ArrayList<Exhibitor> result = new ArrayList<>();
        try (Cursor c = mDb.query(TABLE, null, "exposition_id = ?", new String[]{String.valueOf(expoId)},
                null, null, "order_level DESC, company_id")) {
            while (c.moveToNext()) {
                result.add(fromCursor(c));
            }
        }
        return result;
    }

    private Exhibitor fromCursor(Cursor c) {
        Exhibitor e = new Exhibitor();
        e.mCompanyId = getLong(c, "company_id");
        e.mExpositionId = getLong(c, "exposition_id");
        e.mSpaceNumber = getString(c, "space_number");
        e.mSchemePos = getString(c, "scheme_pos");
        e.mOrderLevel = getInt(c, "order_level");
        return e;
    }

    /**
     * Inserts the exhibitor, or replaces the stored row of the same company and exposition.
     */
    public void save(Exhibitor exhibitor) {
        ContentValues v = new ContentValues();
        v.put("company_id", exhibitor.mCompanyId);
        v.put("exposition_id", exhibitor.mExpositionId);
        v.put("space_number", exhibitor.mSpaceNumber);
        v.put("scheme_pos", exhibitor.mSchemePos);
        v.put("order_level", exhibitor.mOrderLevel);
        // No _id is put, so the conflict that triggers the replace can only come from the company
        // and exposition columns.
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
