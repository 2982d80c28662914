/*
 * Holds the app-wide constants: API hosts, special promo codes with the hosts they select, demo
 * account values and key names for stored settings. Mode switches are static methods that return
 * fixed values, and isCematMode is built from two of them. AddExpoMeetDialog reads the promo code
 * and host pairs. Changing a method's return value changes which mode the rest of the app sees.
 */
package ru.quatero.leader.contracts;

public class AppContract {
    public static final String DEFAULT_API_HOST = "https://api.server.example";
    public static final String APP_NAME = "quatero";
    public static final String DE_LANG = "DE";
    public static final String LOGOUT_CODE = "-77";
    public static final String DEMO_LOCAL_SERVER = "https://192.168.0.19";
    /**
     * Each *_CODE promo code pairs with the *_SERVER host of the same prefix. When a user enters
     * one of these codes, AddExpoMeetDialog saves that host as the API host; the match ignores
     * case.
     */
    public static final String DEMO_LOCAL_CODE = "DEMOLOCAL";
    public static final String DEMO_GLOBAL_SERVER = "https://api.server.example";
    public static final String DEMO_GLOBAL_CODE = "DEMOGLOBAL";
    public static final String DEMO_LOGIN = "demo@demo.example";
    public static final String DEMO_PASSWORD = "<DEMO_PASSWORD>";
    public static final String SERVER_RU_CODE = "SERVERRU";
    public static final String SERVER_DE_CODE = "SERVERDE";
    public static final String SERVER_RU_SERVER = "https://api.server.example";
    public static final String SERVER_DE_SERVER = "https://api.server.example";
    public static final String DEVICE_PREFIX = "A";
    public static final String API_VALUE = "2";
    public static final boolean READ_QR_ONLY = false;

    /**
     * Of the mode methods here, this is the only one that returns true.
     */
    public static boolean isExpoProgramWithDate() {
        return true;
    }

    public static boolean isRnMot() {
        return false;
    }

    public static boolean isRscs() {
        return false;
    }

    /**
     * Derived rather than fixed: it is true if either isRscs or isRnMot is true. Both currently
     * return false, so this returns false.
     */
    public static boolean isCematMode() {
        return isRscs() || isRnMot();
    }

    public static boolean isExpoForum() {
        return false;
    }

    public static boolean isDMCMode() {
        return false;
    }

    public static boolean isTextileSalon() {
        return false;
    }

    public static boolean isParkZoo() {
        return false;
    }

    public static boolean isTextileLegProm() {
        return false;
    }
    public static boolean isLabmed() {
        return false;
    }
    public static boolean isInnopromMode() {
        return false;
    }
    public static boolean isMenuWithoutSections() {
        return false;
    }

    public static boolean isBiot() {
        return false;
    }

    /**
     * Holds only key-name constants. Being abstract, it cannot be instantiated and serves just as
     * a namespace for the keys.
     */
    public abstract static class AppSharedPreferences {
        public static final String PREFERENCES_NAME = "settings";
        public static final String DEVICE_KEY = "device_key";
        public static final String LANGUAGE_INDEX = "languageIndex";
        public static final String LANGUAGE = "language";
        public static final String FIRST_RUN = "first_run";
        public static final String API_HOST_NAME = "api_host";
        public static final String DATE_START = "date_start";
        public static final String CHAT_DATE_START = "chat_date_start";
        public static final String SERVER_PUSH_TOKEN = "push_token";
        public static final String LOCAL_PUSH_TOKEN = "local_push_token";
        public static final String EXPO_PROGRAM_LABELS_STRING = "selected_labels";
    }
}
