/*
 * Parsed reply for getAnket whose RECORDITEMS rows each become an activated Anket.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Anket;

public class RawGetAnket extends RawApiAnswer {

	public static class GetAnketRecordItem {
		public long id;
		public long exposition_id;
		public String name;
		public String title;
		public String title_en;
		public int type;
		public int directory_id;

		public GetAnketRecordItem() {
		}

        public Anket toAnket() {
            Anket a = new Anket();
            a.setId(id);
            a.setExpositionId(exposition_id);
            a.setName(name);
			a.setTitle(title);
			a.setTitleEn(title_en);
            // type and directory_id are ints while id and exposition_id are long, and all are
            // copied as they arrive.
            a.setType(type);
            a.setDirectoryId(directory_id);
            // activate runs only after every setter, so it sees the fully filled Anket.
            a.activate();
            return a;
        }
	};

	public int RECORDCOUNT;
	public List<GetAnketRecordItem> RECORDITEMS;

}
