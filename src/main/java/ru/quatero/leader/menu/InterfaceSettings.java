package ru.quatero.leader.menu;

import android.content.Context;

/**
 * Placeholder so that the providers compile on branch prov1; the real class comes from branch ui.
 */
public class InterfaceSettings {
    public InterfaceSettings(Context context, String menuParams, String languageParams) {
    }
}
