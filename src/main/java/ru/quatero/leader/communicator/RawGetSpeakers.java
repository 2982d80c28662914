/*
 * Holds a speakers answer as a record count plus a list of raw items, each of which turns itself
 * into a Speaker by copying its fields one to one. The only derived value is the published flag,
 * which is parsed from text into a boolean.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Speaker;

public class RawGetSpeakers extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SpeakersRecordItem> RECORDITEMS;

    public static class SpeakersRecordItem {
        public int id;
        public int exposition_id;
        public String name;
        public String name_en;
        public String image;
        public String description;
        public String description_en;
        public int order_id;
        public int user_id;
        public String modified;
        public String modified_by;
        public String published;
        public int type_id;
        public int category_id;

        /**
         * The id is passed to the Speaker constructor and then set again through setId; modified,
         * modified_by and published are the record fields not copied directly.
         */
        public Speaker toSpeaker() {
            Speaker newSpeaker = new Speaker(Integer.valueOf(id));
            newSpeaker.setId(id);
            newSpeaker.setExpositionId(exposition_id);
            newSpeaker.setName(name);
            newSpeaker.setNameEn(name_en);
            newSpeaker.setImage(image);
            newSpeaker.setDescription(description);
            newSpeaker.setDescriptionEn(description_en);
            newSpeaker.setOrderId(order_id);
            newSpeaker.setUserId(user_id);
            newSpeaker.setTypeId(type_id);
            newSpeaker.setCategoryId(category_id);
            try {
                // Only text that parses to 1 counts as published: "1" or "01" give true and "0" or
                // "2" give false. A null or non-numeric value throws NumberFormatException, which
                // is printed and yields false.
                newSpeaker.setPublished(Integer.parseInt(published) == 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                newSpeaker.setPublished(false);
            }
            return newSpeaker;
        }
    }
}
