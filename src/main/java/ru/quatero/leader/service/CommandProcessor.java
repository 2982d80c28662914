/*
 * Contract for one command run by ServiceExpodatApi; exceptions report errors.
 */
package ru.quatero.leader.service;

import android.content.Context;
import android.content.Intent;

public interface CommandProcessor {

    public void processCommand(Context context, Intent intent) throws Exception;
}
