/*
 * Runs the server process from stubs/SavServer.java once for the class, on a temporary copy of
 * stubs/data, and waits until its port 9000 accepts connections. Each test then resets the app's
 * singletons, launches MainActivity and checks what the server's answers leave behind: the
 * recorded data-version, the agent counts per wilaya in the database and the fields of the SAV
 * stage. Because the server reads its files at each request, a test may rewrite one and restore
 * it.
 */
package dz.condor.sav.activities;

import static dz.condor.sav.activities.AppHarness.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import dz.condor.sav.R;
import dz.condor.sav.database.DBHelper;
import dz.condor.sav.database.DataSource;
import dz.condor.sav.fragments.FragmentProduit;
import dz.condor.sav.fragments.FragmentUpdate;
import dz.condor.sav.fragments.SavFragment;
import dz.condor.sav.utilities.Utilities;

/** The jobs that talk to the server, against the stand-in in stubs/ on a copy of its data. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * A temporary copy, so rewriting a file here leaves stubs/data as it is.
     */
    static Path data;
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("sav-server");
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Runs the single source file with the java of the JVM running the tests; inheritIO puts
        // its output in the test log.
        server = new ProcessBuilder(java, "stubs/SavServer.java", data.toString()).inheritIO().start();
        long end = System.currentTimeMillis() + 30000;
        // A connection that opens means the server listens; otherwise retry every 100 ms, failing
        // if the process died or 30 s passed.
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 9000)) {
                return;
            } catch (Exception notYet) {
                assertTrue(server.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // Waiting for the process frees the port before any later class starts another server.
        server.waitFor();
    }

    @Before
    public void newProcess() throws Exception {
        AppHarness.newProcess();
    }

    static String dataVersion() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("parameters", Context.MODE_PRIVATE).getString("data-version", "");
    }

    static String agentCounts(MainActivity activity) {
        // Appends each row's agents_count in cursor order, so each digit is one wilaya's count
        // while counts stay below ten; the bundled data gives 21001.
        Cursor cursor = DataSource.getInstance(activity).getWilayas(14);
        StringBuilder counts = new StringBuilder();
        while (cursor.moveToNext()) {
            counts.append(cursor.getString(cursor.getColumnIndex("agents_count")));
        }
        return counts.toString();
    }

    @Test
    public void newVersionIsDownloadedAtLaunchThenNotAgain() throws Exception {
        final MainActivity activity;
        // The update waits for the database while the splash's 2.5 s pass: its screen stays on
        synchronized (DBHelper.getInstance(RuntimeEnvironment.getApplication())) {
            activity = AppHarness.launcher().setup().get();
            AppHarness.awaitReplies();
            assertTrue(content(activity) instanceof FragmentUpdate);
            AppHarness.idleFor(2500);
            assertTrue(content(activity) instanceof FragmentUpdate);
        }
        // Leaving the block lets the update reach the database and run to its end, after which the
        // categories show and data-version holds the server's version.
        AppHarness.idleUntil(() -> content(activity) instanceof FragmentProduit);
        assertEquals("7", dataVersion());
        // The server's Constantine (code 25) agent for mobiles is not in the bundled data
        assertEquals("21101", agentCounts(activity));

        // A second launch without a reset finds the recorded version current, so it stays in the
        // splash stage instead of starting an update.
        MainActivity next = AppHarness.launcher().setup().get();
        AppHarness.awaitReplies();
        assertEquals(MainActivity.ActivityStage.STAGE_SPLASH, next.currentStage);
    }

    @Test
    public void unparsableWilayasLoadBundledData() throws Exception {
        Path wilayas = data.resolve("wilaya.json");
        byte[] good = Files.readAllBytes(wilayas);
        // An unparsable wilaya list must leave the bundled data and no recorded version; finally
        // puts the file back for later tests.
        Files.write(wilayas, "not json".getBytes());
        try {
            MainActivity activity = AppHarness.launchPastSplash();
            assertTrue(content(activity) instanceof FragmentProduit);
            assertEquals("", dataVersion());
            assertEquals("21001", agentCounts(activity));
        } finally {
            Files.write(wilayas, good);
        }
    }

    static void setImei(String imei) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric's telephony shadow returns this as the device id for the app's IMEI lookup.
        shadowOf(telephony).setDeviceId(imei);
    }

    /** Five taps on the logo open the SAV stage; returns its fields once the server has answered. */
    static String savFieldsAfterFiveTaps() throws Exception {
        MainActivity activity = AppHarness.launchPastSplash();
        View logo = activity.findViewById(R.id.imageView1);
        // Four taps leave the categories stage; only the fifth switches to the SAV fragment, whose
        // transaction idleFor(0) runs.
        for (int tap = 0; tap < 4; tap++) {
            logo.performClick();
        }
        assertEquals(MainActivity.ActivityStage.STAGE_CATEGORY, activity.currentStage);
        logo.performClick();
        AppHarness.idleFor(0);
        assertTrue(content(activity) instanceof SavFragment);
        // The SAV fragment asks the server for the registration; its fields are read after the
        // reply.
        AppHarness.awaitReplies();
        View sav = content(activity).getView();
        // Fields are joined by | so empty ones read as ||.
        return ((TextView) sav.findViewById(R.id.imeiTxt)).getText() + "|" + ((TextView) sav.findViewById(R.id.dateTxt)).getText()
                + "|" + ((TextView) sav.findViewById(R.id.datecnxTxt)).getText();
    }

    @Test
    public void savShowsTheRegistrationOfTheImei() throws Exception {
        setImei("356938035643809");
        assertEquals("356938035643809|2026-03-14 10:21:05|2026-03-14 10:21:07", savFieldsAfterFiveTaps());
    }

    @Test
    public void savWithoutImeiAsksWithTheDeviceCode() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With no IMEI set the device code is sent: the expected value holds the MAC with its
        // colons removed.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:1A:3B:4C:5D:6E");
        assertEquals("ROBOLECTRIC/021A3B4C5D6E|2026-05-02 16:40:11|2026-05-02 16:40:12", savFieldsAfterFiveTaps());
        // The platform's placeholder MAC is the same on every device: the build serial serves instead
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M1234ABC");
        assertEquals("ROBOLECTRIC/R58M1234ABC", Utilities.getDeviceCode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void savLeavesFieldsEmptyForAnUnknownImei() throws Exception {
        setImei("490154203237518");
        // No record carries this IMEI, so the reply's objects list is empty and the three fields
        // stay blank.
        assertEquals("||", savFieldsAfterFiveTaps());
    }
}
