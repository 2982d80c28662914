package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static ru.quatero.leader.providers.ProviderUtils.getInt;
import static ru.quatero.leader.providers.ProviderUtils.getLong;
import static ru.quatero.leader.providers.ProviderUtils.getString;

/**
 * Reads and stores news (table News). Each row is in one language, named in its lang column.
 */
public class NewsProvider {
    private static final String TABLE = "News";

    private final SQLiteDatabase mDb;
    private final String mLang;

    public NewsProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The exposition's news in the provider's language ("en", else "ru"; rows with no language
     * count for both), the latest first.
     *
     * @param search text the title or full text must contain, or null for all news
     */
    public ArrayList<News> selectByExpositionId(Long expoId, String search) {
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(expoId));
        args.add(ProviderUtils.isEnglish(mLang) ? "en" : "ru");
        String selection = "exposition_id = ? AND lower(ifnull(lang, '')) IN (?, '')";
        String pattern = ProviderUtils.likePattern(search);
        if (pattern != null) {
            selection += " AND (lower(title) LIKE ? OR lower(fulltext) LIKE ?)";
            args.add(pattern);
            args.add(pattern);
        }
        ArrayList<News> result = new ArrayList<>();
        try (Cursor c = mDb.query(TABLE, null, selection, args.toArray(new String[0]),
                null, null, "publish_up DESC, _id DESC")) {
            while (c.moveToNext()) {
                News n = new News();
                n.mId = getLong(c, "_id");
                n.mExpositionId = getLong(c, "exposition_id");
                n.mPublishUp = getLong(c, "publish_up");
                n.mTitle = getString(c, "title");
                n.mFulltext = getString(c, "fulltext");
                n.mImage = getString(c, "image");
                n.mIsOrgNews = getInt(c, "isorgnews");
                n.mLang = getString(c, "lang");
                result.add(n);
            }
        }
        return result;
    }

    /**
     * Inserts the news entry, or replaces the stored row with the same id.
     */
    public void save(News news) {
        ContentValues v = new ContentValues();
        v.put("_id", news.mId);
        v.put("exposition_id", news.mExpositionId);
        v.put("publish_up", news.mPublishUp);
        v.put("title", news.mTitle);
        v.put("fulltext", news.mFulltext);
        v.put("image", news.mImage);
        v.put("isorgnews", news.mIsOrgNews);
        v.put("lang", news.mLang);
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
