/*
 * Parsed attachment list in which each row becomes an activated Attach, created from the string RU
 * and the row id.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Attach;

public class RawGetAttaches extends RawApiAnswer {

	public static class AttachRecordItem {
		public long id;
		public String filename;
		public String link;
		public String title;
        public String title_en;
		public int hits;
		public int size_kb;
		public long item_id;
		public String status;
		public String modified;

		public AttachRecordItem() {
		}

        /**
         * status and modified are parsed but not copied to the Attach; every other field is set
         * before activate.
         */
        public Attach toAttach() {
            Attach a = new Attach("RU", id);
            a.setFilename(filename);
            a.setLink(link);
            a.setTitle(title);
            a.setTitleEn(title_en);
            a.setHits(hits);
            a.setSizeKb(size_kb);
            a.setItemId(item_id);
            a.activate();
            return a;
        }
	};

	public List<AttachRecordItem> RECORDITEMS;

}
