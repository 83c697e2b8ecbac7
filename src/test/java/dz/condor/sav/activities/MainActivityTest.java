/*
 * Robolectric tests that launch MainActivity through AppHarness with its singletons reset, let the
 * splash's 2.5 s of looper clock pass, then click through the categories screen. They check which
 * fragment fills main_content_view, what the wilaya drawer and agent lists hold, which dialog
 * opens and which intent is started. The activity field is shared: each launch sets it and the
 * drawer and dialog helpers read it. Most checks need the looper clock moved after a click so the
 * queued fragment transaction runs.
 */
package dz.condor.sav.activities;

import static dz.condor.sav.activities.AppHarness.content;
import static dz.condor.sav.activities.AppHarness.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dz.condor.sav.R;
import dz.condor.sav.database.DBHelper;
import dz.condor.sav.fragments.FragmentListAgence;
import dz.condor.sav.fragments.FragmentNumeroVert;
import dz.condor.sav.fragments.FragmentProduit;
import dz.condor.sav.fragments.FragmentSplashScreen;
import dz.condor.sav.fragments.SavFragment;

/** The jobs of the categories screen, with no server to answer: the bundled data serves. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by each launch; drawerSettled, showAgents and dialog read it.
     */
    MainActivity activity;

    @Before
    public void newProcess() throws Exception {
        // Without this, DataSource and DBHelper would keep the previous test's database across
        // tests.
        AppHarness.newProcess();
    }

    MainActivity launchToCategories() {
        activity = AppHarness.launcher().setup().get();
        // idleFor moves the looper clock past the splash's 2.5 s so the categories replace it.
        idleFor(2500);
        assertTrue(content(activity) instanceof FragmentProduit);
        return activity;
    }

    @Test
    public void launchShowsSplashSeedsDatabaseThenCategories() {
        // Only create() runs here, so the splash can be seen before start and resume; idleFor(0)
        // runs what is already queued without moving the clock.
        ActivityController<MainActivity> controller = AppHarness.launcher().create();
        activity = controller.get();
        idleFor(0);
        assertTrue(content(activity) instanceof FragmentSplashScreen);
        controller.start().postCreate(null).resume().visible();
        idleFor(2500);

        assertEquals(MainActivity.ActivityStage.STAGE_CATEGORY, activity.currentStage);
        assertTrue(content(activity) instanceof FragmentProduit);
        // Five wilayas come from the bundled data, and data-version stays empty because no update
        // was recorded.
        assertEquals(5, DatabaseUtils.queryNumEntries(DBHelper.getInstance(activity).getReadableDatabase(), DBHelper.TBL_sav_wilaya));
        assertEquals("", activity.getSharedPreferences("parameters", Context.MODE_PRIVATE).getString("data-version", ""));
    }

    /** Lets the drawer slide to its end, drawing frames as a screen would; tells whether it is open. */
    boolean drawerSettled() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Each 16 ms step is followed by computeScroll to move the drawer's animation on; 60 steps
        // give it 960 ms of clock to finish.
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(activity.findViewById(R.id.main_drawer));
    }

    ListView openWilayas(int button) {
        activity.findViewById(button).performClick();
        assertTrue(drawerSettled());
        return (ListView) activity.findViewById(R.id.drawer_list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryListsEveryWilayaByCodeWithItsCount() {
        launchToCategories();
        ListView wilayas = openWilayas(R.id.produitMobile);

        // Rows come in code order, each read as code, name and this category's agent count joined
        // by spaces.
        String[] expected = { "16 Alger 2", "19 Setif 1", "25 Constantine 0", "31 Oran 0", "34 Bordj Bou Arreridj 1" };
        assertEquals(expected.length, wilayas.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes getView build a fresh row for each position, whatever the
            // ListView has laid out.
            View row = wilayas.getAdapter().getView(i, null, wilayas);
            assertEquals(expected[i], text(row, R.id.textcode) + " " + text(row, R.id.textWilaya) + " " + text(row, R.id.textCount));
        }
    }

    ListView showAgents(int button, int position) {
        ListView wilayas = openWilayas(button);
        // Clicking a wilaya must close the drawer and replace the content with the agent list of
        // that wilaya and category.
        wilayas.performItemClick(null, position, 0);
        assertFalse(drawerSettled());
        assertTrue(content(activity) instanceof FragmentListAgence);
        return (ListView) content(activity).getView().findViewById(R.id.listAgence);
    }

    @Test
    public void wilayaShowsItsAgentsInTheCategory() {
        launchToCategories();
        // Oran's only agent serves white goods and TV: each product lists its own agents under its picture
        int[][] products = { { R.id.produitBlanc, R.drawable.blanc, 1 }, { R.id.produitClim, R.drawable.aircon, 0 },
                { R.id.produitTv, R.drawable.tv, 1 }, { R.id.produitDemo, R.drawable.demo, 0 }, { R.id.produitMobile, R.drawable.mob, 0 } };
        for (int[] product : products) {
            // Position 3 is Oran, the fourth wilaya in code order.
            ListView agents = showAgents(product[0], 3);
            assertEquals(product[2], agents.getAdapter().getCount());
            if (product[2] == 1) {
                assertEquals("SAV Oran", text(agents.getAdapter().getView(0, null, agents), R.id.agentName));
            }
            ImageView picture = (ImageView) content(activity).getView().findViewById(R.id.imagecategory);
            // getCreatedFromResId tells which drawable resource the picture's background was
            // loaded from.
            assertEquals(product[1], shadowOf(picture.getBackground()).getCreatedFromResId());
            // Back returns to the categories before the next product; 100 ms lets that transaction
            // run.
            activity.onBackPressed();
            idleFor(100);
        }
    }

    DialogFragment dialog() {
        // Both dialogs here are looked up by the tag "dialog"; 100 ms lets the show transaction
        // commit first.
        idleFor(100);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void agentOpensItsDetailsAndDials() {
        launchToCategories();
        // Position 0 is Alger, which has two mobile agents; the second row's details are checked.
        ListView agents = showAgents(R.id.produitMobile, 0);
        agents.performItemClick(null, 1, 0);

        DialogFragment info = dialog();
        assertEquals("SAV Bab Ezzouar", shadowOf(info.getDialog()).getTitle().toString());
        assertEquals("Cite 5 juillet, Bab Ezzouar", text(info.getView(), R.id.agenceAdresse));
        assertEquals("0550112233", text(info.getView(), R.id.agenceTel));
        info.getView().findViewById(R.id.buttonAppelle).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0550112233", dial.getDataString());
        info.dismiss();

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With no phone type the details dialog hides its call button; the first agent is opened
        // for this check.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        agents.performItemClick(null, 0, 0);
        assertEquals(View.GONE, dialog().getView().findViewById(R.id.buttonAppelle).getVisibility());
    }

    @Test
    public void numeroVertDialsTheTollFreeNumber() {
        launchToCategories();
        activity.findViewById(R.id.numero_vert).performClick();

        DialogFragment numeroVert = dialog();
        assertTrue(numeroVert instanceof FragmentNumeroVert);
        numeroVert.getView().findViewById(R.id.buttonAppelleNumeroVert).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.numero_vert), dial.getDataString());
    }

    @Test
    public void webButtonOpensTheSite() {
        launchToCategories();
        activity.findViewById(R.id.web_condor).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The site button must start a VIEW intent for the brand's address.
        assertEquals("http://www.brand.example", view.getDataString());
    }

    @Test
    public void backFromAgentsOrSavShowsCategories() {
        launchToCategories();
        showAgents(R.id.produitMobile, 0);
        activity.onBackPressed();
        idleFor(100);
        assertTrue(content(activity) instanceof FragmentProduit);

        // Five taps on the logo open the SAV stage; back from it must also land on the categories
        // and leave the activity running.
        for (int tap = 0; tap < 5; tap++) {
            activity.findViewById(R.id.imageView1).performClick();
        }
        idleFor(100);
        assertTrue(content(activity) instanceof SavFragment);
        activity.onBackPressed();
        idleFor(100);
        assertTrue(content(activity) instanceof FragmentProduit);
        assertFalse(activity.isFinishing());
    }
}
