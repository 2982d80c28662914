package ru.quatero.leader.providers;

/**
 * An image of an exposition's gallery (table ExpoGallery).
 */
public class ExpoGallery extends Gallery {
    long mExpoId;
    String mGroupName;

    public ExpoGallery() {
    }

    public void setExpoId(int expoId) { mExpoId = expoId; }

    public void setGroupName(String groupName) { mGroupName = groupName; }
}
