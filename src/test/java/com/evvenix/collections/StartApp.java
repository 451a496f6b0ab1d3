/*
 * Resolves the launcher activity from the manifest, builds it with setup from that launch intent,
 * and prints its title; print then recurses through the view tree from the content root.
 */
package com.evvenix.collections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: Robolectric is the host. Starts the manifest's launcher activity,
 * makes it visible and prints each view's id with its text or hint.
 * Run: mvn -q test -Dtest=StartApp [-Dcollections.domain=http://127.0.0.1:8080/]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity for this package. The class name from its component is
        // loaded and checked to be an Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the launch intent, so it starts as it would from the home screen.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Views without an id, and the content root itself, are walked but not printed.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            // Ids are shown by their resource entry name rather than their number.
            String line = view.getResources().getResourceEntryName(view.getId()) + " ("
                    + view.getClass().getSimpleName() + ")";
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Empty text falls back to the hint, marked so that it is not mistaken for typed
                // text.
                line += ": " + (text.length() > 0 ? text.getText() : "[hint] " + text.getHint());
            }
            System.out.println(line);
        }
        // Children are visited in child order, depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
