package ru.quatero.leader.providers;

/**
 * The user's favourite program item within one exposition (table FavPrograms). The server id is
 * null for a choice made on this device and not yet synced.
 */
public class FavProgr {
    Long mApiId;
    long mUserId;
    long mProgramId;
    long mExpositionId;
    long mCreated;
    boolean mTrash;

    public FavProgr() {
    }

    public FavProgr(long expoId, long programId) {
        mExpositionId = expoId;
        mProgramId = programId;
    }

    public void setApiId(long apiId) { mApiId = apiId; }

    public void setUserId(long userId) { mUserId = userId; }

    public void setProgramId(long programId) { mProgramId = programId; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public void setCreated(long created) { mCreated = created; }

    public void setTrash(boolean trash) { mTrash = trash; }
}
