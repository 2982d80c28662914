/*
 * Holds one Rubricators row for RubricatorProvider.save, which reads the fields directly and
 * stores mDirectoryPid as the category id and mDirectoryId as the entry id grouped under it.
 */
package ru.quatero.leader.providers;

/**
 * One category entry chosen by a company for an exposition (table Rubricators).
 */
public class Rubricator {
    /**
     * Written to _id, so saving another entry with this id replaces the stored row.
     */
    final long mId;
    long mExpositionId;
    long mCompanyId;
    long mDirectoryId;
    long mDirectoryPid;
    String mValue;
    String mValueEn;

    public Rubricator(long id) {
        mId = id;
    }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public void setCompanyId(long companyId) { mCompanyId = companyId; }

    public void setDirectoryId(long directoryId) { mDirectoryId = directoryId; }

    public void setDirectoryPid(long directoryPid) { mDirectoryPid = directoryPid; }

    public void setValue(String value) { mValue = value; }

    public void setValueEn(String valueEn) { mValueEn = valueEn; }
}
