/*
 * Holds one chat message with its sender's name, company, post and avatar. The fields are
 * package-private, so ChatMsgProvider reads and writes them directly, while the setters fill a
 * message from elsewhere. getFullName joins the three name parts for display. Sent and read are
 * plain longs, passed through unchanged.
 */
package ru.quatero.leader.providers;

/**
 * A message between the organiser and a user (table ChatMsg, whose avatar column is spelt
 * "avagar").
 */
public class ChatMsg {
    /**
     * Set only by the constructor; ChatMsgProvider.save writes it as _id, so saving the same
     * message again replaces its row rather than adding one.
     */
    final long mId;
    long mExpoId;
    long mFromUser;
    long mToUser;
    String mMessage;
    long mSent;
    long mRead;
    String mLastname;
    String mFirstname;
    String mSecondname;
    String mCompany;
    String mPost;
    String mAvatar;

    public ChatMsg(long id) {
        mId = id;
    }

    public void setExpoId(long expoId) { mExpoId = expoId; }

    public void setFromUser(long fromUser) { mFromUser = fromUser; }

    public void setToUser(long toUser) { mToUser = toUser; }

    public void setMessage(String message) { mMessage = message; }

    public String getMessage() { return mMessage; }

    public void setSent(long sent) { mSent = sent; }

    public long getSent() { return mSent; }

    public void setRead(long read) { mRead = read; }

    public void setLastname(String lastname) { mLastname = lastname; }

    public void setFirstname(String firstname) { mFirstname = firstname; }

    public void setSecondname(String secondname) { mSecondname = secondname; }

    public void setCompany(String company) { mCompany = company; }

    public String getCompany() { return mCompany; }

    public void setPost(String post) { mPost = post; }

    public void setAvatar(String avatar) { mAvatar = avatar; }

    /**
     * The sender as "lastname firstname secondname", leaving out empty parts.
     */
    public String getFullName() {
        StringBuilder name = new StringBuilder();
        // The array order fixes the name order. Null or blank parts are skipped and kept parts are
        // trimmed. For example, lastname " A ", firstname null and secondname "B" give "A B".
        for (String part : new String[]{mLastname, mFirstname, mSecondname}) {
            if (part != null && !part.trim().isEmpty()) {
                // A space goes in only once the builder already holds a part, so there is no
                // leading space; when every part is skipped the result is "".
                name.append(name.length() > 0 ? " " : "").append(part.trim());
            }
        }
        return name.toString();
    }
}
