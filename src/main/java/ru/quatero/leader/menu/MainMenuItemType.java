package ru.quatero.leader.menu;

import ru.quatero.leader.R;

/**
 * The screens and actions a main menu or bottom bar item can lead to. menu_params and
 * language_params name them by these constant names.
 */
public enum MainMenuItemType {
    MENU(R.string.main_menu_item_menu),
    EXHIBITORS(R.string.main_menu_item_exhibitors),
    ITEMS(R.string.main_menu_item_items),
    PROGRAM(R.string.main_menu_item_program),
    SPEAKERS(R.string.speaker_button_title),
    NEWS(R.string.main_menu_item_news),
    SCHEME(R.string.main_menu_item_layout),
    DIRECTIONS(R.string.main_menu_item_driving_directions),
    EXPO_GALLERY(R.string.main_menu_item_photo_gallery),
    PAGECONTACTS(R.string.main_menu_item_org_contacts),
    SALESREPS(R.string.main_menu_item_sales_reps),
    TICKET(R.string.main_menu_item_ticket),
    QRCODE(R.string.drawer_item_user_profile),
    MEETINGS(R.string.main_menu_item_meetings),
    SURVEYS(R.string.main_menu_item_surveys),
    SUPPORT_CHAT(R.string.main_menu_item_support_chat),
    PROMOCODE(R.string.activity_main_promocode_dialog_title),
    LANGUAGE(R.string.main_menu_item_language),
    LOGOUT(R.string.main_menu_item_logout);

    private final int mTitleId;

    MainMenuItemType(int titleId) {
        mTitleId = titleId;
    }

    /**
     * String resource used when language_params gives no text for this type.
     */
    public int getTitleId() {
        return mTitleId;
    }

    /**
     * The constant with this name (case ignored), or null.
     */
    public static MainMenuItemType fromString(String name) {
        for (MainMenuItemType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
