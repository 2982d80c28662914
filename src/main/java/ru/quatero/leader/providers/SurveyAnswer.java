package ru.quatero.leader.providers;

/**
 * The user's answer to one survey question (table survey_answers), kept until it is uploaded.
 * The values are the chosen options or the entered texts, joined by ';'.
 */
public class SurveyAnswer {
    long mId;
    long mExpoId;
    long mCompanyId;
    long mSurveyId;
    String mCardKey;
    long mQuestionId;
    String mValues;
    String mValueOther;
    long mTimestamp;
    String mLang;

    public long getId() { return mId; }

    public long getExpoId() { return mExpoId; }

    public long getCompanyId() { return mCompanyId; }

    public long getSurveyId() { return mSurveyId; }

    public String getCardKey() { return mCardKey; }

    public long getQuestionId() { return mQuestionId; }

    public String getValues() { return mValues; }

    public String getValueOther() { return mValueOther; }

    public long getTimestamp() { return mTimestamp; }

    public String getLang() { return mLang; }
}
