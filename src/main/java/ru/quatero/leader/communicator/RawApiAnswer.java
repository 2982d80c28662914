/*
 * Base fields shared by the Raw answer classes: RES, MESSAGE, ERR_CODE and TIME, each starting as
 * an empty string.
 */
package ru.quatero.leader.communicator;

public class RawApiAnswer {
    public String RES = "", MESSAGE = "", ERR_CODE = "", TIME = "";
}
