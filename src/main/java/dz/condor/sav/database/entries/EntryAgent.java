/*
 * Holds one agent row in public fields, set either by one of three constructors or by fillData
 * from a Cursor. The constructors each set only some fields, so whichever of wilaya or wilaya_id
 * is not passed keeps its default (null or 0).
 */
package dz.condor.sav.database.entries;

import android.database.Cursor;

public class EntryAgent {

    public int id = 0;

    public String name;
    public int wilaya_id=0;
    public String address;
    public String phone;
    public String wilaya;

    public EntryAgent(){
    }


    public EntryAgent(int id, String name, String address, String phone, String wilaya ){
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone= phone;
        this.wilaya= wilaya;
    }


    public EntryAgent(int id, String name, String address, String phone, int wilaya_id ){
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone= phone;
        this.wilaya_id= wilaya_id;
    }



    public EntryAgent(int id, String name, String address, String phone, String wilaya, int wilaya_id){
        this.id= id;
        this.name= name;
        this.address=address;
        this.phone=phone;
        this.wilaya_id=wilaya_id;
        this.wilaya=wilaya;
    }



    /**
     * Reads all six fields from the cursor's current row. The cursor must already be on a row and
     * carry every named column, since getColumnIndex gives -1 for a missing one.
     */
    public void fillData(Cursor cursor)
    {
        id= cursor.getInt(cursor.getColumnIndex("id"));

        name= cursor.getString(cursor.getColumnIndex("name"));

        address= cursor.getString(cursor.getColumnIndex("address"));

        phone=cursor.getString(cursor.getColumnIndex("phone"));

        wilaya_id=cursor.getInt(cursor.getColumnIndex("wilaya_id"));

        wilaya=cursor.getString(cursor.getColumnIndex("wilaya"));

    }


}
