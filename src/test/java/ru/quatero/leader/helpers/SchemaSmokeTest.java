package ru.quatero.leader.helpers;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Build check until the providers land: the whole schema is created on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class SchemaSmokeTest {
    @Test
    public void schemaHoldsTheFavouritesTables() {
        SQLiteDatabase db = new ExpodatDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "guid").getWritableDatabase();
        db.execSQL("insert into FavCompanies (expo_id, company_id) values (?, ?)", new Object[]{1, "7"});
        Cursor c = db.rawQuery("select company_id from FavCompanies where expo_id = ?", new String[]{"1"});
        c.moveToFirst();
        assertEquals("7", c.getString(0));
        c.close();
    }
}
