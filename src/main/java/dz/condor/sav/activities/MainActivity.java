/*
 * Drives the app's screens as a single-activity stage machine: setCurrentStage swaps one fragment
 * into main_content_view, and callbacks set on each fragment decide the next stage. The flow
 * starts at the splash stage, goes to the update stage or straight to the category stage, and a
 * chosen category opens the side drawer listing wilayas from DataSource. Picking a wilaya moves on
 * to the agents stage, and picking an agent shows a details dialog. currentStage and
 * currentProduct carry state between these callbacks, and the back button steps from the agents or
 * SAV stage back to the category stage.
 */
package dz.condor.sav.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import dz.condor.sav.R;
import dz.condor.sav.adapters.AdapterWilayas;
import dz.condor.sav.database.DataSource;
import dz.condor.sav.database.entries.EntryAgent;
import dz.condor.sav.database.entries.EntryWilaya;
import dz.condor.sav.fragments.FragmentAgentInformation;
import dz.condor.sav.fragments.FragmentListAgence;
import dz.condor.sav.fragments.FragmentNumeroVert;
import dz.condor.sav.fragments.FragmentProduit;
import dz.condor.sav.fragments.FragmentSplashScreen;
import dz.condor.sav.fragments.FragmentUpdate;
import dz.condor.sav.fragments.SavFragment;

/*This activity controls all stages (fragments)*/
public class MainActivity extends FragmentActivity {

    /**
     * Locked closed in onCreate so the user cannot swipe it open; the code opens it itself when a
     * category is chosen.
     */
    private DrawerLayout drawerLayout  ;
    private ListView listView;
    /**
     * Drawer pane passed to openDrawer; it holds the wilaya list.
     */
    LinearLayout mainDrawer = null ;
    public String title ;
    /**
     * Taps on the image since the SAV stage was last opened; there is no time limit, so five taps
     * spread over any span count.
     */
    int savTaps = 0 ;

    /**
     * The screens setCurrentStage can switch between; only one is current at a time.
     */
    enum ActivityStage{
        STAGE_SPLASH,
        STAGE_CATEGORY,
        STAGE_AGENTS,
        STAGE_AGENT_INFO,
        STAGE_UPDATE,
        STAGE_SAV
    };

    /**
     * Starts null so the first setCurrentStage call, for the splash stage, always passes the
     * inequality check.
     */
    ActivityStage currentStage = null ;
    /**
     * Category id chosen in the product stage, kept as a string and handed to the agents stage
     * along with the chosen wilaya.
     */
    String currentProduct = "" ;
    // The wilayas list's cursor, closed when a new category's list replaces it
    Cursor wilayasCursor = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        ImageButton btn_num_vert =(ImageButton) findViewById(R.id.numero_vert);
        final ImageButton web_condor =(ImageButton) findViewById(R.id.web_condor);

