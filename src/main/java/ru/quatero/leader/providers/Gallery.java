package ru.quatero.leader.providers;

/**
 * One image of a gallery, as the gallery screens show it. CompGallery and ExpoGallery add the
 * owner of the image.
 */
public class Gallery {
    protected long mId;
    protected String mUrl;
    protected String mStatus;
    protected String mTitle;
    protected String mTitleEn;
    protected String mModified;

    public void setId(int id) { mId = id; }

    public void setUrl(String url) { mUrl = url; }

    public String getUrl() { return mUrl; }

    public void setStatus(String status) { mStatus = status; }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    /**
     * The English title for "en" (any case), else the base title.
     */
    public String getTitle(String lang) {
        return "en".equalsIgnoreCase(lang) ? mTitleEn : mTitle;
    }

    public void setModified(String modified) { mModified = modified; }
}
