/*
 * Checks the queries the screens use over rows written the way the sync writes them: each helper
 * fills a server record, converts it through its Raw class and saves it with a provider. setUp
 * opens a database named providers and stores two companies: 10 with only a Russian name and a
 * logo, and 11 with both names and no logo. Later tests add items, directory entries, rubricators,
 * speakers and favourites as they need them. The ids and speakerIds helpers reduce results to id
 * lists, so the asserts also check the order of the results.
 */
package ru.quatero.leader.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import ru.quatero.leader.communicator.RawGetCompanies;
import ru.quatero.leader.communicator.RawGetDirectory;
import ru.quatero.leader.communicator.RawGetItems;
import ru.quatero.leader.communicator.RawGetRubricators;
import ru.quatero.leader.communicator.RawGetSpeakers;
import ru.quatero.leader.helpers.ExpodatDatabaseOpenHelper;

/**
 * The queries the screens rest on, over rows stored the way the sync stores them: server records
 * converted by the Raw classes and saved by the providers into a database built by
 * ExpodatDatabaseOpenHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersQueriesTest {
    private ExpodatDatabaseOpenHelper mHelper;
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        mHelper = new ExpodatDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "providers");
        mDb = mHelper.getWritableDatabase();
        // The empty English name of company 10 is what the fallback test relies on.
        saveCompany(10, "Ромашка", "", "/logo10.png");
        saveCompany(11, "Василёк", "Cornflower", null);
    }

    @After
    public void tearDown() {
        mHelper.close();
    }

    @Test
    public void itemSearchMatchesTextInEitherLanguageWithinTheExposition() {
        ItemProvider items = new ItemProvider(mDb, "ru");
        // Arguments are id, exposition, company, Russian title, English title and trash; item 3 is
        // trashed and item 4 is in exposition 2.
        saveItem(1, 1, 10, "Насос ВЫСОКОГО давления", "High pressure pump", 0);
        saveItem(2, 1, 11, "Клапан", "Valve", 0);
        saveItem(3, 1, 11, "Насос старый", "Old pump", 1);
        saveItem(4, 2, 10, "Насос", "Pump", 0);

        // The last argument is the exposition. An empty text returns items 2 then 1: item 3 is
        // trashed and item 4 lies in exposition 2.
        assertEquals(Arrays.asList(2L, 1L), ids(items.search(false, "", 0, 0, false, 0, 0, 1L)));
        // Lower-case Cyrillic "высокого" matches "ВЫСОКОГО", and "VALVE" matches the English
        // title, so case is ignored in both languages.
        assertEquals(Arrays.asList(1L), ids(items.search(false, "высокого", 0, 0, false, 0, 0, 1L)));
        assertEquals(Arrays.asList(2L), ids(items.search(false, "VALVE", 0, 0, false, 0, 0, 1L)));
        assertEquals(0, items.search(false, "nothing", 0, 0, false, 0, 0, 1L).size());

        // The card carries the logo of company 10, which it reads from the companies table.
        ItemCard card = items.search(false, "насос", 0, 0, false, 0, 0, 1L).get(0);
        assertEquals("/logo10.png", card.getCompanyLogo());
        assertEquals("Насос ВЫСОКОГО давления", card.getTitleLocalized());
        // A provider made with "EN" returns the English title, the same as "en".
        assertEquals("High pressure pump",
                new ItemProvider(mDb, "EN").selectById(1).getTitleLocalized());
    }

    @Test
    public void favouriteCompaniesAreKeptPerExposition() {
        FavCompProvider favs = new FavCompProvider(mDb, "ru");
        CompanyProvider companies = new CompanyProvider(mDb, "ru");
        favs.replace(new FavComp(1, 10));
        // Saving the same favourite twice still leaves a single company id for exposition 1.
        favs.replace(new FavComp(1, 10));

        Company company = companies.select(10);
        assertTrue(company.isFavorite(1));
        assertFalse(company.isFavorite(2));
        assertFalse(companies.select(11).isFavorite(1));
        assertEquals(Arrays.asList(10L), favs.selectCompanyIds(1));

        favs.deleteByCompanyId(1, 10);
        assertFalse(companies.select(10).isFavorite(1));
        assertTrue(favs.selectCompanyIds(1).isEmpty());
    }

    @Test
    public void categoriesGroupACompanysEntriesAndSpeakers() {
        saveDirectory(100, 0, "Отрасли", "Industries");
        saveDirectory(101, 100, "Энергетика", "Energy");
        saveDirectory(102, 100, "Транспорт", "Transport");
        saveDirectory(103, 101, "Атомная", "Nuclear");
        // Arguments are id, exposition, company, parent and directory entry. Company 10 in
        // exposition 1 has pairs (100, 101), (100, 103) and (200, 201); rows 4 and 5 belong to
        // another company or exposition.
        saveRubricator(1, 1, 10, 100, 101);
        saveRubricator(2, 1, 10, 100, 103);
        saveRubricator(3, 1, 10, 200, 201);
        saveRubricator(4, 1, 11, 100, 102);
        saveRubricator(5, 2, 10, 100, 102);

        RubricatorProvider rubricators = new RubricatorProvider(mDb, "ru");
        HashMap<Long, HashSet<Long>> groups = rubricators.selectByCompanyAndExpoId(1, 10,
                new LinkedHashSet<>(Arrays.asList(100L)));
        assertEquals(1, groups.size());
        assertEquals(new HashSet<>(Arrays.asList(101L, 103L)), groups.get(100L));
        // An empty parent set groups under every parent, 100 and 200, rather than none.
        assertEquals(2, rubricators.selectByCompanyAndExpoId(1, 10, new LinkedHashSet<Long>()).size());

        // Entries 101 and 103 are both returned under category 100, although 103's parent is 101,
        // not 100.
        ArrayList<Directory> entries = new DirectoryProvider(mDb, "en")
                .selectAllFromCategory(100, "_id", groups.get(100L));
        assertEquals(2, entries.size());
        assertEquals("Energy", entries.get(0).getLeveledTitle("en"));
        // Energy's parent is the category itself and gets no dash; Атомная sits one level lower,
        // under 101, and gets one "— ".
        assertEquals("— Атомная", entries.get(1).getLeveledTitle("ru"));

        // Arguments are id, type, order, category, name and published; only speaker 4 is
        // unpublished.
        saveSpeaker(1, 1, 1, 0, "Секция А", "1");
        saveSpeaker(2, 0, 0, 1, "Иванов", "1");
        saveSpeaker(3, 0, 0, 9, "Петров", "1");
        saveSpeaker(4, 0, 0, 1, "Сидоров", "0");
        SpeakerProvider speakers = new SpeakerProvider(mDb, "ru");
        // The two integer arguments select by type and by category, with 0 accepting any. Type 1
        // gives the single type-1 row; category 1 gives speaker 2 only, since speaker 4 is
        // unpublished; 0 and 0 give speakers 2 and 3.
        assertEquals(1, speakers.selectAllByExpoId(1, null, 1, 0).size());
        assertEquals(Arrays.asList(2), speakerIds(speakers.selectAllByExpoId(1, null, 0, 1)));
        assertEquals(Arrays.asList(2, 3), speakerIds(speakers.selectAllByExpoId(1, "", 0, 0)));
        // Lower-case "петров" finds "Петров".
        assertEquals(Arrays.asList(3), speakerIds(speakers.selectAllByExpoId(1, "петров", 0, 0)));
    }

    @Test
    public void localizedGettersFallBackToTheOtherLanguage() {
        // An empty English name falls back to the Russian one, and an unknown language code such
        // as "de" gives the Russian name.
        assertEquals("Ромашка", new CompanyProvider(mDb, "en").select(10).getNameLocalized());
        assertEquals("Cornflower", new CompanyProvider(mDb, "EN").select(11).getNameLocalized());
        assertEquals("Василёк", new CompanyProvider(mDb, "de").select(11).getNameLocalized());
    }

    private void saveCompany(long id, String name, String nameEn, String logo) {
        RawGetCompanies.GetCompaniesRecordItem r = new RawGetCompanies.GetCompaniesRecordItem();
        r.id = id;
        r.name_ru = name;
        r.name_en = nameEn;
        r.logo = logo;
        new CompanyProvider(mDb, "ru").save(r.toCompany());
    }

    private void saveItem(long id, long expoId, long companyId, String title, String titleEn,
                          int trash) {
        RawGetItems.ItemRecordItem r = new RawGetItems.ItemRecordItem();
        r.item_id = id;
        r.expo_id = expoId;
        r.company_id = companyId;
        r.title = title;
        r.title_en = titleEn;
        r.fulltext = "<p>" + title + "</p>";
        r.trash = trash;
        r.datecheck = "2024-05-0" + id + " 10:00:00";
        new ItemProvider(mDb, "ru").save(r.toItem());
    }

    private void saveDirectory(long id, long pid, String title, String titleEn) {
        RawGetDirectory.DirectoryItem r = new RawGetDirectory.DirectoryItem();
        r.id = id;
        r.pid = pid;
        r.title_ru = title;
        r.title_en = titleEn;
        new DirectoryProvider(mDb, "ru").save(r.toDirectory());
    }

    private void saveRubricator(long id, long expoId, long companyId, long pid, long directoryId) {
        RawGetRubricators.RubricatorRecordItem r = new RawGetRubricators.RubricatorRecordItem();
        r.id = id;
        r.exposition_id = expoId;
        r.company_id = companyId;
        r.directory_pid = pid;
        r.directory_id = directoryId;
        new RubricatorProvider(mDb, "ru").save(r.toRubricator());
    }

    private void saveSpeaker(int id, int typeId, int orderId, int categoryId, String name,
                             String published) {
        RawGetSpeakers.SpeakersRecordItem r = new RawGetSpeakers.SpeakersRecordItem();
        r.id = id;
        r.exposition_id = 1;
        r.type_id = typeId;
        r.order_id = orderId;
        r.category_id = categoryId;
        r.name = name;
        r.published = published;
        new SpeakerProvider(mDb, "ru").save(r.toSpeaker());
    }

    private static ArrayList<Long> ids(ArrayList<ItemCard> cards) {
        ArrayList<Long> ids = new ArrayList<>();
        for (ItemCard card : cards) {
            ids.add(card.getId());
        }
        return ids;
    }

    private static ArrayList<Integer> speakerIds(ArrayList<Speaker> speakers) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Speaker speaker : speakers) {
            ids.add(speaker.getId());
        }
        return ids;
    }
}
