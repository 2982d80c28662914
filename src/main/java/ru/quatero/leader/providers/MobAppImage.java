package ru.quatero.leader.providers;

import android.content.Context;

import java.io.File;

/**
 * A slide of the app (table MobAppImages): instruction slides (type 2), advertising slides
 * (type TYPE_AD) and other exposition images. Images are absolute URLs; the sync keeps a copy of
 * each in the app's files, at getImageLocalFile.
 */
public class MobAppImage {
    /**
     * Type of the advertising slides, which are not tied to an exposition.
     */
    public static final int TYPE_AD = 4;

    final long mId;
    long mExpositionId;
    int mTypeId;
    int mOrderId;
    int mTrash;
    String mTitle;
    String mTitleEn;
    String mLink;
    String mImage;
    String mImageEn;

    public MobAppImage(long id) {
        mId = id;
    }

    public long getId() { return mId; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public void setTypeId(int typeId) { mTypeId = typeId; }

    public void setOrderId(int orderId) { mOrderId = orderId; }

    public void setTrash(int trash) { mTrash = trash; }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public void setLink(String link) { mLink = link; }

    /**
     * The slide's link; empty when it has none.
     */
    public String getLink() { return mLink == null ? "" : mLink; }

    public void setImage(String image) { mImage = image; }

    public void setImageEn(String imageEn) { mImageEn = imageEn; }

    private boolean usesEnImage(String lang) {
        return "en".equalsIgnoreCase(lang) && mImageEn != null && !mImageEn.isEmpty();
    }

    /**
     * The image URL for the language: the English image for "en" when there is one, else the
     * base image.
     */
    public String getImageUrl(String lang) {
        return usesEnImage(lang) ? mImageEn : mImage;
    }

    /**
     * Where the local copy of getImageUrl(lang) is kept, in the app's files directory.
     */
    public File getImageLocalFile(Context context, String lang) {
        return new File(new File(context.getFilesDir(), "mob_app_images"),
                mId + (usesEnImage(lang) ? "_en" : ""));
    }
}
