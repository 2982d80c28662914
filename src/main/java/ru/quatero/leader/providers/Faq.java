/*
 * Holds one help question and answer: the base, English and Lang3 texts plus type, order, trash
 * and published flags, set one by one after construction with the server id.
 */
package ru.quatero.leader.providers;

/**
 * A question and answer of the app's help (table Faq, keyed by the server id).
 */
public class Faq {
    /**
     * A boxed Integer, so the constructor also accepts null.
     */
    private final Integer mId;
    private String mTitle;
    private String mTitleEn;
    private String mFaq;
    private String mFaqEn;
    private String mTitleLang3;
    private String mFaqLang3;
    private String mApp;
    private int mTypeId;
    private boolean mTrash;
    private boolean mPublished;
    private int mOrder;

    public Faq(Integer id) {
        mId = id;
    }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    public void setFaq(String faq) { mFaq = faq; }

    public void setFaqEn(String faqEn) { mFaqEn = faqEn; }

    public void setTitleLang3(String titleLang3) { mTitleLang3 = titleLang3; }

    public void setFaqLang3(String faqLang3) { mFaqLang3 = faqLang3; }

    public void setApp(String app) { mApp = app; }

    public void setTypeId(int typeId) { mTypeId = typeId; }

    public void setTrash(boolean trash) { mTrash = trash; }

    public void setPublished(boolean published) { mPublished = published; }

    public void setOrder(int order) { mOrder = order; }
}
