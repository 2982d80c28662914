package ru.quatero.leader.providers;

/**
 * A message between the organiser and a user (table ChatMsg, whose avatar column is spelt
 * "avagar").
 */
public class ChatMsg {
    private final long mId;
    private long mExpoId;
    private long mFromUser;
    private long mToUser;
    private String mMessage;
    private long mSent;
    private long mRead;
    private String mLastname;
    private String mFirstname;
    private String mSecondname;
    private String mCompany;
    private String mPost;
    private String mAvatar;

    public ChatMsg(long id) {
        mId = id;
    }

    public void setExpoId(long expoId) { mExpoId = expoId; }

    public void setFromUser(long fromUser) { mFromUser = fromUser; }

    public void setToUser(long toUser) { mToUser = toUser; }

    public void setMessage(String message) { mMessage = message; }

    public void setSent(long sent) { mSent = sent; }

    public void setRead(long read) { mRead = read; }

    public void setLastname(String lastname) { mLastname = lastname; }

    public void setFirstname(String firstname) { mFirstname = firstname; }

    public void setSecondname(String secondname) { mSecondname = secondname; }

    public void setCompany(String company) { mCompany = company; }

    public void setPost(String post) { mPost = post; }

    public void setAvatar(String avatar) { mAvatar = avatar; }
}
