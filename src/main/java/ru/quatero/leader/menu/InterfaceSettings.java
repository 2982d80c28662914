/*
 * Builds the main menu model from two JSON strings. First it builds a text for every item type,
 * and the menu sections then reuse those texts. The sections and the bottom-bar list are read
 * independently, and each falls back to its own default. An instance is filled once in the
 * constructor and then only read. The getters return the held map and lists themselves, not
 * copies.
 */
package ru.quatero.leader.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * An exposition's interface settings, read from the server's JSON strings.
 * <p>
 * menu_params: {"sections": [{"title": {"RU": "...", "EN": "..."}, "items": ["NEWS", {"type":
 * "ITEMS", "title": {...}, "icon": "drawable_name", "hidden": 1}, ...]}, ...], "bottom": ["MENU",
 * "EXHIBITORS", ...]}. Types are MainMenuItemType names; unknown ones are skipped.
 * <p>
 * language_params: {"NEWS": {"RU": "...", "EN": "..."}, ...}, the texts of each type.
 * <p>
 * Empty or unreadable strings give the default menu and bottom bar.
 */
public class InterfaceSettings {
    private static final String LOG_TAG = "InterfaceSettings";

    /**
     * Used only when menu_params has no "sections" array. Arrays.asList gives a fixed-size list.
     */
    private static final List<MainMenuItemType> DEFAULT_MENU = Arrays.asList(
            MainMenuItemType.EXHIBITORS, MainMenuItemType.ITEMS, MainMenuItemType.PROGRAM,
            MainMenuItemType.SPEAKERS, MainMenuItemType.NEWS, MainMenuItemType.SCHEME,
            MainMenuItemType.DIRECTIONS, MainMenuItemType.EXPO_GALLERY, MainMenuItemType.PAGECONTACTS,
            MainMenuItemType.SALESREPS, MainMenuItemType.SURVEYS, MainMenuItemType.QRCODE, MainMenuItemType.PROMOCODE,
            MainMenuItemType.LANGUAGE, MainMenuItemType.LOGOUT);
    private static final List<MainMenuItemType> DEFAULT_BOTTOM = Arrays.asList(
            MainMenuItemType.MENU, MainMenuItemType.EXHIBITORS, MainMenuItemType.PROGRAM,
            MainMenuItemType.SCHEME);

    /**
     * Filled for every type before the menu is read, so any lookup by type finds an entry.
     */
    private final Map<MainMenuItemType, InterfaceString> mInterfaceStrings = new EnumMap<>(MainMenuItemType.class);
    private final ArrayList<MainMenuSection> mMainMenuSections = new ArrayList<>();
    private final ArrayList<MainMenuItemType> mBottomItems = new ArrayList<>();

    public InterfaceSettings(Context context, String menuParams, String languageParams) {
        JSONObject languages = parse(languageParams);
        for (MainMenuItemType type : MainMenuItemType.values()) {
            // When language_params is missing or unreadable, each text falls back to its type's
            // string resource.
            mInterfaceStrings.put(type, new InterfaceString(languages != null ? languages.optJSONObject(type.name()) : null, type.getTitleId()));
        }

        JSONObject menu = parse(menuParams);
        JSONArray sections = menu != null ? menu.optJSONArray("sections") : null;
        // A present but empty "sections" array gives no sections at all; the default menu is used
        // only when the array is absent.
        if (sections != null) {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (section != null) {
                    // Section titles have resource id 0, so a title with no texts reads as an
                    // empty string.
                    mMainMenuSections.add(new MainMenuSection(new InterfaceString(section.optJSONObject("title"), 0), readItems(section.optJSONArray("items"))));
                }
            }
        } else {
            ArrayList<MainMenuItem> items = new ArrayList<>();
            for (MainMenuItemType type : DEFAULT_MENU) {
                // Default items have no icon and are never hidden.
                items.add(new MainMenuItem(type, mInterfaceStrings.get(type), null, false));
            }
            mMainMenuSections.add(new MainMenuSection(new InterfaceString(null, 0), items));
        }

        JSONArray bottom = menu != null ? menu.optJSONArray("bottom") : null;
        // The bottom bar does not depend on the sections. For example, "bottom": [] gives an empty
        // bar rather than the default one.
        if (bottom != null) {
            for (int i = 0; i < bottom.length(); i++) {
                // Unknown names, and entries that are not strings, are skipped. Duplicate names
                // are kept.
                MainMenuItemType type = MainMenuItemType.fromString(bottom.optString(i));
                if (type != null) {
                    mBottomItems.add(type);
                }
            }
        } else {
            mBottomItems.addAll(DEFAULT_BOTTOM);
        }
    }

    private ArrayList<MainMenuItem> readItems(JSONArray array) {
        ArrayList<MainMenuItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // An entry may be a bare name or an object. For example, "NEWS" is read by optString,
            // while {"type": "ITEMS"} is read through its "type" field; an unknown name is
            // skipped.
            MainMenuItemType type = MainMenuItemType.fromString(item != null ? item.optString("type") : array.optString(i));
            if (type == null) {
                continue;
            }
            InterfaceString title = mInterfaceStrings.get(type);
            // An item's own title replaces the language_params text, but still falls back to the
            // type's resource.
            if (item != null && item.optJSONObject("title") != null) {
                title = new InterfaceString(item.optJSONObject("title"), type.getTitleId());
            }
            // Only a hidden value of 1 hides the item; a missing or 0 value leaves it shown.
            items.add(new MainMenuItem(type, title, item != null ? item.optString("icon") : null, item != null && item.optInt("hidden") == 1));
        }
        return items;
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            // Unreadable JSON is logged and treated like an empty string, so the defaults apply.
            Log.w(LOG_TAG, "Unreadable interface settings: " + json, e);
            return null;
        }
    }

    /**
     * The text of every type, from language_params or the app's strings.
     */
    public Map<MainMenuItemType, InterfaceString> getInterfaceStrings() {
        return mInterfaceStrings;
    }

    public ArrayList<MainMenuSection> getMainMenuSections() {
        return mMainMenuSections;
    }

    /**
     * The types of the bottom bar, in order.
     */
    public ArrayList<MainMenuItemType> getBottomItems() {
        return mBottomItems;
    }

    /**
     * Position of the type in the bottom bar, -1 when the bar does not hold it.
     */
    public int getBottomItemIndex(MainMenuItemType type) {
        // With duplicates in the bar, indexOf gives the first position.
        return mBottomItems.indexOf(type);
    }
}
