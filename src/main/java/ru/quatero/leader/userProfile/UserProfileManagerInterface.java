package ru.quatero.leader.userProfile;

/**
 * Keeps the UserProfile.getInstance() profile across restarts.
 */
public interface UserProfileManagerInterface {
    /**
     * Fills the shared profile from storage; with nothing stored, it becomes empty.
     */
    void load();
}
