package ru.quatero.leader.providers;

import java.util.Date;

/**
 * A survey of an exposition or a company (table Surveys, keyed by the server id).
 */
public class Survey {
    final String mLang;
    final int mId;
    boolean mVisitorSurvey;
    String mTitle;
    String mTitleEn;
    Long mExpositionId;
    Date mDateStart;
    Date mDateEnd;
    boolean mPublished;
    boolean mTrash;
    boolean mPassed;
    Long mCompanyId;
    String mLastMsg;
    String mLastMsgEn;

    public Survey(String lang, int id) {
        mLang = lang;
        mId = id;
    }

    public int getId() { return mId; }

    /**
     * The title in the language the survey was read for.
     */
    public String getTitle() { return ProviderUtils.localized(mLang, mTitle, mTitleEn); }

    /**
     * The text shown once the survey is finished, in the language it was read for.
     */
    public String getLastMsg() { return ProviderUtils.localized(mLang, mLastMsg, mLastMsgEn); }

    public Long getCompanyId() { return mCompanyId; }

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
