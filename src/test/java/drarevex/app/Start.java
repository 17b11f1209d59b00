/*
 * Launches the package's launch intent, builds whichever activity it names, lets two seconds of
 * main-looper time pass for the splash delay, then follows the splash's next intent to Home.
 * Results are printed, not asserted: whether the splash is finishing and the text of Home's two
 * views.
 */
package drarevex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start: runs the app in its host, Robolectric, from the launcher's intent on. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        //The host's part: the media player knows every sound of the app
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        Activity splash = show(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("drarevex.app"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("After 2 s the splash is finishing: " + splash.isFinishing());

        // If the splash started nothing, the intent is null and show fails with a
        // NullPointerException.
        Activity home = show(shadowOf(splash).getNextStartedActivity());
        System.out.println("  textView1: " + ((TextView) home.findViewById(R.id.textView1)).getText());
        System.out.println("  textView2: " + ((TextView) home.findViewById(R.id.textView2)).getText());
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        // Resolving the class by its name lets one helper build any activity an intent names;
        // asSubclass throws a ClassCastException if the class isn't an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Shows " + activity.getLocalClassName());
        return activity;
    }
}
