/*
 * Sign-in answer that adds SID and EMAIL and is visible only within this package.
 */
package ru.quatero.leader.communicator;

class RawAuth extends RawApiAnswer {
    public String SID;
    public String EMAIL;
}
