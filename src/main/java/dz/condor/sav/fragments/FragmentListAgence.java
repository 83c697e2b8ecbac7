/*
 * Lists the agents for one product category in one wilaya and reports a tapped agent to a
 * listener. The arguments carry the wilaya code as the int "wilaya" and the category id as the
 * numeric string "produit". A posted task sets the category picture, turns the code into the
 * wilaya's row, and loads the agents for that category and wilaya id from DataSource. It then
 * binds them to the list. The listener field is set from outside; while it is null, taps are
 * ignored.
 */
package dz.condor.sav.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import dz.condor.sav.R;
import dz.condor.sav.adapters.AdapterAgents;
import dz.condor.sav.database.DataSource;
import dz.condor.sav.database.entries.EntryAgent;
import dz.condor.sav.database.entries.EntryWilaya;

public class FragmentListAgence extends Fragment {

    ImageView imageCategory;

    ListView listAgence;


    /**
     * Implemented by the host to receive the agent tapped in the list.
     */
    public interface FragmentExchangeInterface{
        public void onClick(EntryAgent agent);
    }

    public FragmentExchangeInterface fragmentExchangeInterface= null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v= inflater.inflate(R.layout.list_agence,container,false);

        imageCategory=(ImageView)v.findViewById(R.id.imagecategory);
        listAgence= (ListView)v.findViewById(R.id.listAgence);

        final Bundle bundle =this.getArguments();

        // The Handler is created on the main thread, so the database work runs there too, but only
        // after onCreateView has returned the view.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                int wilaya = bundle.getInt("wilaya");
                String category = bundle.getString("produit");


                generatePicture(category);

                DataSource dataSource = DataSource.getInstance(FragmentListAgence.this.getActivity());

                // The arguments hold the wilaya code, while getAgents filters by the wilaya's id,
                // so the code is first looked up to get its row.
                EntryWilaya entryWilaya = dataSource.getWilayaByCode(wilaya);

                List<EntryAgent> agences = dataSource.getAgents(Integer.valueOf(category),entryWilaya.id);

                AdapterAgents adapterAgents = new AdapterAgents(FragmentListAgence.this.getActivity().getBaseContext(),agences);

                FragmentListAgence.this.listAgence.setAdapter(adapterAgents);

                FragmentListAgence.this.listAgence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        if(FragmentListAgence.this.fragmentExchangeInterface!=null){
                            FragmentListAgence.this.fragmentExchangeInterface.onClick(
                                    (EntryAgent) adapterView.getItemAtPosition(i));
                        }
                    }
                });
            }

        });

        return v;
    }

    /**
     * Picks the header picture by category id. Ids other than 14, 8, 13, 12 and 9 leave the image
     * unchanged, such as "1" from the PC button. category must parse as an int or Integer.valueOf
     * throws NumberFormatException.
     */
    public void generatePicture(String category)
    {


        int categoryId= Integer.valueOf(category);


        switch (categoryId)
        {

            case 14:  imageCategory.setBackgroundResource(R.drawable.mob);
                break;


            case 8:  imageCategory.setBackgroundResource(R.drawable.tv);
                break;


            case 13:  imageCategory.setBackgroundResource(R.drawable.blanc);
                break;


            case 12:  imageCategory.setBackgroundResource(R.drawable.aircon);
                break;


            case 9: imageCategory.setBackgroundResource(R.drawable.demo);
                break;


        }




    }




}
