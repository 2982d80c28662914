package ru.quatero.leader.providers;

/**
 * A live broadcast of an exposition (table Broadcasts): a name and a link per language, with its
 * start and end time in epoch milliseconds.
 */
public class Broadcast {
    private final String mLang;
    private final long mId;
    private long mExpositionId;
    private String mName;
    private String mNameEn;
    private String mLink;
    private String mLinkEn;
    private long mDateStart;
    private long mDateEnd;
    private int mOrder;
    private String mPageLink;

    public Broadcast(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public void setName(String name) { mName = name; }

    public void setNameEn(String nameEn) { mNameEn = nameEn; }

    public void setLink(String link) { mLink = link; }

    public void setLinkEn(String linkEn) { mLinkEn = linkEn; }

    public void setDateStart(long dateStart) { mDateStart = dateStart; }

    public void setDateEnd(long dateEnd) { mDateEnd = dateEnd; }

    public void setOrder(int order) { mOrder = order; }

    public void setPageLink(String pageLink) { mPageLink = pageLink; }

    /**
     * Completes a record filled from the server: a missing English name or link falls back to
     * the base one.
     */
    public void activate() {
        if (mNameEn == null || mNameEn.isEmpty()) mNameEn = mName;
        if (mLinkEn == null || mLinkEn.isEmpty()) mLinkEn = mLink;
    }
}
