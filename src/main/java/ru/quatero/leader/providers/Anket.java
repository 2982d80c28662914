package ru.quatero.leader.providers;

/**
 * One field of an exposition's visitor questionnaire (table Ankets).
 */
public class Anket {
    long mId;
    long mExpositionId;
    String mName;
    String mTitle;
    String mTitleEn;
    int mType;
    int mDirectoryId;

    public Anket() {
    }

    public void setId(long id) { mId = id; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public void setName(String name) { mName = name; }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public void setType(int type) { mType = type; }

    public void setDirectoryId(int directoryId) { mDirectoryId = directoryId; }

    /**
     * Called by the converter once every field is set. A field derives nothing from the others.
     */
    public void activate() {
    }
}
