/*
 * Each call returns a fresh BackendCommunicatorApi instance.
 */
package ru.quatero.leader.communicator;

public class CommunicatorFactory {
    public static BackendCommunicator createBackendCommunicator() {
        return new BackendCommunicatorApi();
    }
}
