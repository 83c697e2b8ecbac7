/*
 * Shows the product category buttons and turns a tap into a category id string for the listener,
 * if one is set. onCreateView wires every button in categoriesIDs to this fragment's onClick.
 * onClick maps the tapped button's view id to the id string.
 */
package dz.condor.sav.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import dz.condor.sav.R;

public class FragmentProduit extends Fragment implements View.OnClickListener{

    /**
     * Each id must name a view in fragment_categories_layout, or findViewById gives null and
     * setting the listener fails.
     */
    final int categoriesIDs[] = new int[] { R.id.produitBlanc,R.id.produitClim,R.id.produitDemo,R.id.produitTv,R.id.produitMobile,R.id.produitPc};

    public interface FragmentExchangeInterface {
        public void onSelectCategory(String category);
    }

    public FragmentExchangeInterface fragmentExchangeInterface = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories_layout, container, false);

        for(int buttonID : categoriesIDs) {
            ImageButton button = (ImageButton)rootView.findViewById(buttonID);
            button.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {

        // Stays "1", the same value as the PC button, for any view id not matched below.
        String produit = "1";

        switch (view.getId())
        {

            // These strings are the category ids that FragmentListAgence parses with
            // Integer.valueOf; for example, the TV button gives "8".
            case R.id.produitBlanc:produit = "13" ;
                break ;

            case R.id.produitClim: produit = "12";
                break ;

            case R.id.produitPc: produit = "1";

                break;

            case R.id.produitTv: produit = "8";
                break;

            case R.id.produitDemo: produit = "9";
                break;

            case R.id.produitMobile: produit = "14";
                break;

        }

        if(this.fragmentExchangeInterface != null)
            fragmentExchangeInterface.onSelectCategory(produit);
    }
}
