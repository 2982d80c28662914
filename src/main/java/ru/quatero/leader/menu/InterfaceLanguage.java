package ru.quatero.leader.menu;

import android.content.Context;

import ru.quatero.leader.utils.AuxManager;

/**
 * Languages that interface texts (menu_params/language_params) can be given in. The names match the
 * upper-cased codes the app stores as the desired language.
 */
public enum InterfaceLanguage {
    RU, EN, DE;

    public static boolean hasString(String name) {
        for (InterfaceLanguage language : values()) {
            if (language.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The desired language of the app, RU when it is not one of the constants.
     */
    public static InterfaceLanguage initFromContext(Context context) {
        String language = AuxManager.getInstance(context).getDesiredLanguage().toUpperCase();
        return hasString(language) ? valueOf(language) : RU;
    }
}
