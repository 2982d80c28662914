/*
 * Maps ChatMsg objects to and from rows of the ChatMsg table by touching the message's
 * package-private fields directly. selectByExpoId builds a new ChatMsg per row of one exposition,
 * and save writes every field back, replacing any row with the same _id. The column names appear
 * in both methods, so a renamed column must change in both places. The lang argument of the
 * constructor is not kept.
 */
package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static ru.quatero.leader.providers.ProviderUtils.getLong;
import static ru.quatero.leader.providers.ProviderUtils.getString;

/**
 * Reads and stores the organiser's messages (table ChatMsg; the avatar column is "avagar").
 */
public class ChatMsgProvider {
    private static final String TABLE = "ChatMsg";

    private final SQLiteDatabase mDb;

    public ChatMsgProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * The exposition's messages, the latest first.
     */
    public ArrayList<ChatMsg> selectByExpoId(long expoId) {
        ArrayList<ChatMsg> result = new ArrayList<>();
        // Passing null columns reads every column. The _id DESC tie-break gives messages with
        // equal sent values a fixed order, higher ids first. try-with-resources closes the cursor
        // even when a read throws.
        try (Cursor c = mDb.query(TABLE, null, "expoId = ?", new String[]{String.valueOf(expoId)},
                null, null, "sent DESC, _id DESC")) {
            // An exposition with no messages yields an empty list, never null.
            while (c.moveToNext()) {
                ChatMsg m = new ChatMsg(getLong(c, "_id"));
                m.mExpoId = getLong(c, "expoId");
                m.mFromUser = getLong(c, "fromUser");
                m.mToUser = getLong(c, "toUser");
                m.mMessage = getString(c, "message");
                m.mSent = getLong(c, "sent");
                m.mRead = getLong(c, "read");
                m.mLastname = getString(c, "lastname");
                m.mFirstname = getString(c, "firstname");
                m.mSecondname = getString(c, "secondname");
                m.mCompany = getString(c, "company");
                m.mPost = getString(c, "post");
                m.mAvatar = getString(c, "avagar");
                result.add(m);
            }
        }
        return result;
    }

    /**
     * Inserts the message, or replaces the stored row with the same id.
     */
    public void save(ChatMsg m) {
        ContentValues v = new ContentValues();
        // The id is written explicitly so that the conflict on _id turns a second save of the same
        // message into a replace.
        v.put("_id", m.mId);
        v.put("expoId", m.mExpoId);
        v.put("fromUser", m.mFromUser);
        v.put("toUser", m.mToUser);
        v.put("message", m.mMessage);
        v.put("sent", m.mSent);
        v.put("read", m.mRead);
        v.put("lastname", m.mLastname);
        v.put("firstname", m.mFirstname);
        v.put("secondname", m.mSecondname);
        v.put("company", m.mCompany);
        v.put("post", m.mPost);
        v.put("avagar", m.mAvatar);
        // REPLACE deletes the conflicting row before inserting, so any column not put above would
        // lose its stored value.
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
