/*
 * Parsed directory list in which each row becomes a Directory built from RU, id, pid, alias and
 * the RU title, then given its EN title.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Directory;

public class RawGetDirectory extends RawApiAnswer {

    public static class DirectoryItem {
        public long id;
        public long pid;
        public String alias;
        public String title_ru;
        public String title_en;
        public String trash;

        public DirectoryItem() {

        }

        public Directory toDirectory() {
            Directory d = new Directory("RU", id, pid, alias, title_ru);
            // The second title is added under EN after construction; trash is not copied.
            d.setTitle(title_en, "EN");
            return d;
        }
    }

    public int RECORDCOUNT;
    public List<RawGetDirectory.DirectoryItem> RECORDITEMS;

}
