/*
 * Shows one agent in a dialog. The name, address and phone come from the fragment arguments under
 * the keys name, adresse and telephone. The name becomes the dialog title, and a button opens the
 * dialer with the phone number. The call button is hidden when the telephony manager reports no
 * phone type.
 */
package dz.condor.sav.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dz.condor.sav.R;

public class FragmentAgentInformation extends DialogFragment {


    TextView adresse;
    TextView tel;
    TextView name;

    Button callButton;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_fragment_agent_information, container, false);

        adresse = (TextView) view.findViewById(R.id.agenceAdresse);
        tel= (TextView) view.findViewById(R.id.agenceTel);
        callButton=(Button) view.findViewById(R.id.buttonAppelle);

        Bundle bundle =this.getArguments();

        // The arguments must hold the name and address, or replace is called on null. Line breaks
        // in both become spaces, so each shows on one line.
        String nameAgent = bundle.getString("name").replace('\n',' ');

        final String adressAgent= bundle.getString("adresse").replace('\n',' ');

        final String telAgent= bundle.getString("telephone");



        adresse.setText(adressAgent);

        tel.setText(telAgent);


        getDialog().setTitle(nameAgent);


        callButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills the dialer with the number and waits for the user, so
                // this needs no call permission.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + telAgent));
                getActivity().startActivity(callIntent);

            }

        });

        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Devices without telephony cannot place calls
        if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
            callButton.setVisibility(View.GONE);
        }





        return view;
    }

}
