/*
 * Feeds agent JSON to DataSource.populateAgents and reads the stored rows back from sav_agent,
 * then builds a database file of the previous schema version by hand so the first
 * DataSource.getInstance upgrades it. Singletons are reset before each test so every test opens
 * the database file anew.
 */
package dz.condor.sav.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dz.condor.sav.activities.AppHarness;

/** The rules the data rests on: phones and URIs as the server sends them, and the schema upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        AppHarness.newProcess();
    }

    static String agent(int id) {
        // Reads straight from DBHelper's static instance rather than through DataSource.
        Cursor cursor = DBHelper.dbHelperInstance.getReadableDatabase().rawQuery(
                "select phone, wilaya_id from sav_agent where id = ?", new String[] { String.valueOf(id) });
        cursor.moveToFirst();
        String agent = cursor.getString(0) + " " + cursor.getInt(1);
        cursor.close();
        return agent;
    }

    @Test
    public void phonesOfEightDigitsOrMoreGetALeadingZeroAndIdsComeFromUris() throws Exception {
        DataSource dataSource = DataSource.getInstance(context);
        dataSource.populateAgents("{\"objects\": ["
                + "{\"id\": 101, \"name\": \"A\", \"address\": \"a\", \"code\": \"c\", \"phone\": \"551234567\", \"wilaya\": \"/sav/api/v1/wilaya/3/\"},"
                + "{\"id\": 102, \"name\": \"B\", \"address\": \"b\", \"code\": \"c\", \"phone\": \"21734512\", \"wilaya\": \"/sav/api/v1/wilaya/12\"},"
                + "{\"id\": 103, \"name\": \"C\", \"address\": \"c\", \"code\": \"c\", \"phone\": \"1734512\", \"wilaya\": \"/sav/api/v1/wilaya/4/\"}]}");

        // Worked cases: nine digits 551234567 gain a zero, eight digits 21734512 also do, seven
        // digits 1734512 stay; the wilaya id is the URI's last number, with or without a trailing
        // slash.
        assertEquals("0551234567 3", agent(101));
        assertEquals("021734512 12", agent(102));
        assertEquals("1734512 4", agent(103));
        try {
            // A non-numeric id segment must throw NumberFormatException rather than yield a value.
            dataSource.extractID("/sav/api/v1/agent/x/");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void upgradeDropsTheOldTablesAndTheBundledDataIsLoadedAgain() {
        // The current table SQL plus one stale row, stamped one version below DATABASE_VERSION, so
        // the next open goes through the upgrade.
        SQLiteDatabase old = context.openOrCreateDatabase("database.db", Context.MODE_PRIVATE, null);
        for (String sql : new String[] { DBHelper.TBL_SQL_sav_agents, DBHelper.TBL_SQL_sav_agent_categorie_assoc,
                DBHelper.TBL_SQL_sav_category, DBHelper.TBL_SQL_sav_wilayas }) {
            old.execSQL(sql);
        }
        old.execSQL("insert into sav_wilaya (id, code, name) values (?, ?, ?)", new Object[] { 99, 99, "Ancienne" });
        old.setVersion(DBHelper.DATABASE_VERSION - 1);
        old.close();

        DataSource dataSource = DataSource.getInstance(context);
        assertEquals(5, dataSource.getWilayas().getCount());
        // Code 99 is gone after the upgrade: the lookup gives an entry whose id is 0.
        assertEquals(0, dataSource.getWilayaByCode(99).id);
        assertEquals("Alger", dataSource.getWilayaByCode(16).name);
    }
}
