/*
 * Answer of addMeetExt and updUserAvatar, defaulting to id -1 and an empty file.
 */
package ru.quatero.leader.communicator;

public class RawAddMeetExt extends RawApiAnswer {
    public int meet_ext_id = -1;
    public String file = "";
}
