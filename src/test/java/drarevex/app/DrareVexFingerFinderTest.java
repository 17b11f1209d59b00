/*
 * Robolectric tests of the game activity, reached through Home as the app reaches it, fed
 * synthetic touch, hover and key events and checked on sound, vibration and the pixels of the
 * finger view drawn into a bitmap. The helpers build multi-pointer events 25 px apart, advance the
 * main looper in virtual time, and sample or count exact pixel colours. The game's background
 * player and ultra combo flag are static and so shared across tests; setup clears the player
 * before each test. The tests also rely on the music volume setup sets and on the ringer mode,
 * which several tests change mid-test.
 */
package drarevex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Native graphics mode makes view.draw rasterise real pixels, which every pixel and count check
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrareVexFingerFinderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * The counter uses these platform holo colours: orange for 7 and 8 fingers, red for 9 and
     * more.
     */
    private final int orange = app.getColor(android.R.color.holo_orange_dark);
    private final int red = app.getColor(android.R.color.holo_red_dark);

    @Before
    public void soundIsOn() {
        // Gives every media source a default MediaInfo so the shadow MediaPlayer can load the
        // app's sounds; a non-zero music volume follows, so sound counts as on unless a test
        // changes the ringer mode.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The static player would otherwise carry one test's music into the next.
        DrareVexFingerFinder.backgroundPlayer = null;
    }

    /** Home, touched, starts the game as the app does. */
    private ActivityController<DrareVexFingerFinder> startGame() {
        return startGame(Robolectric.setupActivity(HomeActivity.class));
    }

    /**
     * The game is built from the exact intent Home started, so it is launched along the real path.
     */
    private ActivityController<DrareVexFingerFinder> startGame(HomeActivity home) {
        HomeActivityTest.touch(home);
        return Robolectric.buildActivity(DrareVexFingerFinder.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    @Test
    public void gameDrawsAFingerAtEachTouchAndBlinksTheHintWhileIdle() {
        DrareVexFingerFinder game = startGame().get();
        View view = game.fingerView;
        Drawable background = view.getBackground();
        // A background taller than wide confirms the portrait drawable is used by default.
        assertTrue(background.getIntrinsicHeight() > background.getIntrinsicWidth());

        // The idle hint blinks: green pixels appear within 300 ms and are all gone 300 ms later.
        idle(300);
        assertTrue(count(view, Color.GREEN) > 0);
        idle(300);
        assertEquals(0, count(view, Color.GREEN));

        // One touch at (40, 350) plays the click, vibrates 30 ms and paints green at (40, 300), 50
        // px above the touch point.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1));
        assertTrue(game.fingerView.clicSound.isPlaying());
        assertEquals(30, shadowOf(game.fingerView.vibrator).getMilliseconds());
        assertEquals(Color.GREEN, pixel(view, 40, 300));
        //At the right edge the finger turns inwards
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 316, 350, 0));
        // At x = 316 the point 50 px above is no longer green, since the finger is drawn turned
        // inwards.
        assertTrue(pixel(view, 316, 300) != Color.GREEN);
        // Lifting the last finger brings the blinking hint back within a second.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 1));
        idle(1000);
        assertTrue(count(view, Color.GREEN) > 0);
    }

    @Test
    public void counterColourFollowsTheFingerCount() {
        View view = startGame().get().fingerView;
        // Indexed by count - 1: 1 to 3 fingers give green, 4 to 6 yellow, 7 and 8 orange, 9 red;
        // pixel (10, 10) samples the counter.
        int[] colours = {Color.GREEN, Color.GREEN, Color.GREEN, Color.YELLOW, Color.YELLOW, Color.YELLOW, orange, orange, red};
        for (int count = 1; count <= colours.length; count++) {
            // The first finger is ACTION_DOWN; each later one is a pointer-down for the newest
            // index, carrying all fingers down so far.
            view.dispatchTouchEvent(fingers(count == 1 ? MotionEvent.ACTION_DOWN : pointerDown(count), count));
            assertEquals("x" + count, colours[count - 1], pixel(view, 10, 10));
        }
    }

    @Test
    public void tenFingersMakeTheUltraCombo() {
        DrareVexFingerFinder game = startGame().get();
        View view = game.fingerView;
        ShadowVibrator vibrator = shadowOf(game.fingerView.vibrator);
        // The vibration pattern expected only once the tenth finger lands.
        long[] combo = {0, 80, 50, 80, 50, 20, 50, 80, 20, 150};
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1));
        for (int count = 2; count <= 9; count++) {
            view.dispatchTouchEvent(fingers(pointerDown(count), count));
        }
        // Nine fingers are not enough: no combo flag, the normal background track, no combo sound
        // and no combo vibration.
        assertFalse(DrareVexFingerFinder.ultraCombo);
        assertEquals(R.raw.background, shadowOf(DrareVexFingerFinder.backgroundPlayer).getSourceResId());
        assertFalse(game.fingerView.ultraComboSound.isPlaying());
        assertFalse(Arrays.equals(combo, vibrator.getPattern()));

        // The tenth finger switches the static background player to the mk track and starts it,
        // plays the combo sound and vibrates the pattern.
        view.dispatchTouchEvent(fingers(pointerDown(10), 10));
        assertTrue(DrareVexFingerFinder.ultraCombo);
        assertEquals(R.raw.mk, shadowOf(DrareVexFingerFinder.backgroundPlayer).getSourceResId());
        assertTrue(DrareVexFingerFinder.backgroundPlayer.isPlaying());
        assertTrue(game.fingerView.ultraComboSound.isPlaying());
        assertArrayEquals(combo, vibrator.getPattern());

        // While in combo, a redraw shows the counter in holo red and the fingers in pure Color.RED
        // instead of green.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 10));
        assertEquals(red, pixel(view, 10, 10));
        assertEquals(Color.RED, pixel(view, 40, 300));
    }

    @Test
    public void hoverDrawsTheFingerAndItsExitBringsTheHintBack() {
        DrareVexFingerFinder game = startGame().get();
        View view = game.fingerView;
        // A stylus hover draws the finger like a touch but vibrates only 10 ms against the 30 ms
        // of a touch.
        view.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_MOVE));
        assertEquals(10, shadowOf(game.fingerView.vibrator).getMilliseconds());
        assertEquals(Color.GREEN, pixel(view, 40, 300));

        view.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_EXIT));
        // The hint returns exactly 1000 ms after hover exit: nothing green at 999 ms, green at
        // 1000 ms.
        idle(999);
        assertEquals(0, count(view, Color.GREEN));
        idle(1);
        assertTrue(count(view, Color.GREEN) > 0);
    }

    @Test
    public void gameMusicFollowsRotationPauseResumeAndVolumeKeys() {
        ActivityController<DrareVexFingerFinder> controller = startGame();
        assertTrue(DrareVexFingerFinder.backgroundPlayer.isPlaying());
        //From here on the game starts no music by itself
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        DrareVexFingerFinder.FingerView portrait = controller.get().fingerView;
        // Adding the land qualifier and passing a configuration change recreates the activity;
        // idle(0) then runs its posted work.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration())).visible();
        idle(0);
        // The static player keeps playing through the recreation although vibrate mode would stop
        // a new start.
        assertTrue(DrareVexFingerFinder.backgroundPlayer.isPlaying());
        //The old view's sounds are released and its hint no longer blinks
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(portrait.clicSound).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(portrait.ultraComboSound).getState());
        idle(300);
        // Nothing green on the old view 300 ms later shows its blinking stopped.
        assertEquals(0, count(portrait, Color.GREEN));
        Drawable background = controller.get().fingerView.getBackground();
        // The landscape drawable is wider than tall.
        assertTrue(background.getIntrinsicWidth() > background.getIntrinsicHeight());

        // Pausing stops the music, and resuming in vibrate mode does not restart it.
        controller.pause();
        assertFalse(DrareVexFingerFinder.backgroundPlayer.isPlaying());
        controller.resume();
        assertFalse(DrareVexFingerFinder.backgroundPlayer.isPlaying());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // With the ringer back to normal, a volume key released in the game restarts the music.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(DrareVexFingerFinder.backgroundPlayer.isPlaying());
        // In normal mode a pause and resume now restarts it too.
        controller.pause().resume();
        assertTrue(DrareVexFingerFinder.backgroundPlayer.isPlaying());
    }

    @Test
    public void ringerModeSetsSoundAndVibrationInBothActivities() {
        // Each ringer mode is checked on a fresh Home and a game launched from it.
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        for (int mode : modes) {
            audio.setRingerMode(mode);
            // Resets the vibrator and toast shadows so the previous mode's counts don't leak into
            // this one.
            ShadowVibrator.reset();
            ShadowToast.reset();
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            // The sound toast is shown exactly once when the ringer isn't normal, and not
            // otherwise.
            assertEquals(mode != AudioManager.RINGER_MODE_NORMAL, ShadowToast.shownToastCount() == 1);
            DrareVexFingerFinder game = startGame(home).get();
            assertEquals(mode == AudioManager.RINGER_MODE_NORMAL, home.startSound.isPlaying());
            // Home vibrates 100 ms and the game 30 ms in vibrate and normal modes; silent mode
            // gives 0 for both.
            assertEquals(mode == AudioManager.RINGER_MODE_SILENT ? 0 : 100, shadowOf(home.vib).getMilliseconds());

            game.fingerView.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1));
            assertEquals(mode == AudioManager.RINGER_MODE_NORMAL, game.fingerView.clicSound.isPlaying());
            assertEquals(mode == AudioManager.RINGER_MODE_NORMAL, DrareVexFingerFinder.backgroundPlayer.isPlaying());
            assertEquals(mode == AudioManager.RINGER_MODE_SILENT ? 0 : 30, shadowOf(game.fingerView.vibrator).getMilliseconds());
        }
    }

    private static int pointerDown(int count) {
        // For count 3 this is ACTION_POINTER_DOWN (5) with pointer index 2 shifted by 8, that is 5
        // | 0x200 = 0x205.
        return MotionEvent.ACTION_POINTER_DOWN | (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    /** Fingers 25 px apart from (40, 350) on. */
    private static MotionEvent fingers(int action, int count) {
        // Pointer p gets id p and position (40 + 25p, 350), so ten fingers end at x = 265.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int p = 0; p < count; p++) {
            properties[p] = new MotionEvent.PointerProperties();
            properties[p].id = p;
            properties[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = 40 + 25 * p;
            coords[p].y = 350;
        }
        // Meta and button state 0, precision 1 on both axes, device 0, no edge flags, touchscreen
        // source, no flags.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static MotionEvent hover(int action) {
        // One pointer at (40, 350), the same point the first finger uses, marked as stylus so it
        // arrives as a hover.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 40, 350, 0);
        event.setSource(InputDevice.SOURCE_STYLUS);
        return event;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's virtual clock, running everything that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Bitmap screen(View view) {
        // Each call draws the view anew, so pixels reflect its current state; the view must
        // already have a size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int pixel(View view, int x, int y) {
        return screen(view).getPixel(x, y);
    }

    /**
     * Only exact colour matches count, so blended edge pixels are left out.
     */
    private static int count(View view, int colour) {
        Bitmap bitmap = screen(view);
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) count++;
            }
        }
        return count;
    }
}
