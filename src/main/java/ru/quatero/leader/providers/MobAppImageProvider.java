/*
 * Reads and writes the rows of MobAppImages. Each public query passes a placeholder condition and
 * its arguments to the private select. That method adds the trash filter, orders the rows and maps
 * each one to a MobAppImage. save writes every field keyed by the image's server id, replacing any
 * row with that id.
 */
package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * App slides and images (table MobAppImages). Rows in the trash are never returned.
 */
public class MobAppImageProvider {
    private static final String TABLE = "MobAppImages";

    private final SQLiteDatabase mDb;

    public MobAppImageProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The advertising slides of any exposition, in slide order.
     */
    public ArrayList<MobAppImage> selectAd() {
        // No exposition condition is given, so TYPE_AD (4) rows of every exposition are returned
        // together.
        return select("type_id = ?", new String[]{String.valueOf(MobAppImage.TYPE_AD)});
    }

    /**
     * An exposition's images of one type (2: instruction slides), in slide order.
     */
    public ArrayList<MobAppImage> selectByExpositionId(long expoId, int typeId) {
        // Both conditions must match; an exposition with no images of this type gives an empty
        // list, not null.
        return select("exposition_id = ? AND type_id = ?",
                new String[]{String.valueOf(expoId), String.valueOf(typeId)});
    }

    /**
     * The image with this id, or null.
     */
    public MobAppImage select(long id) {
        // The shared select also drops trashed rows, so a trashed image with this id also comes
        // back as null.
        ArrayList<MobAppImage> images = select("_id = ?", new String[]{String.valueOf(id)});
        return images.isEmpty() ? null : images.get(0);
    }

    private ArrayList<MobAppImage> select(String selection, String[] args) {
        ArrayList<MobAppImage> result = new ArrayList<>();
        // The trash clause is joined with AND, so every selection passed in must be a complete
        // condition; ifnull counts a NULL trash as not trashed. Rows sort by order_id and then by
        // _id, e.g. (order 1, id 9) before (order 2, id 3), and two rows with order 1 come lowest
        // id first.
        try (Cursor c = mDb.query(TABLE, null, selection + " AND ifnull(trash, 0) = 0", args,
                null, null, "order_id, _id")) {
            while (c.moveToNext()) {
                // The trash column is not read, so mTrash keeps its default 0 on the returned
                // objects, as every row that gets here has a trash of 0 or NULL.
                MobAppImage image = new MobAppImage(c.getLong(c.getColumnIndexOrThrow("_id")));
                image.mExpositionId = c.getLong(c.getColumnIndexOrThrow("exposition_id"));
                image.mTypeId = c.getInt(c.getColumnIndexOrThrow("type_id"));
                image.mOrderId = c.getInt(c.getColumnIndexOrThrow("order_id"));
                image.mTitle = c.getString(c.getColumnIndexOrThrow("title"));
                image.mTitleEn = c.getString(c.getColumnIndexOrThrow("title_en"));
                image.mImage = c.getString(c.getColumnIndexOrThrow("image"));
                image.mImageEn = c.getString(c.getColumnIndexOrThrow("image_en"));
                image.mLink = c.getString(c.getColumnIndexOrThrow("link"));
                result.add(image);
            }
        }
        return result;
    }

    /**
     * Inserts the image, or replaces the stored one with the same server id.
     */
    public void save(MobAppImage image) {
        ContentValues values = new ContentValues();
        // CONFLICT_REPLACE removes the stored row with this _id before inserting. Saving an image
        // whose trash is now set therefore hides it from every query here.
        values.put("_id", image.mId);
        values.put("exposition_id", image.mExpositionId);
        values.put("type_id", image.mTypeId);
        values.put("order_id", image.mOrderId);
        values.put("trash", image.mTrash);
        values.put("title", image.mTitle);
        values.put("title_en", image.mTitleEn);
        values.put("image", image.mImage);
        values.put("link", image.mLink);
        values.put("image_en", image.mImageEn);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
