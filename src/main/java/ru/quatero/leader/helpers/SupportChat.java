/*
 * Turns support-chat settings into SupportChat objects that hold a link and a messenger type. The
 * input is either newline-separated links, each typed by what the link contains, or a JSON object
 * whose keys name the type. getDrawable maps the type to an icon resource.
 */
package ru.quatero.leader.helpers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import ru.quatero.leader.R;

public class SupportChat {
    private String mText;
    private String mLink;
    private String mColor;

    private SupportChatType mType;

    public static ArrayList<SupportChat> getSupportChats(String chatsLinkString) {
        // Each line becomes one entry, so "" yields one entry with an empty link, typed telegram.
        // A null argument throws.
        String[] links = chatsLinkString.split("\n");
        ArrayList<SupportChat> result = new ArrayList<>();
        for(String link:links){
            result.add( new SupportChat(link));
        }
        return result;
    }

    public String getColor() {
        return mColor;
    }

    public static ArrayList<SupportChat> getSupportChats(JSONObject chats) {
        ArrayList<SupportChat> result = new ArrayList<>();
        try {
            Iterator<String> keys = chats.keys();
            while (keys.hasNext()){
               String key = keys.next();
               SupportChatType type = SupportChatType.fromString(key);
               String link = chats.getString(key);
               // Keys that match neither type name, and empty values, are skipped. A JSON error
               // ends the loop but keeps the entries already added, and a null object yields an
               // empty list.
               if(type==null || TextUtils.isEmpty(link)) continue;
               result.add(new SupportChat(type,link));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public SupportChat(SupportChatType type, String link){
        mType = type;
        mLink = link;
    }

    /**
     * Every link without api.whatsapp.com ends up typed telegram, whichever branch matches.
     */
    public SupportChat(String link){
        mLink = link;
        if(link.contains("api.whatsapp.com")){
            mType = SupportChatType.whatsapp;
        }else if(link.contains("telegram.me") || link.contains("t.me")){
            mType = SupportChatType.telegram;
        }else
            mType = SupportChatType.telegram;
    }

    public String getText() {
        return mText;
    }

    /**
     * A null type, which setType(null) can produce, throws in the switch.
     */
    public int getDrawable() {
        switch (mType) {
            case whatsapp:
                return R.drawable.ic_wa_green_01;
            default:
                return R.drawable.ic_telegram_circle_logo;
        }
    }

    public enum SupportChatType {
        telegram, whatsapp;

        /**
         * toUpperCase makes the match case-insensitive, so "Telegram" works, while a null value
         * throws.
         */
        public static SupportChatType fromString(String value) {
            if (value.toUpperCase().equals("TELEGRAM")) {
                return telegram;
            } else if (value.toUpperCase().equals("WHATSAPP")) {
                return whatsapp;
            }
            return null;
        }
    }

    public SupportChatType getType() {
        return mType;
    }

    public void setType(SupportChatType type) {
        mType = type;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
