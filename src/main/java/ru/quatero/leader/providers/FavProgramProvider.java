package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The user's favourite program items per exposition (table FavPrograms, one row per exposition
 * and program item).
 */
public class FavProgramProvider {
    // The same names as ExpodatDatabaseOpenHelper's FavPrograms constants, which are private there.
    private static final String TABLE_NAME = "FavPrograms";
    private static final String EXPOSITION_ID_COLUMN = "expo_id";
    private static final String EXPO_PROGRAM_ID_COLUMN = "expo_program_id";

    private final SQLiteDatabase mDb;

    public FavProgramProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * Stores the favourite, replacing the row of the same exposition and program item.
     */
    public long replace(FavProgr favProgr) {
        ContentValues values = new ContentValues();
        if (favProgr.mApiId != null) values.put("id", favProgr.mApiId);
        values.put(EXPOSITION_ID_COLUMN, favProgr.mExpositionId);
        values.put(EXPO_PROGRAM_ID_COLUMN, String.valueOf(favProgr.mProgramId));
        values.put("trash", favProgr.mTrash ? 1 : 0);
        return mDb.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores a favourite downloaded by the sync; one in the trash unmarks the item.
     */
    public void save(FavProgr favProgr) {
        replace(favProgr);
    }

    public void deleteByExpoProgramId(long expoId, long programId) {
        mDb.delete(TABLE_NAME, EXPOSITION_ID_COLUMN + " = ? AND " + EXPO_PROGRAM_ID_COLUMN + " = ?",
                new String[]{String.valueOf(expoId), String.valueOf(programId)});
    }

    /**
     * The ids of an exposition's favourite program items, in the order they were marked.
     */
    public ArrayList<Long> selectProgramIdsByExpoId(long expoId) {
        ArrayList<Long> result = new ArrayList<>();
        try (Cursor c = mDb.query(TABLE_NAME, new String[]{EXPO_PROGRAM_ID_COLUMN},
                EXPOSITION_ID_COLUMN + " = ? AND ifnull(trash, 0) = 0",
                new String[]{String.valueOf(expoId)}, null, null, "_id")) {
            while (c.moveToNext()) {
                result.add(c.getLong(0));
            }
        }
        return result;
    }
}
