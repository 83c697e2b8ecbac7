/*
 * Presents the rows of a wilayas cursor in the drawer list, building an EntryWilaya from the row
 * at each requested position. getView also reads the agents_count column, so the cursor must come
 * from DataSource.getWilayas(int) rather than the plain getWilayas(). The adapter never closes the
 * cursor; MainActivity closes it when a newer list replaces it.
 */
package dz.condor.sav.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dz.condor.sav.R;
import dz.condor.sav.database.entries.EntryWilaya;

public class AdapterWilayas extends BaseAdapter {
	 
	Context context = null ;
	Cursor cursor = null ;
	LayoutInflater pInflater ;

    public AdapterWilayas(Context c, Cursor cursor ) {
		this.context	= c ;
		this.cursor     = cursor ;
		pInflater       = LayoutInflater.from(c);

	}
    
	@Override
	public int getCount() {

        return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
        // Moves the shared cursor and returns a fresh EntryWilaya on every call rather than one
        // cached per position.
        cursor.moveToPosition(position);
        EntryWilaya entry = new EntryWilaya();
        entry.fillData(cursor);

        return entry;
	}

	@Override
	public long getItemId(int position) {

		// Builds a whole entry just to return its id value.
		EntryWilaya entry = ( EntryWilaya ) getItem(position);
		return entry.id ; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        cursor.moveToPosition(position);
        EntryWilaya entry = new EntryWilaya();

        entry.fillData(cursor);
        String agent_count = cursor.getString(cursor.getColumnIndex("agents_count"));

        // Recycled rows are reused as they are; only their three text views are rewritten below.
        if( convertView == null)
            convertView = pInflater.inflate(R.layout.drawer_list_item, parent, false );

        TextView  wilaya_code = (TextView) convertView.findViewById(R.id.textcode) ;
        TextView  wilaya_name = (TextView) convertView.findViewById(R.id.textWilaya) ;
        TextView  wilaya_count = (TextView) convertView.findViewById(R.id.textCount) ;

        wilaya_code.setText(String.valueOf(entry.code));
        wilaya_name.setText(entry.name);
        wilaya_count.setText(agent_count);

        return convertView;
	}
}
