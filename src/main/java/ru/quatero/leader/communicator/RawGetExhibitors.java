/*
 * Parsed exhibitor list in which each row becomes an activated Exhibitor carrying its space
 * number, scheme position and order level.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Exhibitor;

public class RawGetExhibitors extends RawApiAnswer {

	public static class GetExhibitorsRecordItem {
		public long id;
		public long exposition_id;
		public String space_number;
		public String scheme_pos;
        public int order_level;

		public GetExhibitorsRecordItem() {
		}

        public Exhibitor toExhibitor() {
            Exhibitor exhibitor = new Exhibitor();
            // The row id is stored as the company id, so id in this reply identifies the company
            // rather than a separate exhibitor record.
            exhibitor.setCompanyId(id);
            exhibitor.setSpaceNumber(space_number);
            exhibitor.setExpositionId(exposition_id);
            exhibitor.setSchemePos(scheme_pos);
            exhibitor.setOrderLevel(order_level);
            exhibitor.activate();
            return exhibitor;
        }
	};

	public int RECORDCOUNT;
	public List<GetExhibitorsRecordItem> RECORDITEMS;

}
