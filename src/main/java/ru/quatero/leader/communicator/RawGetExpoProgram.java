/*
 * Holds one page of event programme records from the server and turns each record into an
 * ExpoProgramItem. Each nested record either fills a new item through toExpoProgramItem or
 * refreshes an existing one through updateExpoProgramItem. Both methods copy the same fields, run
 * the text fields through quotFix first, and call activate last. Each quotFix result is written
 * back into the record's own field, so after either call the record holds the adjusted text.
 */
package ru.quatero.leader.communicator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quatero.leader.providers.ExpoProgramItem;
import ru.quatero.leader.system.SystemUtils;

/**
 * RECORDCOUNT and RECORDITEMS are read as the server sent them; nothing here checks that the count
 * matches the list size.
 */
public class RawGetExpoProgram extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<ExpoProgramItemRecordItem> RECORDITEMS;

    public static class ExpoProgramItemRecordItem {
        public long id;
        public long exposition_id;
        public String dt_start;
        public String dt_end;
        public String prename_en;
        public String prename;
        public String name;
        public String name_en;
        public String labels;
        public long company_id;
        public String description;
        public String description_en;
        public String hall_name;
        public int type_id;
        public String hall_en_name;
        public String chat_aliace;
        public String speakers_list;
        public int published;
        public String image;
        public String link;
        /**
         * The JSON key is "class", which is a Java keyword, so the annotation maps it onto
         * className.
         */
        @SerializedName("class")
        @Expose
        public String className;
        public String questions_list;

        /**
         * Null in, null out. The first replacement must stay first: it turns upper-case &QUOT;
         * into &quot;, so the avatar attribute in either case reaches the third replacement. All
         * three go through String.replaceAll, so a '$' or '\' added to a replacement must be
         * escaped. The server's own style text ends up after the injected rules, so in CSS its
         * declarations win for the same property.
         */
        private String quotFix(String par) {
            if (par != null) {
                // None of the three patterns contains a regex metacharacter, so each works as a
                // plain, case-sensitive search. The third replacement drops the class attribute
                // and puts the fixed rules in front of the server's style value. For example,
                // class=&quot;speaker_avatar&quot; style=&quot;background-image:x becomes
                // style=&quot;margin: 0 0 auto; ... background-image:x.
                return par.replaceAll("&QUOT;", "&quot;")
                        .replaceAll("/images/", "https://expo-host.example/images/")
                        .replaceAll("class=&quot;speaker_avatar&quot; style=&quot;",
                                "style=&quot;margin: 0 0 auto; width: 64px; height: 64px; background-repeat: no-repeat; background-size: cover; background-position: top center; border-radius: 50%; box-shadow: 1px 2px 7px 0px rgba(0, 0, 0, 0.2); ");
            }
            return par;
        }

        /**
         * Refreshes an item that already exists. Unlike toExpoProgramItem it never sets the id, so
         * the item keeps the id it already had. prename, prename_en, image, link, the chat alias,
         * speakers and questions are copied unchanged; the name, labels, descriptions and hall
         * names pass through quotFix.
         */
        public void updateExpoProgramItem(ExpoProgramItem expoProgramItem) {
            expoProgramItem.setExpositionId(exposition_id);
            // Both dates go through the Moscow variant of the string-to-date helper, while
            // exposition, favourite and news records in this package use
            // SystemUtils.StringToDateLong.
            expoProgramItem.setDateStart(SystemUtils.StringToDateLongMoscow(dt_start));
            expoProgramItem.setDateEnd(SystemUtils.StringToDateLongMoscow(dt_end));
            expoProgramItem.setImage(image);
            expoProgramItem.setPrename(prename);
            expoProgramItem.setPrenameEn(prename_en);
            // Reassigning the field keeps the fixed text in this record as well as in the item.
            name = quotFix(name);
            expoProgramItem.setName(name);
            name_en = quotFix(name_en);
            expoProgramItem.setNameEn(name_en);
            labels = quotFix(labels);
            expoProgramItem.setLabels(labels);
            expoProgramItem.setCompanyId(company_id);
            description = quotFix(description);
            expoProgramItem.setDescription(description);
            description_en = quotFix(description_en);
            expoProgramItem.setDescriptionEn(description_en);
            hall_name = quotFix(hall_name);
            expoProgramItem.setHallName(hall_name);
            hall_en_name = quotFix(hall_en_name);
            expoProgramItem.setTypeId(type_id);
            expoProgramItem.setHallEnName(hall_en_name);
            expoProgramItem.setChatAlias(chat_aliace);
            expoProgramItem.setLink(link);
            expoProgramItem.setSpeakersList(speakers_list);
            // Only the value 1 counts as published; 0 or any other number maps to false.
            expoProgramItem.setPublished(published == 1);
            expoProgramItem.setClassName(className);
            expoProgramItem.setQuestionsList(questions_list);
            // activate is called only after every setter has run.
            expoProgramItem.activate();
        }

        /**
         * Builds a new item with the "RU" constructor argument and, unlike updateExpoProgramItem,
         * also copies the server id. The other fields and quotFix steps are the same as in that
         * method, with the setters in a different order.
         */
        public ExpoProgramItem toExpoProgramItem() {
            ExpoProgramItem expoProgramItem = new ExpoProgramItem("RU");
            expoProgramItem.setId(this.id);
            expoProgramItem.setExpositionId(exposition_id);
            expoProgramItem.setDateStart(SystemUtils.StringToDateLongMoscow(dt_start));
            expoProgramItem.setDateEnd(SystemUtils.StringToDateLongMoscow(dt_end));
            expoProgramItem.setPrename(prename);
            expoProgramItem.setPrenameEn(prename_en);
            name = quotFix(name);
            expoProgramItem.setName(name);
            name_en = quotFix(name_en);
            expoProgramItem.setNameEn(name_en);
            labels = quotFix(labels);
            expoProgramItem.setLabels(labels);
            expoProgramItem.setCompanyId(company_id);
            description = quotFix(description);
            expoProgramItem.setDescription(description);
            description_en = quotFix(description_en);
            expoProgramItem.setDescriptionEn(description_en);
            hall_name = quotFix(hall_name);
            expoProgramItem.setHallName(hall_name);
            hall_en_name = quotFix(hall_en_name);
            expoProgramItem.setImage(image);
            expoProgramItem.setHallEnName(hall_en_name);
            expoProgramItem.setChatAlias(chat_aliace);
            expoProgramItem.setLink(link);
            expoProgramItem.setPublished(published == 1);
            expoProgramItem.setSpeakersList(speakers_list);
            expoProgramItem.setTypeId(type_id);
            expoProgramItem.setClassName(className);
            expoProgramItem.setQuestionsList(questions_list);
            expoProgramItem.activate();
            return expoProgramItem;
        }
    }
}
