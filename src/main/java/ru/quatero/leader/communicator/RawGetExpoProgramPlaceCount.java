/*
 * Holds counts of programme places and confirmations per type as plain records from the server,
 * with no conversion to an app model.
 */
package ru.quatero.leader.communicator;

import java.util.List;

public class RawGetExpoProgramPlaceCount extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<RawGetExpoProgramPlaceCountItem> RECORDITEMS;

    public static class RawGetExpoProgramPlaceCountItem {
        /**
         * Every counter starts at -1, a value no real count, including zero, can have, so an
         * unassigned counter can be told apart.
         */
        public int type_id = -1;
        public int trash = -1;
        public int published = -1;
        public int places = -1;
        public int places_confirm = -1;
        public int user_confirm = -1;
    }
}
