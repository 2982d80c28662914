/*
 * Parsed broadcast list in which each row becomes a Broadcast built from RU and the row id. The
 * start and end strings are converted to long values through SystemUtils.StringToDateLong.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Broadcast;
import ru.quatero.leader.system.SystemUtils;

public class RawGetBroadcasts extends RawApiAnswer {

	public static class BroadcastRecordItem {
		public long id;
		public String name;
		public String name_en;
		public String link;
		public String link_en;
		public long exposition_id;
		public String dt_start;
		public String dt_end;
		/**
		 * order is copied as the int it arrives as.
		 */
		public int order;
		public String page_link;

		public BroadcastRecordItem() {
		}

        public Broadcast toBroadcast() {
            Broadcast b = new Broadcast("RU", id);
            b.setExpositionId(exposition_id);
            b.setName(name);
            b.setNameEn(name_en);
            b.setLink(link);
            b.setLinkEn(link_en);
            b.setDateStart(SystemUtils.StringToDateLong(dt_start));
            b.setDateEnd(SystemUtils.StringToDateLong(dt_end));
            b.setOrder(order);
            // page_link is set after activate, so activate runs before page_link is filled and
            // sees it unset.
            b.activate();
            b.setPageLink(page_link);
            return b;
        }
	};

	public List<BroadcastRecordItem> RECORDITEMS;

}
