/*
 * Wraps the user's favourite companies from the server and converts each record into a FavComp.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.FavComp;
import ru.quatero.leader.system.SystemUtils;

public class RawGetFavComp extends RawApiAnswer {
    public List<FavCompRecordItem> RECORDITEMS;

    public static class FavCompRecordItem {
        public long id;
        public long user_id;
        public long exposition_id;
        public long company_id;
        public String created;
        public long trash;

        /**
         * Copies the server id as the api id, along with the company and exposition ids, the
         * parsed creation date and trash == 1 as a boolean; user_id is not copied.
         */
        public FavComp toFavComp() {
            FavComp favComp = new FavComp();
            favComp.setApiId(this.id);
            favComp.setCompanyId(this.company_id);
            favComp.setExpositionId(this.exposition_id);
            favComp.setCreated(SystemUtils.StringToDateLong(this.created));
            favComp.setTrash(this.trash == 1);
            return favComp;
        }

    }
}
