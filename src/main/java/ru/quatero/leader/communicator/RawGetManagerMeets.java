/*
 * Wraps a list of manager meeting records and converts each one into a ManagerMeet.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.ManagerMeet;
import ru.quatero.leader.system.SystemUtils;

public class RawGetManagerMeets extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<ManagerMeetRecordItem> RECORDITEMS;

    public static class ManagerMeetRecordItem {
        public long id;
        public long exposition_id;
        public String visitor_name;
        public String date;
        public String status;
        public int trash;
        public String cart_guid;
        public long company_id;
        public String meet_num;
        public String other_manager;

        /**
         * Builds the model from the record id. visitor_name is not copied, status and meet_num
         * stay strings, trash stays an int, and the date is parsed with
         * SystemUtils.StringToDateLong.
         */
        public ManagerMeet toManagerMeet() {
            ManagerMeet managerMeet = new ManagerMeet(this.id);
            managerMeet.setExpositionId(this.exposition_id);
            managerMeet.setDate(SystemUtils.StringToDateLong(this.date));
            managerMeet.setStatus(this.status);
            managerMeet.setTrash(this.trash);
            managerMeet.setCartGuid(this.cart_guid);
            managerMeet.setCompanyId(this.company_id);
            managerMeet.setMeetNum(this.meet_num);
            managerMeet.setOtherManager(this.other_manager);
            // A meeting converted from this answer always starts as not archived, whatever its
            // state on the server.
            managerMeet.setIsArchived(false);
            managerMeet.activate();
            return managerMeet;
        }
    }
}
