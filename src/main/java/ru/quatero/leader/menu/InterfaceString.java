package ru.quatero.leader.menu;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * One interface text in several languages, as the server sends it: {"RU": "...", "EN": "..."}.
 * A language without a text falls back to the string resource, then to any text given.
 */
public class InterfaceString {
    private final Map<InterfaceLanguage, String> mStrings = new EnumMap<>(InterfaceLanguage.class);
    private final int mDefaultStringId;

    /**
     * @param json            texts by language code (case ignored), may be null
     * @param defaultStringId string resource used when the language has no text, or 0
     */
    public InterfaceString(JSONObject json, int defaultStringId) {
        mDefaultStringId = defaultStringId;
        if (json != null) {
            for (InterfaceLanguage language : InterfaceLanguage.values()) {
                String text = json.optString(language.name(), json.optString(language.name().toLowerCase(), ""));
                if (!TextUtils.isEmpty(text)) {
                    mStrings.put(language, text);
                }
            }
        }
    }

    public String get(InterfaceLanguage language, Context context) {
        String text = mStrings.get(language);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        if (mDefaultStringId != 0) {
            return context.getString(mDefaultStringId);
        }
        return mStrings.isEmpty() ? "" : mStrings.values().iterator().next();
    }
}
