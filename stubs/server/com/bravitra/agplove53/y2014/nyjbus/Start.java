package com.bravitra.agplove53.y2014.nyjbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the host's part, nothing more. Starts the stand-in server (which the proxy settings point the app's
 * URLs at), launches InitActivity under Robolectric, answers the first-run screens as a user would (PermissionNotice's
 * OK, the database dialog's Download), lets the main looper run while the database downloads, InitActivity checks it
 * against the server and MainActivity opens, and prints each screen's visible text and any dialog. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Dialog shownDialog;

    @Test
    public void start() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = new Intent(app, InitActivity.class);
        long end = System.currentTimeMillis() + 300000;
        while (next != null && System.currentTimeMillis() < end) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            next = null;
            if (!(screen instanceof MainActivity)) {
                print(screen);
            }
            if (screen instanceof PermissionNotice) {
                screen.findViewById(R.id.btnOK).performClick();
            }
            while (next == null && System.currentTimeMillis() < end) {
                idle();
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d != shownDialog && d.isShowing()) {
                    shownDialog = d;
                    print(d.getWindow().getDecorView(), "dialog");
                    if (d instanceof AlertDialog && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    }
                }
                next = shadowOf(app).getNextStartedActivity();
                if (screen instanceof MainActivity) {
                    for (long t = System.currentTimeMillis() + 3000; System.currentTimeMillis() < t; ) {
                        idle();
                    }
                    print(screen);
                    return;
                }
            }
        }
        throw new IllegalStateException("MainActivity did not open");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.yield();
    }

    private static void print(Activity a) {
        print(a.getWindow().getDecorView(), a.getClass().getSimpleName());
    }

    private static void print(View root, String name) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        System.out.println("== " + name + " ==" + sb);
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            PagerAdapter tabs = ((ViewPager) v).getAdapter();
            sb.append("\n  tabs:");
            for (int i = 0; i < tabs.getCount(); i++) {
                sb.append(" [").append(tabs.getPageTitle(i)).append(']');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
