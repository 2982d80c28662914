/*
 * Wraps news records from the server and converts each one into a News model.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.News;
import ru.quatero.leader.system.SystemUtils;

public class RawGetNews extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<NewsItem> RECORDITEMS;

    public static class NewsItem {
        public long id;
        public long exposition_id;
        public String fulltext;
        public String image;
        public String lang;
        public String publish_up;
        public String title;
        public int isorgnews;

        /**
         * Copies all eight fields, parsing publish_up with SystemUtils.StringToDateLong and
         * keeping isorgnews as an int. Unlike most converters in this package, it builds the model
         * with the no-argument constructor and never calls activate.
         */
        public News toNews() {
            News news = new News();
            news.setId(this.id);
            news.setExpositionId(this.exposition_id);
            news.setFulltext(this.fulltext);
            news.setImage(this.image);
            news.setLang(this.lang);
            news.setPublishUp(SystemUtils.StringToDateLong(this.publish_up));
            news.setTitle(this.title);
            news.setIsOrgNews(this.isorgnews);
            return news;
        }
    }
}
