/*
 * Binds a list of EntryAgent records to ListView rows: the constructor keeps the list and an
 * inflater, getCount and getItem read the list by position, getItemId hands out each agent's own
 * id, and getView fills a list_agent_item row from the entry at that position.
 */
package dz.condor.sav.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import dz.condor.sav.R;
import dz.condor.sav.database.entries.EntryAgent;

/**
 * List adapter over the agents from DataSource.getAgents(int, int), showing each one's name and
 * address.
 */
public class AdapterAgents extends BaseAdapter {

	Context context = null ;
	List<EntryAgent> agents = null ;
	LayoutInflater pInflater ;

    public AdapterAgents(Context c, List<EntryAgent> agents ) {
		this.context	= c ;
		this.agents     = agents ;
		pInflater       = LayoutInflater.from(c);

	}

	@Override
	public int getCount() {

        return agents.size();
	}

	@Override
	public Object getItem(int position) {

        return agents.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The agent's id, not its position, is the id the list reports for this row.
		return agents.get(position).id ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        EntryAgent entry = agents.get(position);

        // A recycled row is reused; only a fresh one is inflated, with attachToRoot false because
        // the ListView adds the row itself.
        if( convertView == null)
            convertView = pInflater.inflate(R.layout.list_agent_item, parent, false );

        TextView  agent_name = (TextView) convertView.findViewById(R.id.agentName) ;
        TextView  agent_address = (TextView) convertView.findViewById(R.id.agentAddress) ;

        agent_name.setText(entry.name);
        agent_address.setText(entry.address);

        return convertView;
	}
}
