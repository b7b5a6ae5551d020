package com.rendafen.portakcup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.TurnierServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android's launcher does, with Robolectric as its host: the tournament server
 * replacement runs in this JVM, appData's "json_url" points at it, and each activity that one
 * starts is built in turn. Prints every screen reached with its visible texts.
 * Run by README's start command, not by the tests (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the stub tournaments are read from that folder.
        HttpServer server = TurnierServer.start(0, Paths.get("stubs/server/turniere"));
        Context app = RuntimeEnvironment.getApplication();
        // Must be written before the first screen starts, since every download reads json_url from
        // appData.
        app.getSharedPreferences("appData", Context.MODE_PRIVATE).edit()
                .putString("json_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/json/json.php?id=")
                .commit();
        // The same intent the launcher would send, so the run begins at the app's launcher screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // setup() takes the activity through create, start and resume, as the device would.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Intent next = null;
            // Waits at most 50 rounds of 100 ms looper time plus 50 ms real sleep; the sleep lets
            // AsyncTasks finish on their own threads. With no next screen the loop stops after
            // printing this one.
            for (int i = 0; i < 50 && next == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                next = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            intent = next;
        }
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static void print(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // ViewPager keeps neighbouring pages laid out to the right of the screen; their x is at
        // least the root's width.
        if (!view.isShown() || at[0] >= view.getRootView().getWidth()) {
            return; // hidden, or a page beside the one shown
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
