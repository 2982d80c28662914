package ru.quatero.leader.providers;

/**
 * A company taking part in an exposition (table Exhibitors).
 */
public class Exhibitor {
    long mCompanyId;
    long mExpositionId;
    String mSpaceNumber;
    String mSchemePos;
    int mOrderLevel;

    public Exhibitor() {
    }

    public void setCompanyId(long companyId) { mCompanyId = companyId; }

    public long getCompanyId() { return mCompanyId; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public long getExpositionId() { return mExpositionId; }

    public void setSpaceNumber(String spaceNumber) { mSpaceNumber = spaceNumber; }

    public String getSpaceNumber() { return mSpaceNumber; }

    public void setSchemePos(String schemePos) { mSchemePos = schemePos; }

    public String getSchemePos() { return mSchemePos; }

    public void setOrderLevel(int orderLevel) { mOrderLevel = orderLevel; }

    /**
     * Called by the converter once every field is set. An exhibitor derives nothing from its
     * fields.
     */
    public void activate() {
    }
}
