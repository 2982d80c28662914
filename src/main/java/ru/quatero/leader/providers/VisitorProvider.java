/*
 * Maps rows of the Visitors table to Visitor objects and back, and writes visitor answers into
 * VisitorAvals, all on the database and language given at construction. Both save methods insert
 * with conflict replacement, so writing the same record again overwrites the stored row instead of
 * adding a second one. selectSalesRepsByExpoId reads rows back through fromCursor, which fills the
 * same columns that save(Visitor) writes. The language is only handed on to each Visitor built
 * from a row.
 */
package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import static ru.quatero.leader.providers.ProviderUtils.getBoolean;
import static ru.quatero.leader.providers.ProviderUtils.getInt;
import static ru.quatero.leader.providers.ProviderUtils.getString;

/**
 * Reads and stores the visitors of expositions (table Visitors), with their questionnaire answers
 * (VisitorAvals).
 */
public class VisitorProvider {
    private static final String TABLE = "Visitors";

    private final SQLiteDatabase mDb;
    /**
     * Handed to every Visitor built in fromCursor; no query in this class filters by it.
     */
    private final String mLang;

    public VisitorProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The sales reps of the exposition: the visitors the sync stored for it, without trashed
     * ones, in their order.
     *
     * @param search text a name, company, post or place must contain, or null for all
     */
    public ArrayList<Visitor> selectSalesRepsByExpoId(long expoId, String search) {
        // Arguments are bound in the order their placeholders appear in the selection: the
        // exposition id first, then the LIKE pattern when there is one.
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(expoId));
        // ifnull treats a NULL trash as not trashed, so rows stored without that column still
        // show; save itself always writes 0 or 1.
        String selection = "exposition_id = ? AND ifnull(trash, 0) = 0";
        String pattern = ProviderUtils.likePattern(search);
        // When likePattern gives null, no text condition is added and every non-trashed visitor of
        // the exposition is returned.
        if (pattern != null) {
            selection += " AND search_text LIKE ?";
            args.add(pattern);
        }
        ArrayList<Visitor> result = new ArrayList<>();
        // Rows come back sorted by order_id, with id breaking ties between equal order_ids;
        // try-with-resources closes the cursor even if building a row throws.
        try (Cursor c = mDb.query(TABLE, null, selection, args.toArray(new String[0]),
                null, null, "order_id, id")) {
            while (c.moveToNext()) {
                result.add(fromCursor(c));
            }
        }
        return result;
    }

    /**
     * Inserts the visitor, or replaces the stored row with the same id.
     */
    public void save(Visitor visitor) {
        ContentValues v = new ContentValues();
        // The id is written explicitly, so the CONFLICT_REPLACE insert below removes a row that
        // clashes on a primary or unique key and writes this one in its place.
        v.put("id", visitor.mId);
        v.put("user_id", visitor.mUserId);
        v.put("exposition_id", visitor.mExpositionId);
        v.put("visitor_status_id", visitor.mVisitorStatusId);
        v.put("lastname", visitor.mLastName);
        v.put("firstname", visitor.mFirstName);
        v.put("secondname", visitor.mSecondName);
        v.put("company", visitor.mCompany);
        v.put("post", visitor.mPost);
        v.put("lastname_en", visitor.mLastNameEn);
        v.put("firstname_en", visitor.mFirstNameEn);
        v.put("secondname_en", visitor.mSecondNameEn);
        v.put("company_en", visitor.mCompanyEn);
        v.put("post_en", visitor.mPostEn);
        v.put("email", visitor.mEmail);
        v.put("mobilephone", visitor.mMobilePhone);
        v.put("country", visitor.mCountry);
        v.put("city", visitor.mCity);
        v.put("avatar", visitor.mAvatar);
        v.put("whatsapp", visitor.mWhatsApp);
        v.put("phone", visitor.mPhone);
        v.put("telegram", visitor.mTelegram);
        v.put("view_contacts", visitor.mViewContacts);
        v.put("search_text", visitor.mSearchText);
        // Stored as 1 or 0 so the ifnull(trash, 0) = 0 filter in selectSalesRepsByExpoId hides
        // trashed visitors.
        v.put("trash", visitor.mTrash ? 1 : 0);
        v.put("order_id", visitor.mOrderId);
        // Replacement rewrites every column, so a repeated sync of the same visitor also updates
        // its order_id and trash flag.
        mDb.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts the answer, or replaces the stored one of the same cart and anket.
     */
    public void save(VisitorAval aval) {
        ContentValues v = new ContentValues();
        v.put("cart_id", aval.mCartId);
        v.put("anket_id", aval.mAnketId);
        v.put("value", aval.mValue);
        v.put("value_other", aval.mValueOther);
        // Replacement applies when the row clashes on a primary or unique key of VisitorAvals;
        // this class has no method that reads answers back.
        mDb.insertWithOnConflict("VisitorAvals", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private Visitor fromCursor(Cursor c) {
        // The id goes to the constructor together with the provider's language; every other field
        // is assigned directly, mirroring the column list in save(Visitor) so a saved visitor
        // reads back with the same values.
        Visitor visitor = new Visitor(mLang, getInt(c, "id"));
        visitor.mUserId = getInt(c, "user_id");
        visitor.mExpositionId = getInt(c, "exposition_id");
        visitor.mVisitorStatusId = getInt(c, "visitor_status_id");
        visitor.mLastName = getString(c, "lastname");
        visitor.mFirstName = getString(c, "firstname");
        visitor.mSecondName = getString(c, "secondname");
        visitor.mCompany = getString(c, "company");
        visitor.mPost = getString(c, "post");
        visitor.mLastNameEn = getString(c, "lastname_en");
        visitor.mFirstNameEn = getString(c, "firstname_en");
        visitor.mSecondNameEn = getString(c, "secondname_en");
        visitor.mCompanyEn = getString(c, "company_en");
        visitor.mPostEn = getString(c, "post_en");
        visitor.mEmail = getString(c, "email");
        visitor.mMobilePhone = getString(c, "mobilephone");
        visitor.mCountry = getString(c, "country");
        visitor.mCity = getString(c, "city");
        visitor.mAvatar = getString(c, "avatar");
        visitor.mWhatsApp = getString(c, "whatsapp");
        visitor.mPhone = getString(c, "phone");
        visitor.mTelegram = getString(c, "telegram");
        visitor.mViewContacts = getString(c, "view_contacts");
        visitor.mSearchText = getString(c, "search_text");
        // Read back as the boolean that save turned into 1 or 0.
        visitor.mTrash = getBoolean(c, "trash");
        visitor.mOrderId = getInt(c, "order_id");
        return visitor;
    }
}
