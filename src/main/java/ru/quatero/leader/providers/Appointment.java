package ru.quatero.leader.providers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A matchmaking appointment between a visitor (user) and a company's staff member, as the server
 * lists it (table appointments).
 */
public class Appointment {
    /**
     * Status value of a side that cancelled (user) or rejected (staff) the appointment.
     */
    public static final int STATUS_CANCELED = 2;

    private long mId;
    private long mUserId;
    private long mStaffId;
    private Date mAppointmentDateStart;
    private int mStartingTime;
    private int mEndingTime;
    private String mSTime;
    private String mETime;
    private String mName;
    private String mKeyring;
    private boolean mIsPublished;
    private boolean mIsCheckedOut;
    private int mStatusStaff;
    private int mStatusUser;
    private int mExpoId;
    private int mTargetId;
    private String mSysMsg;
    private String mSysMsgEn;
    private String mComments;
    private String mAddress;
    private int mPlaceId;

    public Appointment() {
    }

    public void setId(long id) { mId = id; }

    public long getId() { return mId; }

    public void setUserId(long userId) { mUserId = userId; }

    public long getUserId() { return mUserId; }

    public void setStaffId(long staffId) { mStaffId = staffId; }

    public long getStaffId() { return mStaffId; }

    /**
     * Keeps the day of a "yyyy-MM-dd" server date (any time part is ignored), so appointments of
     * one day share an equal Date key.
     */
    public void setAppointmentDateStart(String date) throws ParseException {
        mAppointmentDateStart = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
    }

    public Date getAppointmentDateStart() { return mAppointmentDateStart; }

    public void setStartingTime(int startingTime) { mStartingTime = startingTime; }

    public void setEndingTime(int endingTime) { mEndingTime = endingTime; }

    public void setSTime(String sTime) { mSTime = sTime; }

    public String getSTime() { return mSTime; }

    public void setETime(String eTime) { mETime = eTime; }

    public void setName(String name) { mName = name; }

    public void setKeyring(String keyring) { mKeyring = keyring; }

    public void setIsPublished(boolean isPublished) { mIsPublished = isPublished; }

    public void setIsCheckedOut(boolean isCheckedOut) { mIsCheckedOut = isCheckedOut; }

    public boolean isCheckedOut() { return mIsCheckedOut; }

    public void setStatusStaff(int statusStaff) { mStatusStaff = statusStaff; }

    public void setStatusUser(int statusUser) { mStatusUser = statusUser; }

    public void setExpoId(int expoId) { mExpoId = expoId; }

    public void setTargetId(int targetId) { mTargetId = targetId; }

    public void setSysMsg(String sysMsg) { mSysMsg = sysMsg; }

    public void setSysMsgEn(String sysMsgEn) { mSysMsgEn = sysMsgEn; }

    public void setComments(String comments) { mComments = comments; }

    public void setAddress(String address) { mAddress = address; }

    public void setPlaceId(int placeId) { mPlaceId = placeId; }

    /**
     * Completes a record filled from the server: a missing start time reads as an empty string.
     */
    public void activate() {
        if (mSTime == null) mSTime = "";
        if (mETime == null) mETime = "";
    }

    /**
     * True when the user cancelled or the staff member rejected the appointment.
     */
    public boolean isCanceledOrRejected() {
        return mStatusUser == STATUS_CANCELED || mStatusStaff == STATUS_CANCELED;
    }
}
