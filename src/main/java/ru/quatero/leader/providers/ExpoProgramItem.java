/*
 * Holds one program slot of an exposition. The setters fill it from the server, activate then
 * copies base texts into missing English ones, and the localized getters pick a field by the
 * language given at construction. Favourite marks are kept per exposition in an in-memory set that
 * FavProgramProvider persists. activate must run after the setters; otherwise an English getter
 * can return null or "" where a base text exists.
 */
package ru.quatero.leader.providers;

import java.util.HashSet;

/**
 * A program slot of an exposition (table ExpoProgramItems): a session, event or, with type 3, a
 * company's vacancy. Dates are epoch milliseconds. Whether the user marked it as a favourite is
 * kept per exposition, as in FavPrograms.
 */
public class ExpoProgramItem {
    /**
     * Fixed at construction; it decides every localized getter.
     */
    final String mLang;
    /**
     * Not final, unlike mLang: the id comes later through setId.
     */
    long mId;
    long mExpositionId;
    long mDateStart;
    long mDateEnd;
    String mImage;
    String mPrename;
    String mPrenameEn;
    String mName;
    String mNameEn;
    String mLabels;
    long mCompanyId;
    String mDescription;
    String mDescriptionEn;
    String mHallName;
    String mHallEnName;
    int mTypeId;
    String mChatAlias;
    String mLink;
    String mSpeakersList;
    boolean mPublished;
    String mClassName;
    String mQuestionsList;
    /**
     * Ids of the expositions in which the item is a favourite; the set makes repeated marks
     * collapse into one.
     */
    final HashSet<Long> mFavoriteExpoIds = new HashSet<>();

    public ExpoProgramItem(String lang) {
        mLang = lang;
    }

    private boolean isEn() {
        // Only "en" in any letter case counts as English. Any other value, null included, picks
        // the base fields.
        return "en".equalsIgnoreCase(mLang);
    }

    public void setId(long id) { mId = id; }

    public long getId() { return mId; }

    public void setExpositionId(long expositionId) { mExpositionId = expositionId; }

    public long getExpositionId() { return mExpositionId; }

    public void setDateStart(long dateStart) { mDateStart = dateStart; }

    public long getDateStart() { return mDateStart; }

    public void setDateEnd(long dateEnd) { mDateEnd = dateEnd; }

    public long getDateEnd() { return mDateEnd; }

    public void setImage(String image) { mImage = image; }

    public void setPrename(String prename) { mPrename = prename; }

    public void setPrenameEn(String prenameEn) { mPrenameEn = prenameEn; }

    /**
     * Without activate, an English reader gets null or "" here whenever the server sent only the
     * base prename.
     */
    public String getPrenameLocalized() { return isEn() ? mPrenameEn : mPrename; }

    public void setName(String name) { mName = name; }

    public void setNameEn(String nameEn) { mNameEn = nameEn; }

    public String getNameLocalized() { return isEn() ? mNameEn : mName; }

    public void setLabels(String labels) { mLabels = labels; }

    public String getLabels() { return mLabels; }

    public void setCompanyId(long companyId) { mCompanyId = companyId; }

    public long getCompanyId() { return mCompanyId; }

    public void setDescription(String description) { mDescription = description; }

    public void setDescriptionEn(String descriptionEn) { mDescriptionEn = descriptionEn; }

    public String getDescriptionLocalized() { return isEn() ? mDescriptionEn : mDescription; }

    public void setHallName(String hallName) { mHallName = hallName; }

    public void setHallEnName(String hallEnName) { mHallEnName = hallEnName; }

    public String getHallNameLocalized() { return isEn() ? mHallEnName : mHallName; }

    public void setTypeId(int typeId) { mTypeId = typeId; }

    public int getTypeId() { return mTypeId; }

    public void setChatAlias(String chatAlias) { mChatAlias = chatAlias; }

    public void setLink(String link) { mLink = link; }

    public String getLink() { return mLink; }

    public void setSpeakersList(String speakersList) { mSpeakersList = speakersList; }

    public String getSpeakersList() { return mSpeakersList; }

    public void setPublished(boolean published) { mPublished = published; }

    public void setClassName(String className) { mClassName = className; }

    public void setQuestionsList(String questionsList) { mQuestionsList = questionsList; }



    /**
     * Marks or unmarks the item as a favourite within one exposition. Only the object changes;
     * FavProgramProvider stores the choice.
     */
    public void setFavorite(long expoId, boolean isFavorite) {
        // Adding an id already present, or removing one that is absent, leaves the set unchanged.
        if (isFavorite) mFavoriteExpoIds.add(expoId);
        else mFavoriteExpoIds.remove(expoId);
    }

    public boolean isFavorite(long expoId) {
        return mFavoriteExpoIds.contains(expoId);
    }

    /**
     * Completes a record filled from the server: missing English texts fall back to the base ones.
     */
    public void activate() {
        // Each English field falls back on its own. For example, nameEn "" with name "Opening"
        // becomes "Opening", while nameEn "Gala" is kept. When the base text is null too, the
        // English field stays null.
        if (mNameEn == null || mNameEn.isEmpty()) mNameEn = mName;
        if (mPrenameEn == null || mPrenameEn.isEmpty()) mPrenameEn = mPrename;
        if (mDescriptionEn == null || mDescriptionEn.isEmpty()) mDescriptionEn = mDescription;
        // The hall follows the same rule, so an English reader sees the base hall name when no
        // English name was sent.
        if (mHallEnName == null || mHallEnName.isEmpty()) mHallEnName = mHallName;
    }
}
