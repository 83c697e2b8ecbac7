/*
 * Downloads fresh reference data, reloads the local database and then reports to the listener.
 * onCreateView starts a background thread that runs doUpdate. doUpdate makes four GETs in turn
 * (wilayas, categories, agents, agent-category links) through one shared HttpClient. It then
 * clears the DataSource, refills it in that order, and stores the "latest_update" argument under
 * the "data-version" preference. Status text changes are posted to the UI thread. onDone is called
 * in a finally block, so the listener hears back whether the update succeeded or threw.
 */
package dz.condor.sav.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dz.condor.sav.R;
import dz.condor.sav.database.DataSource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FragmentUpdate extends Fragment {

    View rootView = null;
    /**
     * Built on the first connectAndGet call and reused for the later downloads.
     */
    HttpClient client=null;


    public interface FragmentExchangeInterface {
        public void onDone();
    }

    public FragmentExchangeInterface fragmentExchangeInterface = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        final String latest_update = bundle.getString("latest_update");

        rootView=inflater.inflate(R.layout.fragment_update, container, false);


        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doUpdate(rootView,latest_update);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // onDone runs on this worker thread, not the UI thread, so a listener that
                    // touches views must post that work to the UI thread itself.
                    if (fragmentExchangeInterface != null) {
                        fragmentExchangeInterface.onDone();
                    }
                }
            }
        });
        updateThread.start();

        return rootView;
    }

    String connectAndGet(String url) throws  Exception{
        if(client == null) {
            HttpParams httpParameters = new BasicHttpParams();
            // The client allows 10 s to connect and 5 s of socket silence. A slower server makes
            // execute throw, which ends doUpdate before any data is cleared.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);

            client = new DefaultHttpClient(httpParameters);
        }
        Log.d("connectAndGet",url);
        HttpGet request = new HttpGet(url);
        HttpResponse response = client.execute(request);
        Scanner sc=new Scanner(response.getEntity().getContent());
        StringBuffer sb=new StringBuffer();
        // Lines are joined with no separator, so line breaks in the response body are dropped
        // before the populate methods see it.
        while(sc.hasNext()) {
            sb.append(sc.nextLine());
        }
        sc.close();
        Log.d("connectAndGet result : ",sb.toString());
        return sb.toString();

    }

    /**
     * Writes into the app's external files directory and replaces any existing file with that
     * name. An IOException is only logged.
     */
    void writeDataToFile(String filename, String data) {
        try {
            File outputfile = new File(getActivity().getExternalFilesDir(null), filename);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputfile)));
            bw.write(data);
            bw.flush();
            bw.close();
        } catch (IOException ex) {
            Log.e("Exception", "File write failed: " + ex.toString());
        }
    }

    /**
     * Can be called from the worker thread, because the view lookup and text change are posted to
     * the UI thread. status is a string resource id.
     */
    void setStatusText(final int status) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView statusText = (TextView)rootView.findViewById(R.id.update_progress_text);
                statusText.setText(getString(status));
            }
        });
    }

    void doUpdate(View rootView, final String latest_update) throws Exception {

        setStatusText(R.string.downloading_updates);

        // All four downloads finish before the database is touched, so a network error leaves the
        // old data in place.
        String urlWilayas = getString(R.string.wilayas_url);
        String wilayas = connectAndGet(urlWilayas);

        String urlCategories = getString(R.string.categories_url);
        String categories = connectAndGet(urlCategories);

        String urlAgents = getString(R.string.agents_url);
        String agents = connectAndGet(urlAgents);

        String urlAssocs = getString(R.string.agent_category_assoc_url);
        String assocs = connectAndGet(urlAssocs);

        setStatusText(R.string.updating);

        DataSource dataSource = DataSource.getInstance(getActivity());

        // The old data is cleared first. If any populate step throws, the catch reloads the
        // bundled data instead of leaving tables half filled. The version is then not saved, so
        // the next splash check sees a difference again.
        dataSource.clearData();
        try {
            dataSource.populateWilayas(wilayas);
            dataSource.populateCategories( categories);
            dataSource.populateAgents(agents);
            dataSource.populateAssocs(assocs);
            SharedPreferences prefs = getActivity().getSharedPreferences("parameters", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = prefs.edit();
            // This stored value is what FragmentSplashScreen compares with the server's answer.
            // apply writes it in the background, and commit then writes it synchronously.
            preferencesEditor.putString("data-version", latest_update.toString());
            preferencesEditor.apply();
            preferencesEditor.commit();
        }
        catch (Exception e) {
            // Fall back to the bundled data when the downloaded data can't be loaded
            dataSource.initialData(getActivity());
        }


    }



}
