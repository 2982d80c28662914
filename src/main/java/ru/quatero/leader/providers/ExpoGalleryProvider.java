/*
 * Reads and writes ExpoGallery rows. selectByExpoId returns them typed as Gallery, the same
 * element type CompGalleryProvider returns, so one list type serves both kinds of gallery. The
 * fields are set directly through package access. The lang argument of the constructor is not
 * kept.
 */
package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Exposition gallery images (table ExpoGallery).
 */
public class ExpoGalleryProvider {
    private static final String TABLE = "ExpoGallery";

    private final SQLiteDatabase mDb;

    public ExpoGalleryProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * An exposition's images in id order, the same order each time, since the image screen opens
     * the list again at the tapped index.
     */
    public ArrayList<Gallery> selectByExpoId(long expoId) {
        ArrayList<Gallery> result = new ArrayList<>();
        // An exposition without images yields an empty list.
        try (Cursor c = mDb.query(TABLE, null, "expo_id = ?", new String[]{String.valueOf(expoId)},
                null, null, "_id")) {
            while (c.moveToNext()) {
                ExpoGallery g = new ExpoGallery();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so every column named here must exist in the table.
                g.mId = c.getLong(c.getColumnIndexOrThrow("_id"));
                g.mExpoId = c.getLong(c.getColumnIndexOrThrow("expo_id"));
                g.mUrl = c.getString(c.getColumnIndexOrThrow("url"));
                g.mStatus = c.getString(c.getColumnIndexOrThrow("status"));
                g.mTitle = c.getString(c.getColumnIndexOrThrow("title"));
                g.mTitleEn = c.getString(c.getColumnIndexOrThrow("title_en"));
                g.mGroupName = c.getString(c.getColumnIndexOrThrow("group_name"));
                g.mModified = c.getString(c.getColumnIndexOrThrow("modified"));
                result.add(g);
            }
        }
        return result;
    }

    /**
     * Inserts the image, or replaces the stored one with the same server id.
     */
    public void save(ExpoGallery gallery) {
        ContentValues values = new ContentValues();
        // _id carries the server id, so saving the same image again replaces its row.
        values.put("_id", gallery.mId);
        values.put("expo_id", gallery.mExpoId);
        values.put("url", gallery.mUrl);
        values.put("status", gallery.mStatus);
        values.put("title", gallery.mTitle);
        values.put("title_en", gallery.mTitleEn);
        values.put("group_name", gallery.mGroupName);
        values.put("modified", gallery.mModified);
        // group_name and modified are stored as the strings held, with no conversion.
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
