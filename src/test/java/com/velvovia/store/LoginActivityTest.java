/*
 * Drives LoginActivity under Robolectric against a local StoreServer on a free port. Each test
 * first points Constants.UpdateHost at that server, then starts the activity. It runs the main
 * looper until the activity finishes or shows a dialog, and then inspects the screen it started.
 * The tests cover permission answers, host fallback and the cached host answer, catalogue rows, a
 * catalogue that is not JSON, and the update download with its install intent.
 */
package com.velvovia.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvovia.store.activitis.EmpttyActivity;
import com.velvovia.store.activitis.LoginActivity;
import com.velvovia.store.activitis.MainActivity;
import com.velvovia.store.apps.Constants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A relative path, resolved against the working directory, so tests must run from the project
     * root.
     */
    private static final String CATALOGUE = "stubs/server/catalogue.json";

    /**
     * A fresh folder per test holds the update package and any throwaway catalogue.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by serve; every test calls serve first, because stopServer calls server.stop after each
     * test.
     */
    private HttpServer server;
    private String address;

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Port 0 lets the system pick a free port, read back from the server's address. The update
     * package is only named here, so it exists only if the test writes it.
     */
    private File serve(String catalogue, String storeVersion) throws Exception {
        File updatePackage = new File(folder.getRoot(), "update.apk");
        server = StoreServer.start(0, new File(catalogue), storeVersion, updatePackage);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        // This static field is read by the app code, so lookups go to this server; a test may
        // overwrite it afterwards.
        Constants.UpdateHost = new String[]{address + "/host?mac="};
        return updatePackage;
    }

    private Activity start() throws Exception {
        // Because both permissions are granted up front, PermissionManager finds nothing denied
        // and sends no request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Launcher.runUntil(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return login;
    }

    /**
     * Asserts the started screen is the error screen and returns its message text.
     */
    private static String message(Activity login) throws Exception {
        Activity screen = Launcher.startedScreen(login);
        assertTrue(screen instanceof EmpttyActivity);
        return ((TextView) screen.findViewById(R.id.txtmsg)).getText().toString();
    }

    @Test
    public void storagePermissionDeniedStaysAndGrantedGoesOn() throws Exception {
        serve(CATALOGUE, "1.1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Launcher.answerPermissions(login, false);
        // A condition that is never true runs the looper the full ten seconds, so any late start
        // would have time to show.
        Launcher.runUntil(() -> false);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());

        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Launcher.answerPermissions(again, true);
        Launcher.runUntil(again::isFinishing);
        assertTrue(Launcher.startedScreen(again) instanceof MainActivity);
    }

    @Test
    public void hostLookupTriesEachHostInTurnAndLaterUsesTheCache() throws Exception {
        serve(CATALOGUE, "1.1");
        String down = "http://127.0.0.1:1/host?mac="; // no connection; then an "error" body, an answer that doesn't decrypt
        Constants.UpdateHost = new String[]{down, address + "/nothing?mac=", address + "/store?version=1.1&mac="};
        assertEquals("Canot Load Any Data   3", message(start()));

        // A working host after the dead one must be reached, and its answer is cached.
        Constants.UpdateHost = new String[]{down, address + "/host?mac="};
        assertTrue(Launcher.startedScreen(start()) instanceof MainActivity);
        // Only the dead host remains, so reaching MainActivity depends on the host answer cached
        // by the previous start.
        Constants.UpdateHost = new String[]{down};
        assertTrue(Launcher.startedScreen(start()) instanceof MainActivity);
    }

    @Test
    public void catalogueShowsEachAppWithItsState() throws Exception {
        serve(CATALOGUE, "1.1");
        // Installed versions sit below or at the listed ones: by Utils.getVersion, "1.10" gives 1
        // + 10/1000 = 1.01, below Player's 2.0. A null version name gives 0, below News's 1.0.
        for (String[] app : new String[][]{{"com.example.player", "1.10"}, {"com.example.radio", "1.5"}, {"com.example.news", null}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.versionName = app[1];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ListView apps = Launcher.startedScreen(start()).findViewById(R.id.apps);
        // Four rows: the three installed apps plus Clock. Clock's version is empty, so "Clock" + "
        // " + "" + " " gives the double space.
        assertEquals(4, apps.getCount());
        assertEquals("Player 2.0 update available", apps.getItemAtPosition(0));
        assertEquals("Radio 1.5 installed", apps.getItemAtPosition(1));
        assertEquals("News 1.0 update available", apps.getItemAtPosition(2));
        assertEquals("Clock  not installed", apps.getItemAtPosition(3));
    }

    @Test
    public void catalogueThatIsNotJsonEndsOnTheErrorScreen() throws Exception {
        File catalogue = folder.newFile();
        Files.write(catalogue.toPath(), "<html>maintenance</html>".getBytes());
        serve(catalogue.getPath(), "1.1");
        // StoreServer passes text that is not JSON through as is, so the client gets the HTML and
        // must end on the error screen.
        assertEquals(" 0", message(start()));
    }

    @Test
    public void olderClientDownloadsTheUpdateAndAsksToInstallIt() throws Exception {
        // With 1.2 on the server, StoreServer marks the first catalogue app not current for a
        // lower client version and links it to /update.apk.
        File updatePackage = serve(CATALOGUE, "1.2");
        // Arbitrary bytes; the test only checks that they arrive in the cache unchanged.
        Files.write(updatePackage.toPath(), new byte[]{80, 75, 3, 4, 1, 2, 3});
        Activity login = start();
        // The positive button of the update dialog starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        File apk = new File(login.getCacheDir(), "onlineTV.apk");
        assertArrayEquals(Files.readAllBytes(updatePackage.toPath()), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The data is a content URI under the app's provider authority whose path is the APK's
        // absolute path, as getUriForFile builds it here.
        assertEquals("content://com.velvovia.store.provider" + apk.getAbsolutePath(), install.getDataString());
    }

    @Test
    public void updateWithoutThePackageOnTheServerFails() throws Exception {
        // No package file is written, so the server answers 404 for it and the update must end on
        // the error screen.
        serve(CATALOGUE, "1.2");
        Activity login = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.runUntil(login::isFinishing);
        assertEquals("Update failed.", message(login));
    }
}
