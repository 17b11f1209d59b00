/*
 * The splash screen is checked in virtual time: at 1999 ms it has started nothing and isn't
 * finishing, and one more millisecond starts Home and finishes it, pinning the delay at exactly
 * 2000 ms.
 */
package drarevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensHomeAfterTwoSecondsAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        // peek leaves the queue untouched, so the later get still sees the Home intent.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
