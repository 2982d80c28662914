package ru.quatero.leader.providers;

/**
 * A question asked to a speaker of a program item (table ProgramQuestions).
 */
public class ProgramQuestion {
    private long mProgramId;
    private long mProgramQuestionId;
    private String mQuestionText;
    private long mSpeakerId;
    private Integer mStatus;
    private long mUserId;
    private long mPidQuestion;
    private String mAuthorName;
    private long mCreated;

    public ProgramQuestion() {
    }

    public void setProgramId(long programId) { mProgramId = programId; }

    public void setProgramQuestionId(long programQuestionId) { mProgramQuestionId = programQuestionId; }

    public void setQuestionText(String questionText) { mQuestionText = questionText; }

    public void setSpeakerId(long speakerId) { mSpeakerId = speakerId; }

    public void setStatus(Integer status) { mStatus = status; }

    public void setUserId(long userId) { mUserId = userId; }

    public void setPidQuestion(long pidQuestion) { mPidQuestion = pidQuestion; }

    public void setAuthorName(String authorName) { mAuthorName = authorName; }

    public void setCreated(long created) { mCreated = created; }

    /**
     * Completes a record filled from the server: a missing text reads as an empty string.
     */
    public void activate() {
        if (mQuestionText == null) mQuestionText = "";
    }
}
