package ru.quatero.leader.providers;

/**
 * A meeting as a card of the meetings list; the list's actions hand it to OnItemActionListener.
 */
public class MeetCard {
}
