/*
 * Checks the program, slide and meeting providers, plus QuestionType's mappings, over a database
 * built by ExpodatDatabaseOpenHelper under the name prov2 and closed after each test. Rows are
 * written the way the sync writes them: program records go through RawGetExpoProgram's conversion
 * before the provider saves them, while slides and meeting notes are built as entities and saved
 * directly. Each test then reads them back through the query methods the screens use. The tests
 * cover per-exposition program favourites, slide order and ads, meeting notes found by local id,
 * and the two-way type mapping.
 */
package ru.quatero.leader.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import ru.quatero.leader.communicator.RawGetExpoProgram;
import ru.quatero.leader.helpers.ExpodatDatabaseOpenHelper;
import ru.quatero.leader.surveys.entities.QuestionType;

/**
 * The program, slide and meeting queries the screens and the sync rest on, over the app's schema.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramSlidesMeetingsProviderTest {
    private ExpodatDatabaseOpenHelper mHelper;
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        mHelper = new ExpodatDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "prov2");
        mDb = mHelper.getWritableDatabase();
    }

    @After
    public void tearDown() {
        mHelper.close();
    }

    private void saveProgramItem(ExpoProgramItemProvider provider, long id, long expoId) {
        RawGetExpoProgram.ExpoProgramItemRecordItem record = new RawGetExpoProgram.ExpoProgramItemRecordItem();
        record.id = id;
        record.exposition_id = expoId;
        // Every saved program item has company 5 and type 3, which is what selectByCompId is asked
        // for below.
        record.company_id = 5;
        record.type_id = 3;
        // The minute equals the id, so items 10, 11 and 20 start in the same order as their ids.
        record.dt_start = "2026-05-01 10:" + id + ":00";
        record.name = "Вакансия " + id;
        record.link = "https://jobs.example/" + id;
        provider.save(record.toExpoProgramItem());
    }

    private void saveSlide(MobAppImageProvider provider, long id, long expoId, int typeId, int orderId, int trash) {
        MobAppImage image = new MobAppImage(id);
        image.setExpositionId(expoId);
        image.setTypeId(typeId);
        image.setOrderId(orderId);
        image.setTrash(trash);
        provider.save(image);
    }

    @Test
    public void programFavouritesArePerExposition() {
        ExpoProgramItemProvider items = new ExpoProgramItemProvider(mDb, "en");
        FavProgramProvider favs = new FavProgramProvider(mDb, "en");
        saveProgramItem(items, 10, 1);
        saveProgramItem(items, 11, 1);
        saveProgramItem(items, 20, 2);
        // The first argument is the exposition and the second the program item, as
        // selectProgramIdsByExpoId(1) returning 10 shows.
        favs.replace(new FavProgr(1, 10));
        // A favourite marked within another exposition does not mark item 11 of exposition 1.
        favs.replace(new FavProgr(2, 11));
        // A favourite the server has put in the trash counts as unmarked.
        FavProgr trashed = new FavProgr();
        trashed.setApiId(7);
        trashed.setExpositionId(2);
        trashed.setProgramId(20);
        trashed.setTrash(true);
        favs.save(trashed);

        // Exposition 1, company 5, type 3 matches items 10 and 11; item 20 belongs to exposition 2
        // and is left out.
        ArrayList<ExpoProgramItem> vacancies = items.selectByCompId(1, 5, 3);
        assertEquals(2, vacancies.size());
        assertEquals(10, vacancies.get(0).getId());
        assertTrue(vacancies.get(0).isFavorite(1));
        assertFalse(vacancies.get(1).isFavorite(1));
        assertEquals("Вакансия 10", vacancies.get(0).getNameLocalized());
        assertEquals("https://jobs.example/10", vacancies.get(0).getLink());
        // Only item 10 is in the map: item 11's mark lies under exposition 2, and the mark on item
        // 20 is trashed.
        assertEquals(Arrays.asList(10L), new ArrayList<>(items.selectFavorite().keySet()));
        assertEquals(Arrays.asList(10L), favs.selectProgramIdsByExpoId(1));

        // Removing the one live mark leaves no favourite, and select on an unknown id returns
        // null.
        favs.deleteByExpoProgramId(1, 10);
        assertTrue(items.selectFavorite().isEmpty());
        assertFalse(items.select(10).isFavorite(1));
        assertNull(items.select(99));
    }

    @Test
    public void slidesByExpositionAndAds() {
        MobAppImageProvider slides = new MobAppImageProvider(mDb, "ru");
        // Arguments are id, exposition, type, order and trash; slide 3 is trashed, slide 4 is in
        // exposition 2, slide 5 has type 1.
        saveSlide(slides, 1, 1, 2, 2, 0);
        saveSlide(slides, 2, 1, 2, 1, 0);
        saveSlide(slides, 3, 1, 2, 0, 1);
        saveSlide(slides, 4, 2, 2, 0, 0);
        saveSlide(slides, 5, 1, 1, 0, 0);
        saveSlide(slides, 6, 0, MobAppImage.TYPE_AD, 0, 0);

        // Of the exposition 1, type 2 slides, the trashed one is dropped and the rest come back by
        // ascending order id: slide 2 (order 1) before slide 1 (order 2).
        ArrayList<MobAppImage> instruction = slides.selectByExpositionId(1, 2);
        assertEquals(2, instruction.size());
        assertEquals(2, instruction.get(0).getId());
        assertEquals(1, instruction.get(1).getId());
        // Only slide 6, saved with TYPE_AD and exposition 0, comes back as an ad.
        ArrayList<MobAppImage> ads = slides.selectAd();
        assertEquals(1, ads.size());
        assertEquals(6, ads.get(0).getId());
        assertTrue(slides.selectByExpositionId(-1, 2).isEmpty());
    }

    @Test
    public void meetingNotesAreFoundByTheirOwnLocalId() {
        ManagerMeetExtProvider provider = new ManagerMeetExtProvider(mDb, "ru");
        ManagerMeetExt fromServer = new ManagerMeetExt(300);
        fromServer.setInternalMeetId(1);
        fromServer.setMsg("first");
        fromServer.activate();
        provider.save(fromServer);
        // Built with id -1, unlike the server entry with id 300.
        ManagerMeetExt photo = new ManagerMeetExt(-1);
        photo.setInternalMeetId(1);
        photo.setFilePath("/data/photo.jpg");
        photo.setDateCreated(5);
        provider.save(photo);
        // The server sends the same entry again: it replaces the stored row.
        ManagerMeetExt again = new ManagerMeetExt(300);
        again.setInternalMeetId(1);
        again.setMsg("edited");
        provider.save(again);

        // Three saves leave two rows for meeting 1, because the second save with id 300 replaced
        // the first.
        assertEquals(2, provider.selectByMeetId(1).size());
        // The local id read from each saved object finds its own row, including the replaced row
        // that now holds "edited".
        assertEquals("/data/photo.jpg", provider.selectByInternalMeetExtId(photo.getLocalId()).getFilePath());
        assertEquals("edited", provider.selectByInternalMeetExtId(again.getLocalId()).getMsg());
        // Only the entry built with id -1 counts as not sent; the rows saved with id 300 do not.
        ArrayList<ManagerMeetExt> notSent = provider.selectNotSent();
        assertEquals(1, notSent.size());
        assertEquals(photo.getLocalId(), notSent.get(0).getLocalId());
    }

    @Test
    public void questionTypesMapBothWays() {
        // fromString maps an underscore name to its camel-case constant, ignores case
        // ("FORMNAME"), and falls back to text for an unknown name.
        assertEquals(QuestionType._double, QuestionType.fromString("double"));
        assertEquals(QuestionType.selectSearch, QuestionType.fromString("select_search"));
        assertEquals(QuestionType.formname, QuestionType.fromString("FORMNAME"));
        assertEquals(QuestionType.text, QuestionType.fromString("unknown"));
        // Every constant's type id maps back to that constant, and type id 0 gives select.
        for (QuestionType type : QuestionType.values()) {
            assertEquals(type, QuestionType.fromTypeId(type.getTypeId()));
        }
        assertEquals(QuestionType.select, QuestionType.fromTypeId(0));
    }
}