        //show or not the green number:
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telManager.getPhoneType();
        // On devices that report PHONE_TYPE_NONE the numero_vert button is hidden; any other phone
        // type leaves it visible.
        switch (phoneType) {
            case(TelephonyManager.PHONE_TYPE_NONE):
                btn_num_vert.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        btn_num_vert.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Shown as a dialog over the current stage, so currentStage does not change.
                FragmentNumeroVert fragmentNumeroVert = new FragmentNumeroVert();
                FragmentManager fm = getSupportFragmentManager();
                fragmentNumeroVert.show(fm, "dialog");
            }

        }) ;

        web_condor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the brand site in whichever app handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("http://www.brand.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        final ImageView savImage = (ImageView) findViewById(R.id.imageView1);
        // Five taps on the image open the SAV stage
        savImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                savTaps = savTaps + 1 ;
                // On the fifth tap the counter resets to zero, so the tenth, fifteenth and later
                // taps open it again; if the SAV stage is already current, setCurrentStage does
                // nothing.
                if(savTaps == 5){
                    savTaps = 0 ;
                    setCurrentStage(ActivityStage.STAGE_SAV,new Bundle());
                }
            }

        });


        drawerLayout = ( DrawerLayout  ) findViewById( R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        listView = ( ListView ) findViewById(R.id.drawer_list);
        mainDrawer = ( LinearLayout ) findViewById(R.id.main_drawer);

        // Start of the flow; the splash fragment's onDone decides whether the update or the
        // category stage follows.
        setCurrentStage(ActivityStage.STAGE_SPLASH,new Bundle());

    }


    /**
     * Replaces the content fragment only when the requested stage differs from currentStage, so a
     * repeated request for the same stage keeps the existing fragment and ignores the new bundle.
     * The bundle becomes the new fragment's arguments, and the replace is committed with slide
     * animations and no back stack entry, which is why onBackPressed handles stage navigation
     * itself.
     */
    void setCurrentStage( ActivityStage activityStage,Bundle bundle  ){

        if( currentStage != activityStage ){

            Fragment fragment = null ;
            switch (activityStage) {
                case STAGE_SPLASH:
                    FragmentSplashScreen fragmentSplashScreen = new FragmentSplashScreen();
                    fragmentSplashScreen.fragmentExchangeInterface = new FragmentSplashScreen.FragmentExchangeInterface() {

                        @Override
                        public void onDone(boolean update, String latest_remote_version) {
                            // true routes to the update stage with the remote version under
                            // "latest_update"; false goes straight to the category stage.
                            if (update) {
                                Bundle bundle = new Bundle();
                                bundle.putString("latest_update",latest_remote_version);
                                setCurrentStage(ActivityStage.STAGE_UPDATE,bundle);

                            } else {
                                setCurrentStage(ActivityStage.STAGE_CATEGORY,new Bundle());
                            }
                        }
                    };
                    fragment = fragmentSplashScreen;
                    break;

                case STAGE_CATEGORY:
                    FragmentProduit fragmentProduit = new FragmentProduit();
                    fragmentProduit.fragmentExchangeInterface = new FragmentProduit.FragmentExchangeInterface() {
                        @Override
                        public void onSelectCategory(String category) {
                            onCategorySelected(category);
                        }
                    };
                    fragment = fragmentProduit;
                    break;

                case STAGE_AGENTS:
                    FragmentListAgence fragmentListAgence = new FragmentListAgence();
                    fragmentListAgence.fragmentExchangeInterface = new FragmentListAgence.FragmentExchangeInterface() {
                        @Override
                        public void onClick(EntryAgent entryAgent) {
                            onClickAgent(entryAgent);
                        }
                    };
                    fragment = fragmentListAgence;
                    break;

                case STAGE_AGENT_INFO:

                    break;

                case STAGE_UPDATE:

                    FragmentUpdate fragmentUpdate = new FragmentUpdate();
                    fragmentUpdate.fragmentExchangeInterface = new FragmentUpdate.FragmentExchangeInterface() {
                        @Override
                        public void onDone() {
                            // Once the update screen is done, the flow joins the same category
                            // stage the splash would have opened.
                            setCurrentStage(ActivityStage.STAGE_CATEGORY,new Bundle());
                        }
                    };
                    fragment = fragmentUpdate;
                    break;

                case STAGE_SAV:
                    fragment = new SavFragment();
                    break;

                default:
                    break;

            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment.setArguments( bundle );
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.main_content_view, fragment );
            fragmentTransaction.commit();
            // Recorded after the commit so later requests for this stage are skipped by the check
            // above.
            currentStage = activityStage ;

        }

    }

    // When we select product we should open drawerLayout
    void onCategorySelected( String category ){

        // Opening works despite the closed lock, since the lock only blocks user gestures.
        drawerLayout.openDrawer(mainDrawer);
        currentProduct = category ;
        DataSource dataSource = DataSource.getInstance(this);

        try {
            // category must be a numeric string; otherwise Integer.valueOf throws and the catch
            // below leaves the list and its adapter unchanged.
            Cursor  cursor = dataSource.getWilayas(Integer.valueOf(category));
            AdapterWilayas mAdapter = new AdapterWilayas(this, cursor);
            // The previous wilaya cursor is closed only once its replacement exists, just before
            // the list switches adapters; the activity, not the adapter, owns these cursors.
            if( wilayasCursor != null ) wilayasCursor.close();
            wilayasCursor = cursor ;
            listView.setAdapter(mAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // getItemAtPosition returns the EntryWilaya built by AdapterWilayas.getItem,
                    // and its code, not its id, is passed on.
                    EntryWilaya entry = (EntryWilaya) parent.getItemAtPosition(position);
                    onSelectWilaya(entry.code);
                }
            });
        }catch ( Exception e){
        }

    }

    void onSelectWilaya( int wilaya  ){
        // Proceed to agents layout. lock the drawerLayout ;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.closeDrawers();

        // Keys "wilaya" and "produit" become the agents fragment's arguments; currentProduct still
        // holds the category chosen before the drawer opened.
        Bundle bundle = new Bundle();
        bundle.putInt("wilaya",wilaya);
        bundle.putString("produit", currentProduct);

        setCurrentStage(ActivityStage.STAGE_AGENTS,bundle);
    }

    /**
     * Shows the agent's name, address and phone in a dialog under keys "name", "adresse" and
     * "telephone"; the stage stays at agents, so back still returns to categories.
     */
    public void onClickAgent(EntryAgent entryAgent){
        //pass the data to AgentInformation
        Bundle b = new Bundle();
        b.putString("name",entryAgent.name);
        b.putString("adresse",entryAgent.address);
        b.putString("telephone",entryAgent.phone);

        //Start FragmentAgentInformation AlertDialog
        FragmentAgentInformation fragmentAgentInformation = new FragmentAgentInformation();
        FragmentManager fm = getSupportFragmentManager();
        fragmentAgentInformation.setArguments(b);
        fragmentAgentInformation.show(fm, "dialog");
    }

    @Override
    public void onBackPressed() {
        // Agents and SAV both return to the category stage instead of leaving; any other stage
        // falls through to the default handling, which finds no back stack entries from
        // setCurrentStage to pop.
        if (currentStage == ActivityStage.STAGE_AGENTS) {
            setCurrentStage(ActivityStage.STAGE_CATEGORY,new Bundle());
        } else if( currentStage == ActivityStage.STAGE_SAV ){
            setCurrentStage(ActivityStage.STAGE_CATEGORY,new Bundle());
        } else {
            super.onBackPressed();
        }

    }
}
