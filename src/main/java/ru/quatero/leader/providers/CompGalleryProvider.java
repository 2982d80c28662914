package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Company gallery images (table CompGallery).
 */
public class CompGalleryProvider {
    private static final String TABLE = "CompGallery";

    private final SQLiteDatabase mDb;

    public CompGalleryProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * A company's images in id order, the same order each time, since the image screen opens
     * the list again at the tapped index.
     */
    public ArrayList<Gallery> selectByCompId(long compId) {
        ArrayList<Gallery> result = new ArrayList<>();
        try (Cursor c = mDb.query(TABLE, null, "comp_id = ?", new String[]{String.valueOf(compId)},
                null, null, "_id")) {
            while (c.moveToNext()) {
                CompGallery g = new CompGallery();
                g.mId = c.getLong(c.getColumnIndexOrThrow("_id"));
                g.mCompanyId = c.getLong(c.getColumnIndexOrThrow("comp_id"));
                g.mUrl = c.getString(c.getColumnIndexOrThrow("url"));
                g.mStatus = c.getString(c.getColumnIndexOrThrow("status"));
                g.mTitle = c.getString(c.getColumnIndexOrThrow("title"));
                g.mTitleEn = c.getString(c.getColumnIndexOrThrow("title_en"));
                g.mModified = c.getString(c.getColumnIndexOrThrow("modified"));
                result.add(g);
            }
        }
        return result;
    }

    /**
     * Inserts the image, or replaces the stored one with the same server id.
     */
    public void save(CompGallery gallery) {
        ContentValues values = new ContentValues();
        values.put("_id", gallery.mId);
        values.put("comp_id", gallery.mCompanyId);
        values.put("url", gallery.mUrl);
        values.put("status", gallery.mStatus);
        values.put("title", gallery.mTitle);
        values.put("title_en", gallery.mTitleEn);
        values.put("modified", gallery.mModified);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
