/*
 * Starts MainActivity as the launcher does, prints its title and three text lines, taps the l11
 * row and prints the intent that was started. When the start fails, a dialog appears; its OK
 * button is clicked after checking is lifted, so the printed intent is the chooser.
 */
package net.zalvevex.is64bitos;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start, not part of the test suite: launches MainActivity as the launcher does,
 * prints its screen, taps the site row and prints what opens (-Dnobrowser=true: with no browser).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a system property and gives false when it is absent or not
        // "true", so by default started intents are not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(Boolean.getBoolean("nobrowser"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        System.out.println("Title:   " + activity.getSupportActionBar().getTitle());
        System.out.println("Android: " + ((TextView) activity.findViewById(R.id.textViewAndroid)).getText());
        System.out.println("CPU:     " + ((TextView) activity.findViewById(R.id.textViewCpu)).getText());
        System.out.println("Link:    " + ((TextView) activity.findViewById(R.id.tvwww)).getText());
        activity.findViewById(R.id.l11).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is null when the direct start succeeded, and then the started intent is the
        // article itself.
        if (dialog != null) {
            System.out.println("Dialog:  " + shadowOf(dialog).getMessage());
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the system's chooser
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the button's queued handler, which starts the chooser.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("Opened:  " + opened.getAction() + " " + opened.getDataString() + " " + opened.getExtras());
    }
}
