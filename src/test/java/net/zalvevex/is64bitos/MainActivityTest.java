/*
 * Robolectric tests that start MainActivity through the package's launch intent, then check its
 * screen or the article link opened from the row with id l11. Each test goes through launch(),
 * which also asserts that the launcher intent resolves to MainActivity. ShadowVMRuntime.setIs64Bit
 * must run before launch() so the activity reads the chosen bitness while it is being set up. The
 * no-browser test turns on activity checking so the first start fails and a dialog appears, then
 * turns it off so the chooser from the dialog's button can start.
 */
package net.zalvevex.is64bitos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVMRuntime;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() drives the activity through create, start, resume and visible, so views and the
     * action bar are ready when this returns.
     */
    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertOpensArticle(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected link is the site URL plus the article path and an app query parameter
        // naming this package.
        assertEquals(MainActivity.getSiteUrl() + "/posts/android-os-32-bit-or-64-bit/?app=net.zalvevex.is64bitos",
                intent.getDataString());
        // Only this bit is tested, so other flags on the intent do not fail the check.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void startOn64BitShowsBothLinesSiteAndActionBar() {
        ShadowVMRuntime.setIs64Bit(true);
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.is64), text(activity, R.id.textViewAndroid));
        assertEquals(activity.getString(R.string.is64), text(activity, R.id.textViewCpu));
        assertEquals(MainActivity.getWwwSiteUrl(), text(activity, R.id.tvwww));
        ActionBar bar = activity.getSupportActionBar();
        // The title is expected with two leading spaces before the app name.
        assertEquals("  " + activity.getString(R.string.app_name), bar.getTitle().toString());
        int homeAndUp = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP;
        // Masking with the two flags ignores any other display options the activity sets.
        assertEquals(homeAndUp, bar.getDisplayOptions() & homeAndUp);
        assertEquals(activity.getColor(R.color.colorPrimaryDark), activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void startOn32BitProcessWithoutLibcShowsAndroid32Bit() {
        ShadowVMRuntime.setIs64Bit(false);
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.is32), text(activity, R.id.textViewAndroid));
        // The CPU line then comes from /proc/cpuinfo, which differs between Arm and x86.
        String cpu = text(activity, R.id.textViewCpu);
        // Either string passes, since which one appears depends on the host running the test.
        assertTrue(cpu.equals(activity.getString(R.string.is64)) || cpu.equals(activity.getString(R.string.is32)));
    }

    @Test
    public void tappingRowOpensArticle() {
        MainActivity activity = launch();
        activity.findViewById(R.id.l11).performClick();
        assertOpensArticle(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutBrowserDialogButtonOpensChooser() {
        // With checking on, startActivity throws when nothing resolves the intent, as on a device
        // with no browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = launch();
        activity.findViewById(R.id.l11).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No application can handle this request. Please install a web browser.",
                shadowOf(dialog).getMessage().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.ok), ok.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the system's chooser resolves
        ok.performClick();
        // The dialog button's handler runs through the main looper, so the looper is idled before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Browse with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the same article intent that a direct tap starts.
        assertOpensArticle(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }
}
