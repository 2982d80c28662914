/*
 * Parsed gallery reply whose RECORDITEMS rows each convert to a CompGallery by copying id, url,
 * company id, status, both titles and the modified value.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.CompGallery;

public class RawCompGallery extends RawApiAnswer {

    /**
     * RECORDCOUNT is parsed separately from the list, and nothing here checks it against the size
     * of RECORDITEMS.
     */
    public int RECORDCOUNT;
    public List<CompGalleryRecordItem> RECORDITEMS;

    public static class CompGalleryRecordItem {
        public int id;
        public int company_id;
        public String url;
        public String status;
        public String title;
        public String title_en;
        public String modified;

        public CompGalleryRecordItem() {

        }

        /**
         * Returns the CompGallery without calling activate, unlike toAppointment and toAnket.
         */
        public CompGallery toCompGallery() {
            CompGallery cg = new CompGallery();
            cg.setId(id);
            cg.setUrl(url);
            cg.setCompanyId(company_id);
            cg.setStatus(status);
            cg.setTitle(title);
            cg.setTitleEn(title_en);
            cg.setModified(modified);
            return cg;
        }
    };
}
