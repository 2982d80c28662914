/*
 * Wraps rubricator records from the server and converts each one into a Rubricator.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Rubricator;

public class RawGetRubricators extends RawApiAnswer {
    public List<RubricatorRecordItem> RECORDITEMS;

    public static class RubricatorRecordItem {
        public long id;
        public long exposition_id;
        public long company_id;
        public long directory_id;
        public long directory_pid;
        public String value;
        public String value_en;

        /**
         * Copies the exposition and company ids, the directory id and its parent id, and both
         * values onto a model built from the record id. Unlike most converters here, it does not
         * call activate.
         */
        public Rubricator toRubricator() {
            Rubricator rubricator = new Rubricator(this.id);
            rubricator.setExpositionId(this.exposition_id);
            rubricator.setCompanyId(this.company_id);
            rubricator.setDirectoryId(this.directory_id);
            rubricator.setDirectoryPid(this.directory_pid);
            rubricator.setValue(this.value);
            rubricator.setValueEn(this.value_en);
            return rubricator;
        }
    }
}
