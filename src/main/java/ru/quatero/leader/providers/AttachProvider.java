/*
 * Copies Attaches rows to Attach objects and back. It reads all attachments of one item and writes
 * one attachment at a time, keyed by its id. It sets and reads the Attach fields directly through
 * package access, not through the setters. Every Attach it builds carries the provider's language,
 * which getTitleLocalized uses.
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
 * Reads and stores item attachments (table Attaches).
 */
public class AttachProvider {
    private static final String TABLE = "Attaches";

    private final SQLiteDatabase mDb;
    /**
     * Handed to each Attach built here, so the localized title follows the provider's language,
     * not the row.
     */
    private final String mLang;

    public AttachProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    public ArrayList<Attach> selectByItemId(long itemId) {
        ArrayList<Attach> result = new ArrayList<>();
        // try-with-resources closes the cursor even if a read throws. Rows come sorted by _id
        // ascending, and an item without attachments gives an empty list.
        try (Cursor c = mDb.query(TABLE, null, "item_id = ?", new String[]{String.valueOf(itemId)},
                null, null, "_id")) {
            while (c.moveToNext()) {
                Attach a = new Attach(mLang, getLong(c, "_id"));
                a.mFilename = getString(c, "filename");
                a.mLink = getString(c, "link");
                a.mTitle = getString(c, "title");
                a.mTitleEn = getString(c, "title_en");
                a.mHits = getInt(c, "hits");
                a.mSizeKb = getInt(c, "size_kb");
                a.mItemId = getLong(c, "item_id");
                result.add(a);
            }
        }
        return result;
    }

    /**
     * Inserts the attachment, or replaces the stored row with the same id.
     */
    public void save(Attach attach) {
        ContentValues v = new ContentValues();
        v.put("_id", attach.mId);
        v.put("item_id", attach.mItemId);
        v.put("filename", attach.mFilename);
        v.put("link", attach.mLink);
        v.put("title", attach.mTitle);
        v.put("title_en", attach.mTitleEn);
        v.put("hits", attach.mHits);
        v.put("size_kb", attach.mSizeKb);
        // On a conflict, CONFLICT_REPLACE deletes the old row and inserts this one, so every
        // listed column takes the new values.
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
