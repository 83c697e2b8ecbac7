/*
 * Holds one wilaya row (id, code, name), filled by the constructor or by fillData from the current
 * row of a Cursor that has columns id, code and name.
 */
package dz.condor.sav.database.entries;

import android.database.Cursor;

public class EntryWilaya {

    public int id=0;
    public int code=0;
    public String name;

    public EntryWilaya(){
    }

    public EntryWilaya(int id,int code,String name){
        this.id = id;
        this.code= code;
        this.name = name;
    }


    public void fillData(Cursor cursor)
    {
        id= cursor.getInt(cursor.getColumnIndex("id"));
        code= cursor.getInt(cursor.getColumnIndex("code"));

        name= cursor.getString(cursor.getColumnIndex("name"));

    }

}
