/*
 * Wraps the user's favourite programme entries from the server and converts each record into a
 * FavProgr.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.FavProgr;
import ru.quatero.leader.system.SystemUtils;

public class RawGetFavProgr extends RawApiAnswer {

    public List<FavProgrRecordItem> RECORDITEMS;

    public static class FavProgrRecordItem {
        public long id;
        public long user_id;
        public long program_id;
        public String created;
        public long trash;

        /**
         * The record carries no exposition id, so the caller passes in the one these favourites
         * belong to. trash becomes true only for the value 1.
         */
        public FavProgr toFavProgr(long exhibitionId) {
            FavProgr favProgr = new FavProgr();
            favProgr.setApiId(this.id);
            favProgr.setUserId(this.user_id);
            favProgr.setProgramId(this.program_id);
            favProgr.setExpositionId(exhibitionId);
            favProgr.setCreated(SystemUtils.StringToDateLong(this.created));
            favProgr.setTrash(this.trash == 1);
            return favProgr;
        }
    }
}
