package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Notes and photos of manager meetings (table ManagerMeetsExt). Each entry read also carries the
 * server id of its meeting (ManagerMeets.meet_id).
 */
public class ManagerMeetExtProvider {
    private static final String TABLE = "ManagerMeetsExt";
    private static final String SELECT = "SELECT x.*, ifnull(m.meet_id, -1) AS api_meet_id"
            + " FROM ManagerMeetsExt x LEFT JOIN ManagerMeets m ON m._id = x.internal_meet_id";

    private final SQLiteDatabase mDb;

    public ManagerMeetExtProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * One entry by its local row id, or null when there is none.
     */
    public ManagerMeetExt selectByInternalMeetExtId(long localId) {
        ArrayList<ManagerMeetExt> list = select(" WHERE x._id = ?", String.valueOf(localId));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * A meeting's entries not in the trash, oldest first; internalMeetId is the meeting's local id.
     */
    public ArrayList<ManagerMeetExt> selectByMeetId(long internalMeetId) {
        return select(" WHERE x.internal_meet_id = ? AND ifnull(x.trash, 0) = 0"
                + " ORDER BY x.date_created, x._id", String.valueOf(internalMeetId));
    }

    /**
     * Entries made on this device that the server has no id for yet.
     */
    public ArrayList<ManagerMeetExt> selectNotSent() {
        return select(" WHERE x.api_meet_ext_id = ? ORDER BY x._id", "-1");
    }

    private ArrayList<ManagerMeetExt> select(String where, String arg) {
        ArrayList<ManagerMeetExt> result = new ArrayList<>();
        try (Cursor c = mDb.rawQuery(SELECT + where, new String[]{arg})) {
            while (c.moveToNext()) {
                ManagerMeetExt ext = new ManagerMeetExt(c.getLong(c.getColumnIndexOrThrow("api_meet_ext_id")));
                ext.mLocalId = c.getLong(c.getColumnIndexOrThrow("_id"));
                ext.mInternalMeetId = c.getLong(c.getColumnIndexOrThrow("internal_meet_id"));
                ext.mApiMeetId = c.getLong(c.getColumnIndexOrThrow("api_meet_id"));
                ext.mType = c.getLong(c.getColumnIndexOrThrow("type"));
                ext.mDateCreated = c.getLong(c.getColumnIndexOrThrow("date_created"));
                ext.mDateCheck = c.getLong(c.getColumnIndexOrThrow("date_check"));
                ext.mMsg = c.getString(c.getColumnIndexOrThrow("msg"));
                ext.mFilePath = c.getString(c.getColumnIndexOrThrow("filepath"));
                ext.mTrash = c.getLong(c.getColumnIndexOrThrow("trash"));
                ext.mAuthorId = c.getLong(c.getColumnIndexOrThrow("author_id"));
                ext.mSearchText = c.getString(c.getColumnIndexOrThrow("search_text"));
                ext.mOrderByTitle = c.getString(c.getColumnIndexOrThrow("order_by_title"));
                result.add(ext);
            }
        }
        return result;
    }

    /**
     * Stores the entry: a new note or photo gets a local row id (set on the entry); one with a
     * local id or a known server id replaces the stored row.
     */
    public void save(ManagerMeetExt ext) {
        if (ext.mLocalId < 0 && ext.mApiMeetExtId != -1) {
            try (Cursor c = mDb.query(TABLE, new String[]{"_id"}, "api_meet_ext_id = ?",
                    new String[]{String.valueOf(ext.mApiMeetExtId)}, null, null, null)) {
                if (c.moveToFirst()) ext.mLocalId = c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        if (ext.mLocalId >= 0) values.put("_id", ext.mLocalId);
        values.put("api_meet_ext_id", ext.mApiMeetExtId);
        values.put("internal_meet_id", ext.mInternalMeetId);
        values.put("type", ext.mType);
        values.put("date_created", ext.mDateCreated);
        values.put("date_check", ext.mDateCheck);
        values.put("msg", ext.mMsg);
        values.put("filepath", ext.mFilePath);
        values.put("trash", ext.mTrash);
        values.put("author_id", ext.mAuthorId);
        values.put("search_text", ext.mSearchText);
        values.put("order_by_title", ext.mOrderByTitle);
        ext.mLocalId = mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
