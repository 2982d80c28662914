package ru.quatero.leader.providers;

/**
 * A visitor card registered for an exposition (table Profiles), sent with addCart.
 */
public class Profile {
}
