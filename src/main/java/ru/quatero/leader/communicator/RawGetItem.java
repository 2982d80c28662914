/*
 * Wraps a list of item records and converts each one into an Item tied to an exposition id that
 * the caller passes in.
 */
package ru.quatero.leader.communicator;

import java.util.Date;
import java.util.List;

import ru.quatero.leader.providers.Item;

public class RawGetItem extends RawApiAnswer {
    public List<ItemRecordItem> RECORDITEMS;

    public static class ItemRecordItem {
        public long id;
        public String title;
        public String title_en;
        public String fulltext;
        public String fulltext_en;
        public String alias;
        public int hits;
        public int rating;
        public String modified;
        public int published;
        public int visible;
        public int catid;
        public long company_id;
        public int trash;
        public String image;
        public String introtext;
        public String introtext_en;

        /**
         * Copies the titles, full texts, image, company id and trash == 1 into a new Item built
         * with the record id. alias, hits, rating, modified, published, visible, catid and the
         * intro texts are not passed on.
         */
        public Item  toItem(long expoId) {
            Item item = new Item("RU", id);
            item.setTitle(title);
            item.setTitleEn(title_en);
            item.setFullText(fulltext);
            item.setFullTextEn(fulltext_en);
            item.setTrash(trash == 1);
            item.setImage(image);
            item.setExpoId(expoId);
            item.setCompanyId(company_id);
            // The check date is the device time at conversion, not a value sent by the server.
            item.setDateCheck(new Date());
            item.activate();
            return item;
        }
    }
}
