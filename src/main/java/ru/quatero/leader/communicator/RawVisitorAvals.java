/*
 * Carries a list of raw visitor answer records and turns each into an activated VisitorAval by
 * copying the questionnaire id, card id and both value texts unchanged.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.VisitorAval;

public class RawVisitorAvals extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<VisitorAvalRecordItem> RECORDITEMS;

    public static class VisitorAvalRecordItem  {
        public int anket_id;
        public int cart_id;
        public String value;
        public String value_other;

        /**
         * Each call creates a new VisitorAval, and activate runs only after every field is set.
         */
        public VisitorAval toVisitorAval() {
            VisitorAval res = new VisitorAval();
            res.setAnketId(anket_id);
            res.setCartId(cart_id);
            res.setValue(value);
            res.setValueOther(value_other);
            res.activate();
            return res;
        }
    }
}
