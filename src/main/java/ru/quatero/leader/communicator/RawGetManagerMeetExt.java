/*
 * Wraps entries attached to manager meetings, each with a type, message text, file path and
 * author, and converts each record into a ManagerMeetExt.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.ManagerMeetExt;
import ru.quatero.leader.system.SystemUtils;

public class RawGetManagerMeetExt extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<ManagerMeetExtRecordItem> RECORDITEMS;

    public static class ManagerMeetExtRecordItem {
        public long id;
        public long type;
        public String created;
        public String datecheck;
        public String msg;
        public String filepath;
        public long trash;
        public long author_id;

        /**
         * Both dates are parsed with SystemUtils.StringToDateLong, and activate runs after all
         * setters.
         */
        public ManagerMeetExt toManagerMeetExt() {
            ManagerMeetExt managerMeetExt = new ManagerMeetExt(this.id);
            managerMeetExt.setType(this.type);
            managerMeetExt.setDateCreated(SystemUtils.StringToDateLong(this.created));
            managerMeetExt.setDateCheck(SystemUtils.StringToDateLong(this.datecheck));
            managerMeetExt.setMsg(this.msg);
            managerMeetExt.setFilePath(this.filepath);
            // trash is passed on as the raw number rather than turned into a boolean, as the
            // favourite and item records do.
            managerMeetExt.setTrash(this.trash);
            managerMeetExt.setAuthorId(this.author_id);
            managerMeetExt.activate();
            return managerMeetExt;
        }
    }
}
