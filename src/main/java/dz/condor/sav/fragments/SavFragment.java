/*
 * Shows the registration record the server holds for this device. The device's IMEI, or a code
 * from Utilities when none is available, is sent as a query parameter. The "objects" array of the
 * JSON answer fills three text views. The request is made once, when the view is created. A failed
 * request or unexpected JSON leaves the views as laid out.
 */
package dz.condor.sav.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import dz.condor.sav.R;
import dz.condor.sav.utilities.Utilities;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SavFragment extends Fragment {

    TextView imeiTv;
    TextView dateTv;
    TextView datecnxTv;

    // The http client holds its response handler only weakly: kept here until the answer is handled
    JsonHttpResponseHandler registreHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView= inflater.inflate(R.layout.fragment_sav, container, false);

        imeiTv=(TextView) rootView.findViewById(R.id.imeiTxt);

        dateTv=(TextView) rootView.findViewById(R.id.dateTxt);

        datecnxTv=(TextView) rootView.findViewById(R.id.datecnxTxt);


        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // String.valueOf turns a null device id into the text "null", which is why the check below
        // compares with that word instead of null.
        String imei = String.valueOf(getMyImeiNumber());
        if(imei.equalsIgnoreCase("null")) {
            imei = Utilities.getDeviceCode(getActivity());
        }

        // The id and format=json are appended straight to the URL; params is empty and adds
        // nothing.
        client.get(getString(R.string.sav_registre_url)+"?imei="+imei+"&format=json", params ,registreHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    JSONArray array= response.getJSONArray("objects");

                    // Each object overwrites the same three views, so with several records the
                    // last one is shown; an empty array changes nothing.
                    for(int i=0; i<array.length();i++)    {
                        JSONObject obj= array.getJSONObject(i);

                        imeiTv.setText(obj.getString("imei"));
                        dateTv.setText(obj.getString("device_date"));
                        datecnxTv.setText(obj.getString("server_date"));

                    }


                } catch (Exception e) {

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

        });


        return rootView;
    }



    /**
     * getDeviceId can return null, which the caller handles. Reading it needs the phone state
     * permission.
     */
    private String getMyImeiNumber(){
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getDeviceId();
    }

}
