/*
 * Converts raw mobile app image records into MobAppImage objects, copying plain fields and making
 * both image links absolute. The context is needed only to reach AuxManager for the API host.
 */
package ru.quatero.leader.communicator;

import android.content.Context;

import java.util.List;

import ru.quatero.leader.providers.MobAppImage;
import ru.quatero.leader.utils.AuxManager;

public class RawMobAppImages extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<MobAppImagesItem> RECORDITEMS;

    public static class MobAppImagesItem {
        public long id;
        public long exposition_id;
        public int type_id;
        public int order_id;
        public String title;
        public String title_en;
        public String image;
        public String image_en;
        public String link;
        public int trash;

        public MobAppImage toMobAppImage(Context context) {
            MobAppImage newItem = new MobAppImage(id);
            newItem.setExpositionId(exposition_id);
            newItem.setTypeId(type_id);
            newItem.setOrderId(order_id);
            newItem.setTitle(title);
            newItem.setLink(link);
            newItem.setTrash(trash);
            newItem.setTitleEn(title_en);
            // A null image leaves the field unset. A relative value such as "/upload/a.png"
            // becomes the API host followed by that path, while any value starting with "http",
            // including "https", is kept unchanged.
            if (image != null) {
                // absolute link is stored as is
                if (image.startsWith("http"))
                    newItem.setImage(image);
                else // relative link gets the API host prepended
                    newItem.setImage(AuxManager.getInstance(context).getApiHost() + image);
            }
            // Applies the same rule as for image, on its own, to the English image; a null value
            // leaves it unset.
            if (image_en != null) {
                if (image_en.startsWith("http"))
                    newItem.setImageEn(image_en);
                else
                    newItem.setImageEn(AuxManager.getInstance(context).getApiHost() + image_en);
            }
            return newItem;
        }
    }
}
