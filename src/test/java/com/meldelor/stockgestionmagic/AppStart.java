/*
 * start(Intent) loads the target activity class named by the intent, drives it through creation to
 * resume with Robolectric and drains the main looper. The test uses it first for the launcher
 * screen and then for whatever that screen started. print walks the decor view tree depth first
 * and writes visible text, so the console shows the second screen's content.
 */
package com.meldelor.stockgestionmagic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start command (`mvn -q test -Dtest=AppStart`): launches the manifest's MAIN/LAUNCHER activity (Splash),
 * grants storage after its 3 s delay, follows to the next screen and prints what it shows. Keeps the DB.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Advances the simulated clock past the splash delay so its pending permission request and
        // navigation run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Answers the last request as granted, using its own code and permission list, so the
        // splash goes on as it would after the user approved.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Activity next = start(shadowOf(splash).getNextStartedActivity());
        System.out.println("=== " + next.getClass().getSimpleName() + " ===");
        print(next.getWindow().getDecorView());
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; the class is loaded by that name and must be an
        // Activity subclass.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    static void print(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return; // on screen only (not the pager's next slide)
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty EditText prints its hint in brackets instead; empty text in other views is
            // skipped by the length check below.
            CharSequence s = t.getText().length() > 0 || !(t instanceof EditText) ? t.getText() : "[" + t.getHint() + "]";
            if (s.length() > 0) System.out.println(s);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
