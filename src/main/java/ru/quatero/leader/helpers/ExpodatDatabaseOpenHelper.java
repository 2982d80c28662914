/*
 * Keeps one SQLite file per account and defines its whole schema. The public class forwards open
 * and close calls to a private SQLiteOpenHelper subclass, and the platform drives that subclass.
 * The first open of a new file runs onCreate, which issues one CREATE TABLE per table. Opening a
 * file whose stored version is below DATABASE_VERSION runs onUpgrade, which either adds columns
 * for three fixed version pairs or falls back to recreate; recreate drops every table and runs
 * onCreate again, so stored rows are lost. No foreign keys are declared, so the schema does not
 * enforce links between tables.
 */
package ru.quatero.leader.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExpodatDatabaseOpenHelper {
    /**
     * Handed to SQLiteOpenHelper as the target schema version. Raising it makes the next open of
     * an older file call onUpgrade with this value as newVersion, and any pair not listed there
     * leads to a full rebuild.
     */
    private static final int DATABASE_VERSION = 135;

    /**
     * Created once in the constructor and never replaced, so each wrapper instance manages one
     * account file and every accessor below goes through it.
     */
    private final DatabaseHelper mDatabaseHelper;

    /**
     * Building the helper does not touch the disk, because SQLiteOpenHelper waits until the first
     * getWritableDatabase or getReadableDatabase call to open, create or upgrade the file. A null
     * cursor factory means the default cursor class is used.
     */
    public ExpodatDatabaseOpenHelper(Context context, String accountName) {
        // The account name becomes the file name as is, e.g. "alice" gives "alice.sqlite" in the
        // app's databases directory. A null name yields "null.sqlite" by string concatenation, and
        // two wrappers built with the same name share one file.
        String fileName = accountName + ".sqlite";
        this.mDatabaseHelper = new DatabaseHelper(context, fileName, null, DATABASE_VERSION);
    }

    /**
     * The first call opens or creates the file and runs onCreate or onUpgrade before returning,
     * and later calls return the cached open database. It throws if the file cannot be opened for
     * writing.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mDatabaseHelper.getWritableDatabase();
    }

    /**
     * SQLiteOpenHelper first tries to open the file for writing and falls back to read-only only
     * when that fails, for example on a full disk. This call can therefore also trigger onCreate
     * or onUpgrade.
     */
    public SQLiteDatabase getReadableDatabase() {
        return mDatabaseHelper.getReadableDatabase();
    }

    /**
     * Closes the underlying database helper.
     */
    public synchronized void close() {
        // Database objects returned earlier become closed, and a later get call opens the file
        // again.
        this.mDatabaseHelper.close();
    }

    /**
     * The platform calls back into this subclass: onCreate for a file with no stored version,
     * onUpgrade when the stored version is lower than the one passed to the constructor.
     * SQLiteOpenHelper runs both callbacks inside a transaction, so if one throws, its schema
     * changes roll back and the open call fails.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Creates the 34 tables of the schema, one statement each, in an order with no
         * dependencies because no table references another. Every table created here has a
         * matching DROP in recreate, and a new table needs both. recreate ends by calling this
         * method, so a CREATE TABLE for a table that survived the drops would fail with "table
         * already exists".
         */
        @Override
        public void onCreate(SQLiteDatabase db)  {
            createChatMsgTable(db);
            createDirectoriesTable(db);
            createExpositionsTable(db);
            createParamsTable(db);
            createManagerMeetTable(db);
            createManagerMeetsExtTable(db);
            createSetMeetStatusesTable(db);
            createSurveyQuestionsTable(db);
            createSurveysTable(db);
            createCodeUserProfiles(db);
            createSurveyAnswersTable(db);
            createProfilesTable(db);
            createFaqTable(db);
            createAddMessageTable(db);
            createExpoProgramItemsTable(db);
            createCompaniesTable(db);
            createExhibitorsTable(db);
            createItemsTable(db);
            createAttachesTable(db);
            createBroadcastsTable(db);
            createRubricatorsTable(db);
            createFavProgramsTable(db);
            createFavCompaniesTable(db);
            createNewsTable(db);
            createMobAppImagesTable(db);
            createSpeakersTable(db);
            createExpoGalleryTable(db);
            createCompGalleryTable(db);
            createVisitorsTable(db);
            createVisitorAvalsTable(db);
            createAddVisitsTable(db);
            createAnketsTable(db);
            createAppointmentsTable(db);
            createProgramQuestions(db);
        }

        /**
         * AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row, so new ids keep
         * growing. No other column has a default or a NOT NULL rule, so an insert may supply any
         * subset of them.
         */
        private void createAddVisitsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE AddVisits (_id INTEGER PRIMARY KEY autoincrement, " +
                    "cardkey TEXT, " +
                    "datecheck TEXT, " +
                    "expoId INTEGER, " +
                    "compId INTEGER, " +
                    "standId INTEGER, " +
                    "items TEXT)");
        }

        /**
         * _id INTEGER PRIMARY KEY without AUTOINCREMENT makes _id the rowid alias. An insert that
         * gives an _id already present fails under the default conflict rule, while an insert
         * without one usually gets max(_id)+1. comp_id falls back to 0 when omitted.
         */
        private void createCompGalleryTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE CompGallery ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "comp_id INTEGER DEFAULT 0, "
                    + "url text, "
                    + "status text, "
                    + "title text, "
                    + "title_en text, "
                    + "modified text)");
        }

        /**
         * Same layout and key rules as CompGallery, keyed by expo_id instead of comp_id and with
         * an extra group_name column.
         */
        private void createExpoGalleryTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ExpoGallery ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "expo_id INTEGER DEFAULT 0, "
                    + "url text, "
                    + "status text, "
                    + "title text, "
                    + "title_en text, "
                    + "group_name text, "
                    + "modified text)");
        }

        /**
         * The key column is named id, not _id, so a cursor over this table must alias it (id AS
         * _id) before a CursorAdapter can use it, because that adapter requires an _id column. The
         * integer flag and ordering columns default to 0.
         */
        private void createSpeakersTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Speakers (" +
                    "id INTEGER PRIMARY KEY, " +
                    "exposition_id INTEGER DEFAULT 0, " +
                    "name text, " +
                    "name_en text, " +
                    "description text, " +
                    "description_en text, " +
                    "image text, " +
                    "search_text TEXT, " +
                    "user_id integer default 0," +
                    "published integer default 0," +
                    "type_id INTEGER DEFAULT 0, " +
                    "category_id INTEGER DEFAULT 0, " +
                    "order_id integer default 0)");
        }

        /**
         * Also keyed by id rather than _id. No other column has a default, so omitted ones,
         * including trash and order_id, are stored as NULL. A filter such as trash = 0 does not
         * match those rows.
         */
        private void createVisitorsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Visitors (id INTEGER PRIMARY KEY, " +
                    "user_id INTEGER, " +
                    "exposition_id INTEGER, " +
                    "visitor_status_id INTEGER, " +
                    "lastname TEXT, " +
                    "firstname TEXT, " +
                    "secondname TEXT, " +
                    "company TEXT, " +
                    "post TEXT, " +
                    "lastname_en TEXT, " +
                    "firstname_en TEXT, " +
                    "secondname_en TEXT, " +
                    "company_en TEXT, " +
                    "post_en TEXT, " +
                    "email TEXT, " +
                    "mobilephone TEXT, " +
                    "country TEXT, " +
                    "city TEXT, " +
                    "avatar TEXT, " +
                    "whatsapp TEXT, " +
                    "phone TEXT, " +
                    "telegram TEXT, " +
                    "view_contacts TEXT, " +
                    "search_text TEXT, " +
                    "trash INTEGER," +
                    "order_id INTEGER)");
        }

        /**
         * The table has a local AUTOINCREMENT _id and a separate nullable id column. The UNIQUE
         * constraint allows one row per (expo_id, expo_program_id) pair, so inserting (5, "12")
         * twice fails unless the caller picks a replace or ignore conflict rule. SQLite treats
         * NULLs as distinct in UNIQUE checks, so rows whose expo_id is NULL never conflict with
         * each other. Table and column names come from FavPrograms, so this statement and the DROP
         * in recreate use the same names.
         */
        private void createFavProgramsTable(SQLiteDatabase db) {
            db.execSQL("create table " + FavPrograms.TABLE_NAME + " ("
                    + FavPrograms.ID + " integer primary key autoincrement, "
                    + "id integer default null, "
                    + FavPrograms.EXPOSITION_ID_COLUMN + " integer default null, "
                    + FavPrograms.EXPO_PROGRAM_ID_COLUMN + " text not null,trash INTEGER,"
                    + "CONSTRAINT expo_id_to_expo_program_id UNIQUE (" + FavPrograms.EXPOSITION_ID_COLUMN + "," + FavPrograms.EXPO_PROGRAM_ID_COLUMN + ")" + ")");
        }

        /**
         * Same layout and rules as FavPrograms, with company_id as the second half of the UNIQUE
         * pair. company_id is declared text not null, so integer values bound to it are stored as
         * text.
         */
        private void createFavCompaniesTable(SQLiteDatabase db) {
            db.execSQL("create table " + FavCompanies.TABLE_NAME + " ("
                    + FavCompanies.ID + " integer primary key autoincrement, "
                    + "id integer default null, "
                    + FavCompanies.EXPOSITION_ID_COLUMN + " integer default null, "
                    + FavCompanies.COMPANY_ID_COLUMN + " text not null,trash INTEGER,"
                    + "CONSTRAINT expo_id_to_company_id UNIQUE (" + FavCompanies.EXPOSITION_ID_COLUMN + "," + FavCompanies.COMPANY_ID_COLUMN + ")" + ")");
        }

        /**
         * answer_values, answer_value_other and lang are NOT NULL with no default, so an insert
         * must supply all three, if only as empty strings, or SQLite rejects the row. transferred
         * starts at 0 when omitted.
         */
        private void createSurveyAnswersTable(SQLiteDatabase db) {
            db.execSQL("create table survey_answers (" + "_id integer primary key "
                    + "autoincrement, " + "expo_id integer default null, "
                    + "company_id integer default 0, "
                    + "survey_id integer not null default 0, "
                    + "card_key text, " + "question_id integer default null, "
                    + "answer_values text not null, "
                    + "answer_value_other text not null, "
                    + "timestamp integer default 0, " + "agreement text default null, "
                    + "manager_id integer default 0, " + "meet_num text, "
                    + "system_value text default null, " + "lang text not null, "
                    + "transferred integer default 0);");
        }

        /**
         * UNIQUE on (expo_id, code) allows one row per code within an exposition, while the same
         * code may appear under different expo_id values.
         */
        private void createCodeUserProfiles(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE CodeUserProfiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "expo_id INTEGER, "
                    + "code TEXT, "
                    + "message TEXT, "
                    + "full_name TEXT, "
                    + "post TEXT, "
                    + "company TEXT, "
                    + "search_text TEXT, "
                    + "visitor_status_id INTEGER, "
                    + "CONSTRAINT expo_code UNIQUE ("
                    + "expo_id,"
                    + "code"
                    + ")"
                    + ")");
        }

        /**
         * meet_id falls back to -1 when an insert omits it. The other columns have no default and
         * are stored as NULL.
         */
        private void createManagerMeetTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ManagerMeets ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "meet_id INTEGER DEFAULT -1, "
                    + "in_update INTEGER, "
                    + "exposition_id INTEGER, "
                    + "date INTEGER, "
                    + "status TEXT, "
                    + "cart_guid TEXT, "
                    + "company_id INTEGER, "
                    + "meet_num TEXT, "
                    + "other_manager INTEGER, "
                    + "search_text TEXT, "
                    + "order_by_title TEXT, "
                    + "is_archived INTEGER, "
                    + "created_local INTEGER, "
                    + "trash INTEGER"
                    + ")");
        }

        /**
         * api_meet_ext_id defaults to -1 in the same way as ManagerMeets.meet_id. internal_meet_id
         * is a plain integer with no constraint tying it to another table.
         */
        private void createManagerMeetsExtTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ManagerMeetsExt ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "api_meet_ext_id INTEGER DEFAULT -1, "
                    + "internal_meet_id INTEGER, "
                    + "type INTEGER, "
                    + "date_created INTEGER, "
                    + "date_check INTEGER, "
                    + "msg TEXT, "
                    + "filepath TEXT, "
                    + "trash INTEGER, "
                    + "author_id INTEGER, "
                    + "search_text TEXT, "
                    + "order_by_title TEXT"
                    + ")");
        }

        private void createSetMeetStatusesTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE SetMeetStatuses ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "internal_meet_id INTEGER, "
                    + "status_id INTEGER, "
                    + "message TEXT, "
                    + "datecheck INTEGER"
                    + ")");
        }

        /**
         * Besides the message column there is only the AUTOINCREMENT key, which here is named id.
         */
        private void createAddMessageTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE support_request (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT)");
        }

        private void createChatMsgTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ChatMsg ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "expoId INTEGER, "
                    + "fromUser INTEGER, "
                    + "toUser INTEGER, "
                    + "message TEXT, "
                    + "sent INTEGER, "
                    + "read INTEGER, "
                    + "lastname TEXT, "
                    + "firstname TEXT, "
                    + "secondname TEXT, "
                    + "company TEXT, "
                    + "post TEXT, "
                    + "avagar TEXT"
                    + ")");
        }

        /**
         * parent_id has no constraint, so the schema does not check that it points to an existing
         * row of this table.
         */
        private void createDirectoriesTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Directories (_id INTEGER PRIMARY KEY, "
                    + "parent_id INTEGER, "
                    + "in_update INTEGER, "
                    + "alias TEXT, "
                    + "title TEXT, "
                    + "title_en TEXT)");
        }

        private void createRubricatorsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Rubricators (_id INTEGER PRIMARY KEY, "
                    + "exposition_id INTEGER, "
                    + "company_id INTEGER, "
                    + "directory_id INTEGER, "
                    + "value TEXT, "
                    + "value_en TEXT, "
                    + "directory_pid INTEGER"
                    + ")");
        }

        /**
         * publish_up is declared INTEGER, so ORDER BY on it is numeric, unlike the TEXT-declared
         * dt_start and dt_end of Surveys.
         */
        private void createNewsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE News (_id INTEGER PRIMARY KEY, "
                    + "exposition_id INTEGER, "
                    + "publish_up INTEGER, "
                    + "title TEXT, "
                    + "fulltext TEXT, "
                    + "image TEXT, "
                    + "isorgnews INTEGER, "
                    + "lang TEXT"
                    + ")");
        }

        private void createMobAppImagesTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE MobAppImages (_id INTEGER PRIMARY KEY, "
                    + "exposition_id INTEGER, "
                    + "type_id INTEGER, "
                    + "order_id INTEGER, "
                    + "trash INTEGER, "
                    + "title TEXT, "
                    + "title_en TEXT, "
                    + "image TEXT, "
                    + "link TEXT, "
                    + "image_en TEXT"
                    + ")");
        }

        private void createBroadcastsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Broadcasts (_id INTEGER PRIMARY KEY, "
                    + "exposition_id INTEGER, "
                    + "name TEXT, "
                    + "name_en TEXT, "
                    + "link TEXT, "
                    + "link_en TEXT, "
                    + "dt_start INTEGER, "
                    + "dt_end INTEGER, "
                    + "ordering INTEGER, "
                    + "page_link TEXT"
                    + ")");
        }

        /**
         * Only is_next has a default (0), and every other column is stored as NULL when an insert
         * omits it.
         */
        private void createExpositionsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Expositions (_id INTEGER PRIMARY KEY, "
                    + "in_update INTEGER, "
                    + "name TEXT, "
                    + "name_en TEXT, "
                    + "short_name TEXT, "
                    + "short_name_en TEXT, "
                    + "description TEXT, "
                    + "description_en TEXT, "
                    + "image_url TEXT, "
                    + "image_en_url TEXT, "
                    + "logo_url TEXT, "
                    + "date_start INTEGER, "
                    + "date_finish INTEGER, "
                    + "manager_comp_id INTEGER, "
                    + "city TEXT, "
                    + "address TEXT, "
                    + "contacts TEXT, "
                    + "contacts_en TEXT, "
                    + "dop_link TEXT, "
                    + "website TEXT, "
                    + "company_id INTEGER, "
                    + "is_visitor INTEGER, "
                    + "layout_expo TEXT, "
                    + "visitor_code TEXT, "
                    + "driving_directions TEXT, "
                    + "rubricators TEXT, "
                    + "layout_regions TEXT, "
                    + "desc_ru TEXT, "
                    + "desc_html TEXT, "
                    + "chat_visitor TEXT, "
                    + "chat_exhibitor TEXT, "
                    + "contact_info TEXT, "
                    + "contact_info_en TEXT, "
                    + "language_params TEXT, "
                    + "app_life_status INTEGER, "
                    + "menu_params TEXT, "
                    + "additional_info TEXT, "
                    + "additional_info_en TEXT, "
                    + "additional_info_2 TEXT, "
                    + "additional_info_2_en TEXT, "
                    + "additional_info_3 TEXT, "
                    + "additional_info_3_en TEXT, "
                    + "additional_info_4 TEXT, "
                    + "additional_info_4_en TEXT, "
                    + "additional_info_5 TEXT, "
                    + "additional_info_5_en TEXT, "
                    + "additional_info_6 TEXT, "
                    + "additional_info_6_en TEXT, "
                    + "is_next INTEGER DEFAULT 0"
                    + ")");
        }

        /**
         * is_favorite defaults to 0, and every other column is nullable with no default.
         */
        private void createCompaniesTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Companies (_id INTEGER PRIMARY KEY, "
                    + "name TEXT, "
                    + "name_en TEXT, "
                    + "short_name TEXT, "
                    + "short_name_en TEXT, "
                    + "description TEXT, "
                    + "description_en TEXT, "
                    + "short_desc TEXT, "
                    + "short_desc_en TEXT, "
                    + "image TEXT, "
                    + "logo TEXT, "
                    + "website TEXT, "
                    + "email TEXT, "
                    + "contacts TEXT, "
                    + "contacts_en TEXT, "
                    + "link_pres TEXT, "
                    + "link_video TEXT, "
                    + "persons_json TEXT, "
                    + "is_favorite INTEGER DEFAULT 0"
                    + ")");
        }

        /**
         * is_favorite, published and type_id default to 0, while the rest, including cal_event_id,
         * stay NULL until set.
         */
        private void createExpoProgramItemsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ExpoProgramItems (_id INTEGER PRIMARY KEY, "
                    + "exposition_id INTEGER, "
                    + "date_start INTEGER, "
                    + "date_end INTEGER, "
                    + "prename TEXT, "
                    + "prename_en TEXT, "
                    + "name TEXT, "
                    + "name_en TEXT, "
                    + "labels TEXT, "
                    + "company_id INTEGER, "
                    + "description TEXT, "
                    + "description_en TEXT, "
                    + "hall_name TEXT, "
                    + "hall_en_name TEXT, "
                    + "chat_alias TEXT, "
                    + "cal_event_id INTEGER, "
                    + "is_favorite INTEGER DEFAULT 0, "
                    + "published INTEGER DEFAULT 0, "
                    + "type_id INTEGER DEFAULT 0, "
                    + "image TEXT, "
                    + "className TEXT, "
                    + "speakersList TEXT, "
                    + "questions_list TEXT, "
                    + "link TEXT"
                    + ")");
        }

        /**
         * question_id is the rowid alias. title, question_values and type are NOT NULL with no
         * default, so inserts must supply them, while the other NOT NULL columns fall back to 0.
         * is_passed is the column that the 100-to-105 migration adds to existing files.
         */
        private void createSurveyQuestionsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Survey_questions ("
                    + "question_id integer PRIMARY KEY, "
                    + "survey_id " + "integer not null default 0, "
                    + "title " + "text not null, "
                    + "title_en text, "
                    + "question_values text not null, "
                    + "question_values_en TEXT, "
                    + "answer_other " + "integer not null default 0, "
                    + "ordering " + "integer not null default 0, "
                    + "required " + "integer not null default 0, "
                    + "mapping_rules text, "
                    + "type " + "text not null, "
                    + "auto_next integer not null default 0, "
                    + "is_passed integer default 0, "
                    + "sr_formid integer not null default 0" + ")");
        }

        /**
         * dt_start and dt_end have TEXT affinity, so comparisons and ORDER BY on them compare
         * strings. That gives chronological order only if every stored value uses one fixed-width
         * layout.
         */
        private void createSurveysTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Surveys (id INTEGER PRIMARY KEY, "
                    + "title " + "text, "
                    + "title_en text, "
                    + "exposition_id " + "INTEGER, "
                    + "dt_start "    + "TEXT, "
                    + "dt_end "      + "TEXT, "
                    + "published " + "INTEGER not null default 0, "
                    + "trash "     + "INTEGER not null default 0, "
                    + "company_id " + "INTEGER, "
                    + "last_msg TEXT, "
                    + "last_msg_en TEXT, "
                    + "passed " + "INTEGER not null default 0, "
                    + "is_visitor_mode INTEGER default 0"
                    + ")");
        }

        /**
         * ordering is declared text, so ORDER BY ordering compares strings and "10" sorts before
         * "9". Numeric order needs CAST(ordering AS INTEGER).
         */
        private void createFaqTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Faq (id INTEGER PRIMARY KEY, "
                    + "title text, "
                    + "title_en text, "
                    + "faq text, "
                    + "faq_en text, "
                    + "type_id INTEGER DEFAULT 0, "
                    + "app text, "
                    + "ordering text"
                    + ")");
        }

        /**
         * Both halves of the UNIQUE (cart_id, anket_id) pair are NOT NULL, so unlike the
         * favourites tables every row takes part in the check. A cart_id can hold at most one row
         * per anket_id.
         */
        private void createVisitorAvalsTable(final SQLiteDatabase db) {
            db.execSQL("create table VisitorAvals ("
                    + "_id integer primary key autoincrement, "
                    + "cart_id integer not null, "
                    + "anket_id integer not null, "
                    + "value text, "
                    + "value_other text, "
                    + "CONSTRAINT " + "cart_anket " + "UNIQUE (cart_id,anket_id))");
        }

        /**
         * UNIQUE (company_id, exposition_id), with both columns NOT NULL, allows one row per
         * company per exposition. order_level defaults to 0.
         */
        private void createExhibitorsTable(final SQLiteDatabase db) {
            db.execSQL("create table Exhibitors ("
                    + "_id integer primary key autoincrement, "
                    + "company_id integer not null, "
                    + "exposition_id integer not null, "
                    + "space_number text, "
                    + "scheme_pos text, "
                    + "order_level integer DEFAULT 0, "
                    + "CONSTRAINT " + "expo_code " + "UNIQUE (company_id,exposition_id))");
        }

        /**
         * Every column except _id and exposition_id is NOT NULL with no default, so an insert must
         * provide all fourteen text values or SQLite rejects the row.
         */
        private void createProfilesTable(SQLiteDatabase db) {
            db.execSQL("create table Profiles ("
                    + "_id integer primary key autoincrement, "
                    + "card_key text not null, "
                    + "datecheck text not null, "
                    + "firstname text not null, "
                    + "secondname text not null, "
                    + "lastname text not null, "
                    + "email text not null, "
                    + "exposition_id integer default 0, "
                    + "mobile_phone text not null, "
                    + "city text not null, "
                    + "company text not null, "
                    + "phone text not null, "
                    + "post text not null, "
                    + "email_biz text not null, "
                    + "website text not null, "
                    + "language text not null);");
        }

        /**
         * name has no UNIQUE constraint, so the schema allows several rows with the same name, and
         * which one a lookup returns depends on the query.
         */
        private void createParamsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Params ("
                    + "_id " + "INTEGER PRIMARY KEY, "
                    + "name " + "TEXT, "
                    + "value " + "TEXT"
                    + ")");
        }

        /**
         * expo_id and company_id are required. trash and archive hold 0 rather than NULL when
         * omitted.
         */
        private void createItemsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Items ("
                    + "_id " + "INTEGER PRIMARY KEY, "
                    + "expo_id " + "INTEGER NOT NULL, "
                    + "company_id " + "INTEGER NOT NULL, "
                    + "title " + "TEXT, "
                    + "title_en " + "TEXT, "
                    + "fulltext " + "TEXT, "
                    + "fulltext_en " + "TEXT, "
                    + "image " + "TEXT, "
                    + "datecheck " + "TEXT, "
                    + "trash " + "INTEGER DEFAULT 0, "
                    + "archive " + "INTEGER DEFAULT 0, "
                    + "rating " + "TEXT, "
                    + "search_string " + "TEXT"
                    + ")");
        }

        /**
         * exposition_id, type and directory_id default to 0 rather than NULL.
         */
        private void createAnketsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Ankets ("
                    + "_id " + "INTEGER PRIMARY KEY, "
                    + "exposition_id " + "INTEGER DEFAULT 0, "
                    + "name " + "TEXT, "
                    + "title " + "TEXT, "
                    + "title_en " + "TEXT, "
                    + "type " + "INTEGER DEFAULT 0, "
                    + "directory_id " + "INTEGER DEFAULT 0"
                    + ")");
        }

        /**
         * item_id is required, and hits and size_kb start at 0.
         */
        private void createAttachesTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Attaches ("
                    + "_id " + "INTEGER PRIMARY KEY, "
                    + "item_id " + "INTEGER NOT NULL, "
                    + "filename " + "TEXT, "
                    + "link " + "TEXT, "
                    + "title " + "TEXT, "
                    + "title_en " + "TEXT, "
                    + "hits " + "INTEGER DEFAULT 0, "
                    + "size_kb " + "INTEGER DEFAULT 0"
                    + ")");
        }

        /**
         * program_question_id, program_id and speaker_id are NOT NULL with no default.
         * pid_question and author_name are the columns that the 100, 102 and 103 migrations add to
         * existing files.
         */
        private void createProgramQuestions(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ProgramQuestions ("
                    + "_id "
                    + "integer primary key autoincrement, "
                    + "program_question_id "
                    + "integer not null, "
                    + "program_id "
                    + "integer not null, "
                    + "speaker_id "
                    + "integer not null, "
                    + "user_id "
                    + "integer, "
                    + "created "
                    + "integer, "
                    + "status "
                    + "integer, "
                    + "pid_question "
                    + "integer, "
                    + "questionText "
                    + "text, "
                    + "author_name "
                    + "text)");
        }

        /**
         * user_id and staff_id are required. Times are stored twice, as integers (starting_time,
         * ending_time) and as text (s_time, e_time), and the schema does not keep the two in
         * agreement.
         */
        private void createAppointmentsTable(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE appointments ("
                    + "_id integer PRIMARY KEY, "
                    + "user_id integer not null, "
                    + "staff_id integer not null, "
                    + "date_start text, "
                    + "starting_time integer, "
                    + "ending_time integer, "
                    + "s_time text, "
                    + "e_time text, "
                    + "name text, "
                    + "keyring text, "
                    + "is_published integer, "
                    + "is_checkout integer, "
                    + "status_staff integer, "
                    + "status_user integer, "
                    + "expo_id integer, "
                    + "target_id integer, "
                    + "service_id integer, "
                    + "sysmsg text, "
                    + "sysmsg_en text, "
                    + "comments text, "
                    + "address text, "
                    + "created_local integer, "
                    + "status_local integer)");
        }

        /**
         * IF EXISTS lets each DROP succeed whatever subset of tables the old file has, so this
         * works on any earlier schema, and all rows are lost. The drops need no particular order
         * because no table references another. onCreate must come last so that every CREATE finds
         * its name free.
         */
        private void recreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS Broadcasts");
            db.execSQL("DROP TABLE IF EXISTS Rubricators");
            db.execSQL("DROP TABLE IF EXISTS Directories");
            db.execSQL("DROP TABLE IF EXISTS Expositions");
            db.execSQL("DROP TABLE IF EXISTS Params");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeets");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeetsExt");

            db.execSQL("DROP TABLE IF EXISTS SetMeetStatuses");
            db.execSQL("DROP TABLE IF EXISTS Survey_questions");
            db.execSQL("DROP TABLE IF EXISTS Surveys");
            db.execSQL("DROP TABLE IF EXISTS CodeUserProfiles");
            db.execSQL("DROP TABLE IF EXISTS survey_answers");
            db.execSQL("DROP TABLE IF EXISTS Profiles");
            db.execSQL("DROP TABLE IF EXISTS Faq");
            db.execSQL("DROP TABLE IF EXISTS support_request");
            db.execSQL("DROP TABLE IF EXISTS ExpoProgramItems");
            db.execSQL("DROP TABLE IF EXISTS Companies");
            db.execSQL("DROP TABLE IF EXISTS Exhibitors");
            db.execSQL("DROP TABLE IF EXISTS Items");
            db.execSQL("DROP TABLE IF EXISTS Attaches");
            db.execSQL("DROP TABLE IF EXISTS ChatMsg");
            db.execSQL("DROP TABLE IF EXISTS " + FavPrograms.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + FavCompanies.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS News");
            db.execSQL("DROP TABLE IF EXISTS MobAppImages");
            db.execSQL("DROP TABLE IF EXISTS Speakers");
            db.execSQL("DROP TABLE IF EXISTS ExpoGallery");
            db.execSQL("DROP TABLE IF EXISTS CompGallery");
            db.execSQL("DROP TABLE IF EXISTS Visitors");
            db.execSQL("DROP TABLE IF EXISTS AddVisits");
            db.execSQL("DROP TABLE IF EXISTS VisitorAvals");
            db.execSQL("DROP TABLE IF EXISTS Ankets");
            db.execSQL("DROP TABLE IF EXISTS appointments");
            db.execSQL("DROP TABLE IF EXISTS ProgramQuestions");

            onCreate(db);
        }

        // Only the listed version pairs are migrated in place; any other upgrade, or a failed migration, rebuilds the schema.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // If a branch fails part-way, the ALTERs before the failure stay applied, but the
            // catch below then drops every table and creates it again from the current statements.
            // Only SQLException is caught, so any other exception aborts the open and the platform
            // transaction rolls back.
            try {
                // Files at version 100 get every column added since then:
                // Survey_questions.is_passed, MobAppImages.trash and link,
                // ProgramQuestions.pid_question and author_name, and Speakers.category_id and
                // type_id. This branch then also calls createProgramQuestions.
                if (oldVersion == 100 && newVersion == 105) {
                    db.execSQL("ALTER TABLE Survey_questions ADD is_passed integer default 0");

                    db.execSQL("ALTER TABLE MobAppImages ADD trash integer default 0");

                    db.execSQL("ALTER TABLE MobAppImages ADD link text");

                    db.execSQL("ALTER TABLE ProgramQuestions ADD pid_question integer default 0");
                    db.execSQL("ALTER TABLE ProgramQuestions ADD author_name text");

                    db.execSQL("ALTER TABLE Speakers ADD category_id integer default 0");

                    db.execSQL("ALTER TABLE Speakers ADD type_id integer default 0");

                    createProgramQuestions(db);
                } else if (oldVersion == 102 && newVersion == 105) {
                    db.execSQL("ALTER TABLE MobAppImages ADD trash integer default 0");

                    db.execSQL("ALTER TABLE MobAppImages ADD link text");

                    db.execSQL("ALTER TABLE ProgramQuestions ADD pid_question integer default 0");
                    db.execSQL("ALTER TABLE ProgramQuestions ADD author_name text");

                    db.execSQL("ALTER TABLE Speakers ADD category_id integer default 0");

                    db.execSQL("ALTER TABLE Speakers ADD type_id integer default 0");

                } else if (oldVersion == 103 && newVersion == 105) {
                    db.execSQL("ALTER TABLE ProgramQuestions ADD pid_question integer default 0");
                    db.execSQL("ALTER TABLE ProgramQuestions ADD author_name text");

                    db.execSQL("ALTER TABLE Speakers ADD category_id integer default 0");

                    db.execSQL("ALTER TABLE Speakers ADD type_id integer default 0");
                } else {
                    // Any other pair, such as 104 to 105 or any pair whose target is not 105,
                    // drops every table and builds it again.
                    recreate(db);
                }
            } catch (SQLException e) {
                // The stack trace is only printed, and a full rebuild follows whichever statement
                // failed.
                e.printStackTrace();
                recreate(db);
            }
        }

        /**
         * Holds the table and column names for FavCompanies. TABLE_NAME feeds both the CREATE and
         * the DROP, so changing it makes recreate drop the new name and leave the table under the
         * old name in existing files.
         */
        public abstract static class FavCompanies {

            public static final String TABLE_NAME = "FavCompanies";
            public static final String EXPOSITION_ID_COLUMN = "expo_id";
            public static final String COMPANY_ID_COLUMN = "company_id";
            public static final String ID = "_id";
        }

        /**
         * Plays the same role for FavPrograms, with the same expo_id and _id column names as
         * FavCompanies.
         */
        public abstract static class FavPrograms {

            public static final String TABLE_NAME = "FavPrograms";
            public static final String EXPOSITION_ID_COLUMN = "expo_id";
            public static final String EXPO_PROGRAM_ID_COLUMN = "expo_program_id";
            public static final String ID = "_id";
        }
    }
}
