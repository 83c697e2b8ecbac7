/*
 * Shows the splash screen while it checks for newer data and creates the DataSource instance, then
 * reports once to the listener through onDone. checkDataVersion asks the server for the latest
 * data version and compares it with the "data-version" preference. A differing answer calls
 * onDone(true, answer). A timer fires after 2500 ms and calls onDone(false, "") if nothing has
 * reported yet. Both paths check and set the shared done flag, so only the first one to run
 * reaches the listener.
 */
package dz.condor.sav.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import dz.condor.sav.R;
import dz.condor.sav.database.DataSource;

import org.apache.http.Header;

public class FragmentSplashScreen extends Fragment {

    public interface FragmentExchangeInterface{
        public void onDone(boolean updateAvailable,String data);
    }

    public FragmentExchangeInterface fragmentExchangeInterface=null;

    // The http client holds its response handler only weakly: kept here until the answer is handled
    TextHttpResponseHandler versionHandler;

    // Set by the first onDone call: the answer and the timer each move on only if the other has not
    boolean done = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView=inflater.inflate(R.layout.fragment_fragment_splash_screen,container,false);
        checkDataVersion();

        Handler handler = new Handler();
        // Runs only to create the shared DataSource instance while the splash is showing; the
        // returned value is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DataSource.getInstance(getActivity());
            }
        });

        Handler timerHandler = new Handler();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When no listener is set, done stays false, so a later answer can still report.
                if(fragmentExchangeInterface!= null && !done){
                    done = true;
                    try{
                        fragmentExchangeInterface.onDone(false,"");
                    }
                    catch(Exception e){

                    }



                }
            }
        },2500);



        return rootView;
    }

    void checkDataVersion() {
        // Before any update has been saved, the stored version is the default given here. The
        // comparison below ignores case.
        final String version = getActivity().getSharedPreferences("parameters", Context.MODE_PRIVATE).getString("data-version", "");
        // Create the asynchronous http client
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(getActivity(), getString(R.string.latest_update), versionHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                // An equal answer does nothing, leaving the timer to report no update. A failed
                // request has no handler either, so it ends the same way.
                if(!version.equalsIgnoreCase( responseBody ) ) {

                    if(fragmentExchangeInterface != null && !done){
                        done = true;
                        try{
                            fragmentExchangeInterface.onDone(true,responseBody);
                        }
                        catch(Exception e){

                        }
                    }

                }
            }
        });
    }

}
