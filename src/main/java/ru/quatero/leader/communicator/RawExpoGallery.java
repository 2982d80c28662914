/*
 * Parsed expo gallery reply; each RECORDITEMS row maps to an ExpoGallery and carries the
 * exposition id and group name on top of the fields a CompGallery row has.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.ExpoGallery;

public class RawExpoGallery extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<ExpoGalleryRecordItem> RECORDITEMS;

    public static class ExpoGalleryRecordItem {
        public int id;
        public int exposition_id;
        public String url;
        public String status;
        public String title;
        public String title_en;
        public String modified;
        public String group_name;

        public ExpoGalleryRecordItem() {

        }

        /**
         * Copies every field one to one, including group_name unchanged, and returns without
         * calling activate.
         */
        public ExpoGallery toExpoGallery() {
            ExpoGallery eg = new ExpoGallery();
            eg.setId(id);
            eg.setUrl(url);
            eg.setExpoId(exposition_id);
            eg.setStatus(status);
            eg.setTitle(title);
            eg.setTitleEn(title_en);
            eg.setModified(modified);
            eg.setGroupName(group_name);
            return eg;
        }
    };
}
