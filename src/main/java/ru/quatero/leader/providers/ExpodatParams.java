package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Named values the sync keeps in the account's database (table Params: name, value).
 */
public class ExpodatParams {
    private final SQLiteDatabase mDb;

    public ExpodatParams(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * The stored value of name, or defValue when there is none.
     */
    public String get(String name, String defValue) {
        try (Cursor c = mDb.query("Params", new String[]{"value"}, "name = ?", new String[]{name},
                null, null, "_id DESC", "1")) {
            return c.moveToFirst() ? c.getString(0) : defValue;
        }
    }

    /**
     * Stores value under name, replacing the earlier value.
     */
    public void set(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        if (mDb.update("Params", values, "name = ?", new String[]{name}) == 0) {
            mDb.insert("Params", null, values);
        }
    }
}
