package ru.quatero.leader.providers;

import java.util.Date;

/**
 * A survey of an exposition or a company (table Surveys, keyed by the server id).
 */
public class Survey {
    private final String mLang;
    private final int mId;
    private boolean mVisitorSurvey;
    private String mTitle;
    private String mTitleEn;
    private Long mExpositionId;
    private Date mDateStart;
    private Date mDateEnd;
    private boolean mPublished;
    private boolean mTrash;
    private boolean mPassed;
    private Long mCompanyId;
    private String mLastMsg;
    private String mLastMsgEn;

    public Survey(String lang, int id) {
        mLang = lang;
        mId = id;
    }

    public void setVisitorSurvey(boolean visitorSurvey) { mVisitorSurvey = visitorSurvey; }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public void setExpositionId(Long expositionId) { mExpositionId = expositionId; }

    public void setDateStart(Date dateStart) { mDateStart = dateStart; }

    public void setDateEnd(Date dateEnd) { mDateEnd = dateEnd; }

    public void setPublished(boolean published) { mPublished = published; }

    public void setTrash(boolean trash) { mTrash = trash; }

    public void setPassed(boolean passed) { mPassed = passed; }

    public void setCompanyId(Long companyId) { mCompanyId = companyId; }

    public void setLastMsg(String lastMsg) { mLastMsg = lastMsg; }

    public void setLastMsgEn(String lastMsgEn) { mLastMsgEn = lastMsgEn; }

    /**
     * Completes a record filled from the server: a missing English title falls back to the base
     * one.
     */
    public void activate() {
        if (mTitleEn == null || mTitleEn.isEmpty()) mTitleEn = mTitle;
    }
}
