/*
 * Wraps a list of FAQ entries from the server and converts each one into a Faq model.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Faq;

public class RawGetFaq extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<FaqRecordItem> RECORDITEMS;

    public static class FaqRecordItem {
        public int id;
        public String title;
        public String title_en;
        public String faq;
        public String faq_en;
        public String title_lang3;
        public String faq_lang3;
        public String app;
        public long order;
        public int type_id;
        public int trash;
        public int published;

        /**
         * The order comes from the argument, not from this record's own order field, which is
         * never read here. With null, the Faq order stays as the Faq constructor set it. For
         * example, toFaq(3) calls setOrder(3) whatever order the server sent. trash and published
         * become true only for the value 1.
         */
        public Faq toFaq(Integer apiOrderPrevious) {
            Faq faq = new Faq(Integer.valueOf(id));
            faq.setTitle(title);
            faq.setTitleEn(title_en);
            faq.setFaq(this.faq);
            faq.setFaqEn(faq_en);
            faq.setTitleLang3(title_lang3);
            faq.setFaqLang3(faq_lang3);
            faq.setApp(app);
            faq.setTypeId(type_id);
            faq.setTrash(trash == 1);
            faq.setPublished(published == 1);
            if (apiOrderPrevious != null) {
                faq.setOrder(apiOrderPrevious.intValue());
            }

            return faq;
        }

    }
}
