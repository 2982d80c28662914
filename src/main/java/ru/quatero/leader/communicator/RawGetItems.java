/*
 * Wraps item records from the combined answer and converts each one into an Item. Unlike
 * RawGetItem, the exposition id and the check date come from the record itself.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Item;

public class RawGetItems extends RawApiAnswer {
    public List<ItemRecordItem> RECORDITEMS;

    public static class ItemRecordItem {
        public long item_id;
        public String title;
        public String title_en;
        public String fulltext;
        public String fulltext_en;
        public String alias;
        public String published;
        public int archive;
        public String visible;
        public String modified;
        public int catid;
        public long company_id;
        public String visit_item_id;
        public long expo_id;
        public int trash;
        public String image;
        public String datecheck;
        public String STATUS;

        /**
         * Builds the Item from item_id and passes datecheck on as the raw string, so it reaches
         * the String form of setDateCheck rather than the Date form RawGetItem uses. published and
         * visible are strings here and, like archive, STATUS and visit_item_id, are not copied.
         */
        public Item toItem() {
            Item item = new Item("RU", item_id);
            item.setTitle(title);
            item.setTitleEn(title_en);
            item.setFullText(fulltext);
            item.setFullTextEn(fulltext_en);
            // trash == 1 gives true; any other value gives false.
            item.setTrash(trash == 1);
            item.setImage(image);
            item.setExpoId(expo_id);
            item.setCompanyId(company_id);
            item.setDateCheck(datecheck);
            item.activate();
            return item;
        }
    }

}
