package ru.quatero.leader.providers;

import ru.quatero.leader.utils.AuxManager;

/**
 * A note or photo attached to a manager's meeting (table ManagerMeetsExt). The id given to the
 * constructor is the server's (api_meet_ext_id, -1 while the entry exists only on this device);
 * the local row id and the parent meeting's local id are set when it is stored.
 */
public class ManagerMeetExt {
    long mLocalId = -1;
    long mApiMeetExtId;
    long mInternalMeetId;
    long mApiMeetId = -1;
    long mType;
    long mDateCreated;
    long mDateCheck;
    String mMsg;
    String mFilePath;
    long mTrash;
    long mAuthorId;
    String mSearchText;
    String mOrderByTitle;

    public ManagerMeetExt(long apiMeetExtId) {
        mApiMeetExtId = apiMeetExtId;
    }

    public long getLocalId() { return mLocalId; }

    public void setApiMeetExtId(long apiMeetExtId) { mApiMeetExtId = apiMeetExtId; }

    /**
     * The server id of this entry; -1 while it exists only on this device.
     */
    public long getId() { return mApiMeetExtId; }

    public void setInternalMeetId(long internalMeetId) { mInternalMeetId = internalMeetId; }

    /**
     * The server id of the parent meeting (ManagerMeets.meet_id), read with the row; -1 when
     * unknown.
     */
    public long getApiMeetId() { return mApiMeetId; }

    public void setType(long type) { mType = type; }

    public long getType() { return mType; }

    public void setDateCreated(long dateCreated) { mDateCreated = dateCreated; }

    public long getDateCreated() { return mDateCreated; }

    public void setDateCheck(long dateCheck) { mDateCheck = dateCheck; }

    public void setMsg(String msg) { mMsg = msg; }

    public String getMsg() { return mMsg; }

    public void setFilePath(String filePath) { mFilePath = filePath; }

    /**
     * A local absolute path for a photo taken on this device, else the server's path; never null.
     */
    public String getFilePath() { return mFilePath == null ? "" : mFilePath; }

    /**
     * The address to download the file from: the path itself when absolute, else the API host
     * followed by the server's path.
     */
    public String getFileUrl() {
        String path = getFilePath();
        if (path.startsWith("http")) return path;
        return AuxManager.getInstance(null).getApiHost() + path;
    }

    public void setTrash(long trash) { mTrash = trash; }

    public void setAuthorId(long authorId) { mAuthorId = authorId; }

    /**
     * Derives the search text (the message, lower case) and the sort title kept in search_text
     * and order_by_title.
     */
    public void activate() {
        mOrderByTitle = mMsg == null ? "" : mMsg;
        mSearchText = mOrderByTitle.toLowerCase();
    }
}
