package com.velvovia.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovia.store.activitis.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

// The start, run only by mvn test -Dtest=Launcher: LoginActivity with the storage permissions granted
// when it asks; prints the screen it lands on and its texts, or its dialog.
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        answerPermissions(login, true);
        runUntil(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Activity screen = startedScreen(login);
        System.out.println(dialog != null ? "Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage()
                : screen.getClass().getSimpleName() + ":" + texts(screen.getWindow().getDecorView()));
    }

    // answers the permission request as the system hands back the user's answer
    static void answerPermissions(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant)
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    // lets the main looper run, 10 seconds at most, until done
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    // the screen the activity opened, started as the host does, or the activity itself
    static Activity startedScreen(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? activity : Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static String texts(View view) {
        String texts = view instanceof TextView ? " [" + ((TextView) view).getText() + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }
}
