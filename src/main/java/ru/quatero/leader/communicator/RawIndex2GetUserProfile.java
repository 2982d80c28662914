/*
 * Holds a profile answer as two flat string maps, FIELDNAMES and RECORDITEMS. It offers two reads
 * on them: the visitor status id parsed as a number, and a JSON text rebuilt from both maps. The
 * key constants name the entries these maps are read or written under.
 */
package ru.quatero.leader.communicator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quatero.leader.utils.ExpodatHelper;

public class RawIndex2GetUserProfile extends RawApiAnswer {
    public static final String FIELDNAMES_KEY = "FIELDNAMES";
    public static final String RECORDITEMS_KEY = "RECORDITEMS";
    public static final String VISITOR_STATUS_ID = "visitor_status_id";
    public static final String AVATAR_ALIAS_KEY = "avatar";
    public static final String FIO_ALIAS_KEY = "FIO";
    public static final String FIRSTNAME_ALIAS_KEY = "firstname";
    public static final String SECONDNAME_ALIAS_KEY = "secondname";
    public static final String LASTNAME_ALIAS_KEY = "lastname";
    public static final String COMPANY_ALIAS_KEY = "company";
    public static final String WEBSITE_ALIAS_KEY = "website";
    public static final String PHONE_ALIAS_KEY = "phone";
    public static final String MOBILE_PHONE_ALIAS_KEY = "mobilephone";
    public static final String EMAIL_ALIAS_KEY = "email";
    public static final String POST_ALIAS_KEY = "post";
    public static final String COUNTRY_ALIAS_KEY = "country";
    public static final String KEY_PASS = "KeyPass";
    public int RECORDCOUNT;
    public Map<String, String> FIELDNAMES;
    public Map<String, String> RECORDITEMS;

    /**
     * Returns -1 when the status entry is missing or not numeric, or when RECORDITEMS is null. The
     * broad catch covers NumberFormatException and NullPointerException alike. For example, a
     * stored "3" gives 3.
     */
    public int getVisitorCardId() {
        int res = -1;
        try {
            res = Integer.valueOf(RECORDITEMS.get(VISITOR_STATUS_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Builds {"RECORDITEMS":{...},"FIELDNAMES":{...}} by copying each map entry. The inner objects
     * are put into root before they are filled, which works because root keeps references to them.
     */
    public String getJSONString() {
        String res = null;
        String logTag = "getJSONString";

        try {
            JSONObject root = new JSONObject();
            JSONObject recorditems = new JSONObject();
            JSONObject fieldnames = new JSONObject();

            root.put(RECORDITEMS_KEY, recorditems);
            root.put(FIELDNAMES_KEY, fieldnames);
            for (Map.Entry<String, String> pair : RECORDITEMS.entrySet()) {
                recorditems.put(pair.getKey(), pair.getValue());
            }
            for (Map.Entry<String, String> pair : FIELDNAMES.entrySet()) {
                fieldnames.put(pair.getKey(), pair.getValue());
            }
            // If a JSONException is thrown, the method only logs it and returns null.
            res = root.toString();
        } catch (JSONException e) {
            ExpodatHelper.logVerbose(logTag, e.toString());
        }
        return res;
    }

}
