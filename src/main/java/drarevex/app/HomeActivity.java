/*
 * Shows an animated title screen, loops background music while it is visible, and opens
 * DrareVexFingerFinder on a touch-down. isSoundEnabled reads the ringer mode and also sets the
 * static vibration flag on DrareVexFingerFinder, so each sound check refreshes whether vibration
 * is used. The hover listener set in onCreate records hovering in hoverDetected, which onPause and
 * onResume clear and showAirViewHint reads to decide on a one-time hint. A touch-down also resets
 * shared game state on DrareVexFingerFinder before starting it.
 */
package drarevex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

public class HomeActivity extends Activity {
    Vibrator vib = null;
    MediaPlayer homeMusic = null;
    MediaPlayer startSound = null;
    /**
     * Set by any hover event on the content view and cleared on pause and resume, so it reflects
     * only hovering seen since the screen last came back.
     */
    boolean hoverDetected = false;
    /**
     * Limits the Air View hint to one toast per activity instance.
     */
    boolean airViewHintShown = false;
    TextView tv1;
    Typeface tf1;

    public void showAirViewHint() {
        PackageManager pm = this.getPackageManager();
        final boolean airViewFeature = pm.hasSystemFeature("com.sec.feature.hovering_ui");
        String deviceName = Build.MODEL;
        // The hint needs all four conditions: the hover feature, a model string containing one of
        // the listed prefixes, no hover since the last resume, and no earlier hint.
        if (airViewFeature && (deviceName.contains("GT-I950") || deviceName.contains("GT-I960")
                || deviceName.contains("GT-N90")) && !hoverDetected && !airViewHintShown) {
            Toast.makeText(getApplicationContext(), "Activate Air View for best results.", Toast.LENGTH_LONG).show();
            airViewHintShown = true;
        }
    }

    public boolean isSoundEnabled() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Silent mode turns off both sound and vibration, vibrate mode keeps vibration but reports
        // no sound, and normal mode enables both; any other value throws.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                DrareVexFingerFinder.vibrationEnabled = false;
                return false;
            case AudioManager.RINGER_MODE_VIBRATE:
                DrareVexFingerFinder.vibrationEnabled = true;
                return false;
            case AudioManager.RINGER_MODE_NORMAL:
                DrareVexFingerFinder.vibrationEnabled = true;
                return true;
            default:
                throw new IllegalStateException("Unexpected value: " + am.getRingerMode());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);

        // One typeface is loaded once and applied to both title views.
        tf1 = Typeface.createFromAsset(
                getAssets(), "fonts/prstartk.ttf");
        tv1 = findViewById(R.id.textView1);
        tv1.setTypeface(tf1);

        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.trans);
        tv1.startAnimation(anim);

        // tv1 is reused, so from here on it refers to textView2 rather than textView1.
        tv1 = findViewById(R.id.textView2);
        tv1.setTypeface(tf1);

        anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fadein);
        tv1.startAnimation(anim);

        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        homeMusic = MediaPlayer.create(getBaseContext(), R.raw.home);
        homeMusic.setLooping(true);

        startSound = MediaPlayer.create(getBaseContext(), R.raw.start);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Because of short-circuit evaluation, isSoundEnabled and its vibration-flag update run
        // only when the music volume is above zero.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
                || !isSoundEnabled()) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Best with sound ON !", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        contentView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent motionEvent) {
                hoverDetected = true;
                // Returning false leaves the hover event to any other handling.
                return false;
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // If user presses vol up/down buttons, then it means we need to resume the home music.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The music restarts only if it is currently stopped, and the key-up is reported
                // as handled either way.
                if (isSoundEnabled() && homeMusic != null && !homeMusic.isPlaying()) {
                    homeMusic.start();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        hoverDetected = false;
        super.onPause();

        if (homeMusic != null && homeMusic.isPlaying()) {
            // Pausing keeps the playback position, but onResume seeks back to zero, so the music
            // restarts from its start.
            homeMusic.pause();
        }
    }

    @Override
    public void onResume() {
        hoverDetected = false;
        super.onResume();

        if (isSoundEnabled() && homeMusic != null) {
            // Each resume plays the loop from the beginning.
            homeMusic.seekTo(0);
            homeMusic.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (homeMusic != null)
            homeMusic.release();
        startSound.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN acts, yet every touch event is reported as consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showAirViewHint();

                if (isSoundEnabled()) {
                    startSound.start();
                }
                // Clears the shared game state and drops the shared background player so the next
                // DrareVexFingerFinder run starts without one.
                DrareVexFingerFinder.ultraCombo = false;
                if (DrareVexFingerFinder.backgroundPlayer != null) {
                    DrareVexFingerFinder.backgroundPlayer.reset();
                    DrareVexFingerFinder.backgroundPlayer = null;
                }
                Intent i = new Intent(this, DrareVexFingerFinder.class);
                startActivity(i);
                // This flag was just refreshed by the isSoundEnabled call above.
                if (DrareVexFingerFinder.vibrationEnabled)
                    vib.vibrate(100);
                break;
        }
        return true;
    }
}
