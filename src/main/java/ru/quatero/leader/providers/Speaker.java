/*
 * Holds one Speakers row. SpeakerProvider.selectAllByExpoId fills the fields directly, and
 * SpeakerProvider.save writes them all out. Name and description are each kept in a base and an
 * English form, and the localized getters choose between them on each call through
 * ProviderUtils.localized.
 */
package ru.quatero.leader.providers;

/**
 * A speaker of an exposition, or, with type id 1, a category that groups speakers (table
 * Speakers).
 */
public class Speaker {
    /**
     * Boxed and reassignable through setId; SpeakerProvider.save writes it to the id column.
     */
    Integer mId;
    int mExpositionId;
    String mName;
    String mNameEn;
    String mImage;
    String mDescription;
    String mDescriptionEn;
    int mOrderId;
    int mUserId;
    /**
     * 0 marks a speaker and 1 a category, the two values SpeakerProvider.selectAllByExpoId filters
     * on.
     */
    int mTypeId;
    int mCategoryId;
    boolean mPublished;

    public Speaker(Integer id) {
        mId = id;
    }

    public void setId(int id) { mId = id; }

    public Integer getId() { return mId; }

    public void setExpositionId(int expositionId) { mExpositionId = expositionId; }

    public void setName(String name) { mName = name; }

    public void setNameEn(String nameEn) { mNameEn = nameEn; }

    public void setImage(String image) { mImage = image; }

    public String getImage() { return mImage; }

    public void setDescription(String description) { mDescription = description; }

    public void setDescriptionEn(String descriptionEn) { mDescriptionEn = descriptionEn; }

    public void setOrderId(int orderId) { mOrderId = orderId; }

    public void setUserId(int userId) { mUserId = userId; }

    public void setTypeId(int typeId) { mTypeId = typeId; }

    public void setCategoryId(int categoryId) { mCategoryId = categoryId; }

    public void setPublished(boolean published) { mPublished = published; }

    /**
     * With lang "EN" and an empty English name, the base name is returned; when both are null the
     * result is "" rather than null.
     */
    public String getLocalizedName(String lang) {
        return ProviderUtils.localized(lang, mName, mNameEn);
    }

    public String getLocalizedDescription(String lang) {
        return ProviderUtils.localized(lang, mDescription, mDescriptionEn);
    }
}
