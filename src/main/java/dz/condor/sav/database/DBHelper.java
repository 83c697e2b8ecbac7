/*
 * Owns the SQLite schema for four tables: agents, wilayas, categories and the agent-category link
 * table. One shared instance is kept in a static field and handed to DataSource. Creating the
 * database only makes empty tables; rows are loaded afterwards by DataSource.initialData, which
 * fills them whenever the wilaya table is empty.
 */
package dz.condor.sav.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    public static final String TBL_sav_agents                            = "sav_agent";
    public static final String TBL_sav_agent_categorie_assoc             = "sav_agent_categorie_assoc";
    public static final String TBL_sav_category                          = "sav_category";
    public static final String TBL_sav_wilaya                            = "sav_wilaya";

    /**
     * Raising this value makes onUpgrade run on existing installs, wiping all four tables;
     * DataSource then reloads them from the bundled assets on its next creation.
     */
    final static int DATABASE_VERSION = 8;
    final private static String DATABASE_NAME = "database.db";

    final static String TBL_SQL_sav_agents = "CREATE TABLE \"sav_agent\" (\n" +
            "    \"id\" integer NOT NULL PRIMARY KEY,\n" +
            "    \"name\" varchar(50) NOT NULL,\n" +
            "    \"address\" varchar(100) NOT NULL,\n" +
            "    \"code\" varchar(20) NOT NULL,\n" +
            "    \"phone\" varchar(20) NOT NULL,\n" +
            "    \"wilaya_id\" integer NOT NULL REFERENCES \"sav_wilaya\" (\"id\")\n" +
            ")\n";


    final static String TBL_SQL_sav_agent_categorie_assoc = "CREATE TABLE \"sav_agent_categorie_assoc\" (\n" +
            "    \"id\" integer NOT NULL PRIMARY KEY,\n" +
            "    \"agent_id\" integer NOT NULL REFERENCES \"sav_agent\" (\"id\"),\n" +
            "    \"category_id\" integer NOT NULL REFERENCES \"sav_category\" (\"id\")\n" +
            ")\n";

    final static String TBL_SQL_sav_category = "CREATE TABLE \"sav_category\" (\n" +
            "    \"id\" integer NOT NULL PRIMARY KEY,\n" +
            "    \"name\" varchar(50) NOT NULL\n" +
            ")\n";

    final static String TBL_SQL_sav_wilayas = "CREATE TABLE \"sav_wilaya\" (\n" +
            "    \"id\" integer NOT NULL PRIMARY KEY,\n" +
            "    \"code\" integer NOT NULL UNIQUE,\n" +
            "    \"name\" varchar(50) NOT NULL\n" +
            ")";


    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Created with the first context passed in; later calls return that instance and ignore their
     * argument.
     */
    static DBHelper dbHelperInstance = null ;
    public static DBHelper getInstance( Context context  ){
        if( dbHelperInstance == null ){
            dbHelperInstance = new DBHelper(context);
        }
        return dbHelperInstance ;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The REFERENCES clauses name tables created later in this sequence; SQLite accepts that
        // because it resolves foreign keys only when they are enforced.
        db.execSQL(TBL_SQL_sav_agents);
        db.execSQL(TBL_SQL_sav_agent_categorie_assoc);
        db.execSQL(TBL_SQL_sav_category);
        db.execSQL(TBL_SQL_sav_wilayas);

        Log.d("DBHelper", "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every table is dropped whatever the old and new versions are, so no rows survive an
        // upgrade; onCreate then rebuilds the empty schema.
        String tables[] = { TBL_sav_agents , TBL_sav_agent_categorie_assoc , TBL_sav_category , TBL_sav_wilaya };

        String sql = "DROP TABLE %s";
        for (String table : tables) {
            // For example "DROP TABLE %s" with "sav_wilaya" yields "DROP TABLE sav_wilaya".
            String table_sql = String.format(sql, table);
            db.execSQL(table_sql);
        }

        Log.d("DBHelper", "onUpgrade");
        onCreate(db);
    }
}
