/*
 * Inflates the toll-free number dialog, titles it, and wires its button to open the phone dialer
 * filled in with the number read from string resources.
 */
package dz.condor.sav.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dz.condor.sav.R;

/**
 * Dialog showing the after-sales toll-free number, with a button that dials it.
 */
public class FragmentNumeroVert extends DialogFragment {

    Button callButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_numero_vert, container, false);

        callButton=(Button) view.findViewById(R.id.buttonAppelleNumeroVert);

        // Read once here and captured by the click listener below.
        final String numeroVert = getString(R.string.numero_vert);

        // getDialog() is only non-null while the fragment is shown as a dialog, which this line
        // relies on.
        getDialog().setTitle(R.string.numero_vert_title);

        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ACTION_DIAL fills in the dialer for the user to confirm rather than calling; the
                // tel: scheme marks the string as a phone number.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + numeroVert));
                getActivity().startActivity(callIntent);

            }

        });

        return view;
    }

}
