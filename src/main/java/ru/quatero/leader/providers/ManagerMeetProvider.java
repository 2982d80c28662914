package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Manager meetings (table ManagerMeets): the ones made on this device until the server has them.
 */
public class ManagerMeetProvider {
    private static final String TABLE = "ManagerMeets";

    private final SQLiteDatabase mDb;

    public ManagerMeetProvider(SQLiteDatabase db, String lang) {
        mDb = db;
    }

    /**
     * One meeting by its local row id, or null when there is none.
     */
    public ManagerMeet select(long localId) {
        ArrayList<ManagerMeet> list = select("_id = ?", String.valueOf(localId));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Meetings made on this device that the server has no id for yet.
     */
    public ArrayList<ManagerMeet> selectNotSent() {
        return select("meet_id = ? AND ifnull(trash, 0) = 0", "-1");
    }

    private ArrayList<ManagerMeet> select(String selection, String arg) {
        ArrayList<ManagerMeet> result = new ArrayList<>();
        try (Cursor c = mDb.query(TABLE, null, selection, new String[]{arg}, null, null, "_id")) {
            while (c.moveToNext()) {
                ManagerMeet meet = new ManagerMeet(c.getLong(c.getColumnIndexOrThrow("meet_id")));
                meet.mLocalId = c.getLong(c.getColumnIndexOrThrow("_id"));
                meet.mExpositionId = c.getLong(c.getColumnIndexOrThrow("exposition_id"));
                meet.mDate = c.getLong(c.getColumnIndexOrThrow("date"));
                meet.mStatus = c.getString(c.getColumnIndexOrThrow("status"));
                meet.mCartGuid = c.getString(c.getColumnIndexOrThrow("cart_guid"));
                meet.mCompanyId = c.getLong(c.getColumnIndexOrThrow("company_id"));
                meet.mMeetNum = c.getString(c.getColumnIndexOrThrow("meet_num"));
                meet.mOtherManager = c.getString(c.getColumnIndexOrThrow("other_manager"));
                meet.mIsArchived = c.getInt(c.getColumnIndexOrThrow("is_archived")) == 1;
                meet.mTrash = c.getInt(c.getColumnIndexOrThrow("trash"));
                meet.activate();
                result.add(meet);
            }
        }
        return result;
    }

    /**
     * Stores the meeting: a new one gets a local row id (set on the meeting), one with a local id
     * replaces its row.
     */
    public void save(ManagerMeet meet) {
        meet.activate();
        ContentValues values = new ContentValues();
        if (meet.mLocalId >= 0) values.put("_id", meet.mLocalId);
        values.put("meet_id", meet.mMeetId);
        values.put("exposition_id", meet.mExpositionId);
        values.put("date", meet.mDate);
        values.put("status", meet.mStatus);
        values.put("cart_guid", meet.mCartGuid);
        values.put("company_id", meet.mCompanyId);
        values.put("meet_num", meet.mMeetNum);
        values.put("other_manager", meet.mOtherManager);
        values.put("search_text", meet.mSearchText);
        values.put("order_by_title", meet.mOrderByTitle);
        values.put("is_archived", meet.mIsArchived ? 1 : 0);
        values.put("trash", meet.mTrash);
        meet.mLocalId = mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
