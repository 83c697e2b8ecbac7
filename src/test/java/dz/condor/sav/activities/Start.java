package dz.condor.sav.activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dz.condor.sav.R;
import dz.condor.sav.database.DataSource;

/**
 * The app's start in its host, Robolectric: launches MainActivity from its launcher intent, lets
 * the splash (and an update, when the server has one) run, and prints the stage it reaches. Not a
 * test: only the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Asserts nothing beyond what launchPastSplash itself checks. It only prints what the
        // launch reached.
        MainActivity activity = AppHarness.launchPastSplash();
        System.out.println("MainActivity: " + activity.currentStage + " showing "
                + AppHarness.content(activity).getClass().getSimpleName() + ", "
                + DataSource.getInstance(activity).getWilayas().getCount() + " wilayas, data version '"
                + activity.getSharedPreferences("parameters", 0).getString("data-version", "") + "', server "
                + activity.getString(R.string.latest_update));
    }
}
