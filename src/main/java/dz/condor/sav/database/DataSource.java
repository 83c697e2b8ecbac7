/*
 * Loads the bundled JSON assets into the SQLite tables defined by DBHelper and answers the queries
 * the screens need. The single instance is created on the first getInstance call, and its
 * constructor seeds the database if the wilaya table is empty. Each populate method parses a JSON
 * object whose "objects" array holds one item per row and inserts them all inside one transaction;
 * link fields given as paths are reduced to their trailing numeric id by extractID. Query methods
 * either return filled entry objects after closing their cursors, or return open cursors the
 * caller must close.
 */
package dz.condor.sav.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dz.condor.sav.database.entries.EntryAgent;
import dz.condor.sav.database.entries.EntryWilaya;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSource {

    /**
     * Shared instance; the seeding in the constructor runs only when this is first set.
     */
    private static DataSource dataSourceInstance= null ;
    private DBHelper dbHelper = null ;

    private DataSource( Context context ){
        dbHelper = DBHelper.getInstance(context);
        initialData(context);
    }

    public static DataSource getInstance(Context context) {

        if( dataSourceInstance == null ){
            dataSourceInstance = new DataSource(context);
        }
        return dataSourceInstance ;
    }

    /**
     * Wilayas are loaded last, so if any earlier file fails the wilaya table stays empty and the
     * whole load is attempted again the next time an instance is created; rows already present
     * then make duplicate-id inserts fail, which the populate methods pass over.
     */
    public void initialData(Context context){
        AssetManager am = context.getAssets();
        // Populate the database from the bundled assets when it is empty
        Cursor wilayas = getWilayas();
        int wilayasCount = wilayas.getCount();
        wilayas.close();
        if( wilayasCount == 0 ) {

            try {

                populateCategories( readAll ( am.open("categories.json") ) );
                populateAgents( readAll( am.open("agents.json") ) );
                populateAssocs( readAll( am.open("agent_category_assoc.json") ) );
                populateWilayas( readAll( am.open("wilayas.json") ) );
            }catch (Exception e){
                // Any failure, such as a missing asset or malformed JSON, is only printed; the app
                // continues with whatever tables were filled.
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the string to UTF-8 bytes and decodes them with the platform default charset, so
     * where that default is UTF-8 the result equals the input.
     */
    public static String convertToUTF8(String s) {
        try {
            s = new String(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
        return s;
    }

    /**
     * Joins lines without separators because readLine drops line endings, so a file holding "{"
     * and "\"a\":1}" on two lines becomes "{\"a\":1}". On any read error it returns an empty
     * string, which then fails JSON parsing in the caller.
     */
    private String readAll(InputStream inputStream) {
        BufferedReader reader ;
        String data ;

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            String str ;
            while( ( str = reader.readLine() ) != null ){
                sb.append(str);
            }
            reader.close();
            data = convertToUTF8( sb.toString() );

        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        return data;

    }

    public EntryWilaya getWilaya( int wilaya_id ){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query( DBHelper.TBL_sav_wilaya , null , "id = ?" ,
                 new String[] { String.valueOf( wilaya_id ) } , null ,null ,null  );
        EntryWilaya wilaya = new EntryWilaya();
        // When no row has this id the returned entry is left unfilled rather than null;
        // getWilayaByCode behaves the same for codes.
        if( cursor.moveToFirst() ){
            wilaya.fillData(cursor);
        }
        cursor.close();
        return wilaya ;
    }

    public EntryWilaya getWilayaByCode( int wilaya_code ){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query( DBHelper.TBL_sav_wilaya , null , "code = ?" ,
                new String[] { String.valueOf( wilaya_code ) } , null ,null ,null  );
        EntryWilaya wilaya = new EntryWilaya();
        if( cursor.moveToFirst() ){
            wilaya.fillData( cursor );
        }
        cursor.close();
        return wilaya ;
    }

    /**
     * Plain list of all wilayas without agents_count; the caller owns the open cursor and must
     * close it, as initialData does.
     */
    public Cursor getWilayas(){

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query( DBHelper.TBL_sav_wilaya , null , null , null , null , null , null );

        return cursor ;
    }

    /**
     * For each wilaya, ordered by code, agents_count counts the agents in that wilaya linked to
     * the given category, so wilayas without matching agents still appear with a count of 0. The
     * cursor stays open for AdapterWilayas and is closed by MainActivity.
     */
    public Cursor getWilayas(int category){

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // join agents-categories , give me wilayas
        String sql = "select *,(select count(*) from sav_agent where sav_agent.id in " +
                     "(select agent_id from sav_agent_categorie_assoc where category_id = ? )" +
                " and wilaya_id=sav_wilaya.id) as agents_count from sav_wilaya order by sav_wilaya.code;";
        Cursor cursor = database.rawQuery( sql , new String[] { String.valueOf(category) } );
        return cursor ;
    }

    public EntryAgent getAgent( int id  ){

        EntryAgent entryAgent = new EntryAgent() ;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query( DBHelper.TBL_sav_agents , null , "id = ?" ,
                new String[] { String.valueOf(id) } , null ,null ,null  );

        if( cursor.moveToFirst() ){
            entryAgent.fillData(cursor);
        }
        cursor.close();
        return entryAgent ;
    }

    /**
     * Returns the agents in the given wilaya id that are linked to the category, each row also
     * carrying the wilaya's name in a "wilaya" column; no match gives an empty list.
     */
    public List<EntryAgent> getAgents( int category , int wilaya_id ){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select *,(select sav_wilaya.name from sav_wilaya where sav_wilaya.id = sav_agent.wilaya_id) as wilaya from sav_agent where wilaya_id=? and id in " +
                "(select agent_id from sav_agent_categorie_assoc where  category_id = ? ) ";

        // Bind order matches the placeholders: wilaya id first, category second.
        Cursor cursor = db.rawQuery( sql , new String[] { String.valueOf( wilaya_id ) ,String.valueOf(category) }  );
        List<EntryAgent> agents = new ArrayList<EntryAgent>();
        while( cursor.moveToNext() ){
            EntryAgent entryAgent = new EntryAgent();
            entryAgent.fillData(cursor);
            agents.add(entryAgent);
        }
        cursor.close();
        return agents ;
    }

    /**
     * Empties all four tables but keeps the schema; with the wilaya table empty, the next
     * DataSource creation would seed them again.
     */
    public void clearData(){

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete( DBHelper.TBL_sav_agents ,null , null );
        db.delete( DBHelper.TBL_sav_category , null ,null );
        db.delete( DBHelper.TBL_sav_wilaya , null , null );
        db.delete( DBHelper.TBL_sav_agent_categorie_assoc , null , null );
    }


    public void populateWilayas( String json_object ) throws Exception {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        JSONObject  jsonObject = new JSONObject(json_object) ;
        JSONArray jsonArray = jsonObject.getJSONArray("objects");
        // All inserts share one transaction; a JSON error while reading an item skips
        // setTransactionSuccessful, so endTransaction rolls back every row of this table.
        db.beginTransaction();
        try {
            for( int i=0 ; i < jsonArray.length() ; i++ ){

                JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                ContentValues values = new ContentValues();
                values.put("id" , jsonItem.getInt("id"));
                values.put("code" , jsonItem.getInt("code"));
                values.put("name" , jsonItem.getString("name").trim() );
                // A failing insert is passed over so one bad row does not abort the batch; the
                // same holds in each populate method.
                try {
                    db.insert(DBHelper.TBL_sav_wilaya, null, values);
                }
                catch ( Exception exception ){
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    public void populateCategories( String json_object  ) throws  Exception {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        JSONObject  jsonObject = new JSONObject(json_object) ;
        JSONArray jsonArray = jsonObject.getJSONArray("objects");
        db.beginTransaction();
        try {

            for( int i=0 ; i < jsonArray.length() ; i++ ){

                JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                ContentValues values = new ContentValues();
                values.put("id" , jsonItem.getInt("id"));
                values.put("name" , jsonItem.getString("name").trim() );
                try {
                    db.insert(DBHelper.TBL_sav_category, null, values);
                }
                catch ( Exception exception ){
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the number after the last slash; split drops trailing empty strings, so
     * "/x/wilaya/16/" gives 16. A non-numeric last segment throws NumberFormatException, which
     * aborts and rolls back the calling populate method.
     */
    int extractID( String uri ){

        String components[] = uri.split("/");
        String lastItem = components[components.length-1];
        return Integer.valueOf( lastItem );
    }


    public void populateAgents( String json_object  ) throws  Exception {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        JSONObject  jsonObject = new JSONObject(json_object) ;
        JSONArray jsonArray = jsonObject.getJSONArray("objects");
        db.beginTransaction();
        try {

            for( int i=0 ; i < jsonArray.length() ; i++ ){

                JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                ContentValues values = new ContentValues();
                values.put("id" , jsonItem.getInt("id"));
                values.put("name" , jsonItem.getString("name").trim() );
                values.put("address" , jsonItem.getString("address").trim() );
                values.put("code" , jsonItem.getString("code").trim() );

                String phone = jsonItem.getString("phone");

                    // Numbers of eight or more characters get a leading zero, so "12345678"
                    // becomes "012345678"; shorter ones are stored as given, and the phone is not
                    // trimmed.
                    if(phone.length() >= 8){
                        phone = String.format("0%s",phone);
                    }
                values.put("phone" , phone  );
                String wilaya_id = jsonItem.getString("wilaya");
                // The wilaya link is stored as the trailing id of its path, matching sav_wilaya.id
                // rather than its code.
                values.put("wilaya_id" , extractID(wilaya_id.trim() ) );
                try {
                    db.insert(DBHelper.TBL_sav_agents, null, values);
                }
                catch ( Exception exception ){
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void populateAssocs( String json_object  ) throws  Exception {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        JSONObject  jsonObject = new JSONObject(json_object) ;
        JSONArray jsonArray = jsonObject.getJSONArray("objects");
        db.beginTransaction();
        try {

            for( int i=0 ; i < jsonArray.length() ; i++ ){

                JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                ContentValues values = new ContentValues();

                values.put("id" , jsonItem.getInt("id"));
                // Both links are paths reduced to ids the same way, pointing at sav_agent and
                // sav_category rows.
                values.put("agent_id" , extractID(jsonItem.getString("agent")) );
                values.put("category_id" , extractID(jsonItem.getString("category") ) );
                try {
                    db.insert(DBHelper.TBL_sav_agent_categorie_assoc, null, values);
                }
                catch ( Exception exception ){
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
