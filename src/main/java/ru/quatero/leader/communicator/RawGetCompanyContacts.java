/*
 * Parsed contacts reply that turns its person rows back into a JSON array string.
 * getPersonsJSONString walks RECORDITEMS and adds each row's toJSONObject result, which writes the
 * person fields and turns trash into a boolean.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RawGetCompanyContacts extends RawApiAnswer {
    public static final String PERSONS_JSON_KEY = "persons";
    public List<CompanyPersonRecordItem> RECORDITEMS;

    /**
     * Iterates RECORDITEMS directly, so the list must be set; an empty list gives the string [].
     */
    public String getPersonsJSONString() {
        JSONArray array = new JSONArray();
        for (CompanyPersonRecordItem item : RECORDITEMS)
            array.put(item.toJSONObject());
        return array.toString();
    }

    public static class CompanyContactsRecordItem {
        public String company_contacts;
        public String contacts_en;
        public String company_name;
        public String company_shortdesc;
        public String shortname_en;
        public String shortdesc_en;
        public String company_website;
        public String company_email;
        public String company_logo;
        public List<CompanyPersonRecordItem> persons;
    }

    public static class CompanyPersonRecordItem {

        /**
         * user_id and company_id are boxed Longs, so a missing value stays null instead of
         * becoming 0.
         */
        public Long user_id;
        public String lastname;
        public String firstname;
        public String secondname;
        public String avatar;
        public String post;
        public String email;
        public String phone;
        public String mobilephone;
        public String whatsapp;
        public String telegram;
        public String trash;
        public Long company_id;

        public CompanyPersonRecordItem() {

        }

        public JSONObject toJSONObject() {
            JSONObject o = new JSONObject();
            try {
                // JSONObject.put with a null value removes the key, so absent fields do not appear
                // in the output.
                o.put("user_id", user_id);
                o.put("lastname", lastname);
                o.put("firstname", firstname);
                o.put("secondname", secondname);
                o.put("avatar", avatar);
                o.put("post", post);
                o.put("email", email);
                o.put("phone", phone);
                o.put("mobilephone", mobilephone);
                o.put("whatsapp", whatsapp);
                o.put("telegram", telegram);
                // Only the exact string 1 becomes true, and 0 or any other text becomes false; the
                // row needs a trash value for equals to run. company_id is not written.
                o.put("trash", trash.equals("1"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o;
        }
    }
}
