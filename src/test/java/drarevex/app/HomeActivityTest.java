/*
 * Robolectric tests of the home screen: the toast asking for sound, the shared title font and its
 * animations, looping home music tied to pause, resume, ringer mode and volume keys, and release
 * of both players on destroy. A touch plays the start sound, vibrates and launches the game after
 * clearing the game's static combo flag and music player. An Air View hint toast appears at most
 * once and only for the given model with the hovering feature on and no hover seen. The touch
 * helper here is also how the game tests start the game.
 */
package drarevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void soundIsOn() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    @Test
    public void homeShowsTitlesPlaysLoopingMusicAndAsksForSound() {
        // Zero music volume at creation is what makes Home show the sound toast.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        assertEquals("Best with sound ON !", ShadowToast.getTextOfLatestToast());

        TextView title = home.findViewById(R.id.textView1);
        TextView hint = home.findViewById(R.id.textView2);
        // Both text views use one custom, non-default typeface object.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        assertSame(title.getTypeface(), hint.getTypeface());
        assertTrue(title.getAnimation() instanceof TranslateAnimation);
        assertTrue(hint.getAnimation() instanceof AlphaAnimation);

        assertEquals(R.raw.home, shadowOf(home.homeMusic).getSourceResId());
        assertTrue(home.homeMusic.isLooping());
        controller.start().resume();
        assertTrue(home.homeMusic.isPlaying());
        // After 500 ms of play, a pause and resume restart the music from position 0 rather than
        // continuing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.pause();
        assertFalse(home.homeMusic.isPlaying());
        controller.resume();
        assertEquals(0, home.homeMusic.getCurrentPosition());
        assertTrue(home.homeMusic.isPlaying());

        controller.pause();
        // Silent mode at resume keeps the music off; a volume-up key in normal mode turns it back
        // on.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        controller.resume();
        assertFalse(home.homeMusic.isPlaying());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(home.homeMusic.isPlaying());

        // Destroying Home releases both its players, leaving them in END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(home.homeMusic).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(home.startSound).getState());
    }

    @Test
    public void touchStartsTheGameAfterReleasingItsMusic() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Seeds the game's static state as if the game had ended mid-combo with its music loaded.
        MediaPlayer gameMusic = MediaPlayer.create(home, R.raw.mk);
        DrareVexFingerFinder.backgroundPlayer = gameMusic;
        DrareVexFingerFinder.ultraCombo = true;

        touch(home);

        assertEquals(R.raw.start, shadowOf(home.startSound).getSourceResId());
        assertTrue(home.startSound.isPlaying());
        // The touch clears the combo flag, drops the static player and leaves that player in IDLE
        // state before launching the game.
        assertFalse(DrareVexFingerFinder.ultraCombo);
        assertNull(DrareVexFingerFinder.backgroundPlayer);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(gameMusic).getState());
        assertEquals(DrareVexFingerFinder.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, shadowOf(home.vib).getMilliseconds());
    }

    @Test
    public void airViewHintOnlyOnHoverSamsungsThatSawNoHoverAndOnlyOnce() {
        String hint = "Activate Air View for best results.";
        // A hover-capable setup: this model with the hovering feature enabled.
        ShadowBuild.setModel("GT-I9505");
        shadowOf(app.getPackageManager()).setSystemFeature("com.sec.feature.hovering_ui", true);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        touch(home);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // A second touch on the same Home adds no toast, so the hint shows once.
        touch(home);
        assertEquals(1, ShadowToast.shownToastCount());

        HomeActivity hovered = Robolectric.setupActivity(HomeActivity.class);
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 100, 100, 0);
        hover.setSource(InputDevice.SOURCE_STYLUS);
        // A hover seen before the touch suppresses the hint on this Home.
        hovered.dispatchGenericMotionEvent(hover);
        touch(hovered);

        // Neither another model nor this model without the feature shows the hint; the single
        // earlier toast is still the only one.
        ShadowBuild.setModel("Nexus 5");
        touch(Robolectric.setupActivity(HomeActivity.class));

        ShadowBuild.setModel("GT-N9005");
        shadowOf(app.getPackageManager()).setSystemFeature("com.sec.feature.hovering_ui", false);
        touch(Robolectric.setupActivity(HomeActivity.class));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    static void touch(Activity activity) {
        // A single down at (100, 100) sent through the activity.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
    }
}
