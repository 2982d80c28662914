package ru.quatero.leader.providers;

/**
 * A meeting of a company manager with a visitor (table ManagerMeets). The id given to the
 * constructor is the server's (column meet_id).
 */
public class ManagerMeet {
    long mLocalId = -1;
    long mMeetId;
    long mExpositionId;
    long mDate;
    String mStatus;
    int mTrash;
    String mCartGuid;
    long mCompanyId;
    String mMeetNum;
    String mOtherManager;
    boolean mIsArchived;
    String mSearchText;
    String mOrderByTitle;

    public ManagerMeet(long meetId) {
        mMeetId = meetId;
    }

    /**
     * The row id in this database; -1 until the meeting is stored.
     */
    public long getLocalId() { return mLocalId; }

    public void setMeetId(long meetId) { mMeetId = meetId; }

    public long getExpositionId() { return mExpositionId; }

    public long getDate() { return mDate; }

    public String getCartGuid() { return mCartGuid; }

    public long getCompanyId() { return mCompanyId; }

    public String getMeetNum() { return mMeetNum; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public void setDate(long date) { mDate = date; }

    public void setStatus(String status) { mStatus = status; }

    public void setTrash(int trash) { mTrash = trash; }

    public void setCartGuid(String cartGuid) { mCartGuid = cartGuid; }

    public void setCompanyId(long companyId) { mCompanyId = companyId; }

    public void setMeetNum(String meetNum) { mMeetNum = meetNum; }

    public void setOtherManager(String otherManager) { mOtherManager = otherManager; }

    public void setIsArchived(boolean isArchived) { mIsArchived = isArchived; }

    /**
     * Derives the search text (meeting number and card guid, lower case) and the sort title
     * (meeting number) kept in search_text and order_by_title.
     */
    public void activate() {
        mOrderByTitle = mMeetNum == null ? "" : mMeetNum;
        mSearchText = (mOrderByTitle + " " + (mCartGuid == null ? "" : mCartGuid)).toLowerCase();
    }
}
