package ru.quatero.leader.providers;

/**
 * One favourite company of one exposition (table FavCompanies).
 */
public class FavComp {
    /**
     * The server id; 0 until the server knows the mark.
     */
    long mApiId;
    long mExpositionId;
    long mCompanyId;
    long mCreated;
    boolean mTrash;

    public FavComp() {
    }

    public FavComp(long expoId, long companyId) {
        mExpositionId = expoId;
        mCompanyId = companyId;
    }

    public void setApiId(long apiId) { mApiId = apiId; }

    public void setCompanyId(long companyId) { mCompanyId = companyId; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    /**
     * The table has no column for it, so it is not stored.
     */
    public void setCreated(long created) { mCreated = created; }

    public void setTrash(boolean trash) { mTrash = trash; }
}
