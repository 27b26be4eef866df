package com.ixdaria.android.diapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixdaria.android.diapers.activity.DeviceListActivity;
import com.ixdaria.android.diapers.activity.MainMenuActivity;
import com.ixdaria.android.diapers.activity.PatientListActivity;
import com.ixdaria.android.diapers.db.DBOpenHelper;
import com.ixdaria.android.diapers.entity.NurseInfo;
import com.ixdaria.android.diapers.service.BluetoothService;
import com.ixdaria.android.diapers.util.AppTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import careserver.CareServer;

/** Shared set-up: fresh shared state, the care server stand-in on its port, helpers to wait. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A relative path, resolved against the test process's working directory.
     */
    protected static final Path DATA = Paths.get("stubs/server/care-data.txt");
    protected CareServer server;

    @Before
    public void resetState() {
        AppTools.mDBOpenHelper = null;
        AppTools.mNurseInfo = null;
        AppTools.mAlarmMusic = null;
        AppTools.device = null;
        AppTools.patientInfo = null;
        AppTools.mBluetoothService = null;
        AppTools.mBluetoothAdapter = null;
        AppTools.connect_status = 0;
        AppTools.de_list = null;
        DeviceListActivity.checkDevice = null;
        PatientListActivity.checkPatient = null;
        BluetoothService.mConnectionState = 0;
        // Every media source reports a 600 ms duration and no preparation delay, so players can
        // prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    protected void startServer(Path data) throws Exception {
        // Stopping any earlier server first frees the port before the new one binds it.
        stopServer();
        server = new CareServer(18090, data);
        server.start();
    }

    /** What the care server answers to a request, as the app would send it. */
    protected static String post(String path, String body) throws Exception {
        // No method is set; writing to the output stream makes HttpURLConnection send a POST.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18090" + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A nurse still logged in, as LoginActivity leaves her in the database. */
    protected NurseInfo loggedInNurse() {
        AppTools.mDBOpenHelper = new DBOpenHelper(RuntimeEnvironment.getApplication());
        NurseInfo n = new NurseInfo("李娜", "N1001", "123456", 0, 32, 0, 1, 0, 5, 1);
        AppTools.mDBOpenHelper.insertNurseInfo(n);
        // Reading the nurse back from the database gives the fields as the database stores them,
        // not the object that was inserted.
        AppTools.mNurseInfo = AppTools.mDBOpenHelper.queryNurseByNum("N1001");
        return AppTools.mNurseInfo;
    }

    protected MainMenuActivity mainMenu() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    protected <T extends Activity> T tab(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static void idle() {
        // Runs pending main-looper tasks, which is where Handler messages from worker threads are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as replies from worker threads come in. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 10 seconds, checking every 20 ms and running the looper before each check. A
        // condition that is already true returns after a single idle.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
