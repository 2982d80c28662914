package ru.quatero.leader.providers;

/**
 * A visitor's profile found by an access code within an exposition (table CodeUserProfiles).
 */
public class CodeUserProfile {
}
