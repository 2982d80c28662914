/*
 * Adds MEET_ID to the base answer, defaulting to -1 when the reply omits it.
 */
package ru.quatero.leader.communicator;

public class RawAddMeet extends RawApiAnswer {
    public long MEET_ID = -1;
}
