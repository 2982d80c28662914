/*
 * Holds one news row, as filled by NewsProvider. The publish time is kept as epoch milliseconds
 * and returned as a Date. The title and full text getters return an empty string in place of null.
 */
package ru.quatero.leader.providers;

import java.util.Date;

/**
 * One news entry of an exposition, in a single language (table News).
 */
public class News {
    long mId;
    long mExpositionId;
    String mFulltext;
    String mImage;
    String mLang;
    long mPublishUp;
    String mTitle;
    int mIsOrgNews;

    /**
     * Every field keeps its default until set: the id is 0 and the strings are null.
     */
    public News() {
    }

    public void setId(long id) { mId = id; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public void setFulltext(String fulltext) { mFulltext = fulltext; }

    /**
     * Never null.
     */
    public String getFulltext() { return mFulltext != null ? mFulltext : ""; }

    public void setImage(String image) { mImage = image; }

    public String getImage() { return mImage; }

    public void setLang(String lang) { mLang = lang; }

    /**
     * @param publishUp epoch milliseconds
     */
    public void setPublishUp(long publishUp) { mPublishUp = publishUp; }

    /**
     * A new Date is built on each call; an unset publish time of 0 gives the epoch start.
     */
    public Date getPublishUpDate() { return new Date(mPublishUp); }

    public void setTitle(String title) { mTitle = title; }

    public String getTitle() { return mTitle != null ? mTitle : ""; }

    public void setIsOrgNews(int isOrgNews) { mIsOrgNews = isOrgNews; }
}
