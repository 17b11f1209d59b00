/*
 * Shows a full-screen view that, for every finger on the screen, draws an arrow-shaped marker with
 * a text label above the touch point, plays a click and vibrates for each new finger, and shows a
 * coloured finger counter in the top-left corner. All drawing goes to an offscreen bitmap created
 * in onSizeChanged: the touch and hover handlers clear and redraw it, and onDraw copies it to the
 * screen. When no finger is down, a Handler alternates two messages that draw and erase a blinking
 * hint in the centre. Ten or more simultaneous pointers switch on a combo mode that changes fonts,
 * colours and background music and plays an animated movie. Static flags derived from the ringer
 * mode decide whether sound and vibration are used.
 */
package drarevex.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hosts one FingerView as its content and starts, pauses and releases the media players as the
 * activity moves through its lifecycle.
 */
public class DrareVexFingerFinder extends Activity {

    FingerView fingerView;
    /**
     * Turned on by onTouchEvent when ten or more pointers are down. This class only ever sets it
     * to true, and because it is static it survives activity recreation.
     */
    public static boolean ultraCombo;
    /**
     * Both flags start true and are overwritten by updateSoundSettings. soundEnabled gates each
     * start of a media player here, and vibrationEnabled gates each vibration.
     */
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    /**
     * Static, so the same player and its playback position outlive activity recreation on
     * rotation. FingerView only creates one while this is null, and onTouchEvent replaces it with
     * the combo track.
     */
    public static MediaPlayer backgroundPlayer;
    /**
     * Refreshed in onCreate and onSizeChanged; the text-sizing code uses it to choose which view
     * dimension to scale from.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Maps the ringer mode to the two flags: silent turns both off, vibrate keeps only vibration,
     * normal turns both on, and any other value throws. It runs again on creation, resume, volume
     * key release, every size change and every handler message, so switching the ringer takes
     * effect without a restart.
     */
    public void updateSoundSettings() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                soundEnabled = vibrationEnabled = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                soundEnabled = false;
                vibrationEnabled = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                soundEnabled = vibrationEnabled = true;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + audioManager.getRingerMode());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is built before setContentView, and the orientation and sound flags are read
        // right after, so they are set before any size change or touch arrives.
        fingerView = new FingerView(this);
        setContentView(fingerView);
        orientation = getResources().getConfiguration().orientation;
        updateSoundSettings();

    }

    /**
     * Volume keys are reported as handled once released. Re-reading the ringer mode here means
     * that leaving silent mode resumes the paused background track straight away.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                updateSoundSettings();
                if (soundEnabled) {
                    if (backgroundPlayer != null && !backgroundPlayer.isPlaying())
                        backgroundPlayer.start();
                }
                return true;
            }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // isChangingConfigurations is true while the activity is being recreated for rotation, so
        // the static player keeps playing into the new instance instead of pausing.
        if (!isChangingConfigurations() && backgroundPlayer != null && backgroundPlayer.isPlaying()) //Don't stop on orientation change
            backgroundPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateSoundSettings();
        // start without a seek continues from where pause left off. When sound is disabled, the
        // track stays paused until a resume or a volume key finds sound enabled.
        if (soundEnabled && backgroundPlayer != null) {
            //Restart playing on resume, but don't seek.
            backgroundPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping pending messages ends the hint loop, which would otherwise keep rescheduling
        // itself and drawing on a view that is gone. The click player is checked for null because
        // MediaPlayer.create returns null when it cannot create the player.
        fingerView.animationHandler.removeCallbacksAndMessages(null);
        if (fingerView.clicSound != null)
            fingerView.clicSound.release();
        fingerView.ultraComboSound.release();
    }

    /**
     * Draws every touch into its own bitmap through the canvas field and hands that bitmap to the
     * screen in onDraw.
     */
    public class FingerView extends View {

        /**
         * Both stay null until the first onSizeChanged, which creates the bitmap and a canvas that
         * draws into it. This canvas is separate from the one passed to onDraw.
         */
        private Bitmap bitmap;
        private Canvas canvas;
        private final Paint textPaint;
        private final Paint counterPaint;
        private Movie movie;
        /**
         * True while a finger is down or moving; onDraw plays the movie only when this is false.
         */
        private boolean touching;
        Vibrator vibrator;

        MediaPlayer clicSound;
        MediaPlayer ultraComboSound;


        /**
         * Every drawSwipeText call recomputes textSize. textWidth is shared: drawSwipeText sets it
         * to the label width, then onTouchEvent overwrites it with the counter width, so each
         * drawSwipeText call measures it again first.
         */
        float textSize = 25;
        float textWidth;
        /**
         * Field initializers run before the constructor body, so both fonts are already loaded
         * from the assets when the constructor assigns arcadeFont to the paints.
         */
        Typeface arcadeFont = Typeface.createFromAsset(getAssets(), "fonts/prstartk.ttf");
        Typeface mortalFont = Typeface.createFromAsset(getAssets(), "fonts/Mortal Kombat 4.ttf");
        int viewHeight = 0;
        int viewWidth = 0;
        String touchHint = getString(R.string.touch2);
        /**
         * Flips between 0 and 1 on each touch event with ten or more pointers in combo mode, which
         * makes the counter alternate between red and yellow.
         */
        int comboToggle = 0;
        /**
         * Zero until the first movie frame is drawn; after that it is the uptime base for the
         * movie's playback position.
         */
        private long startTime;

        /**
         * Builds two paths around one touch point: a closed arrow with its tip above the finger,
         * and a straight line further up for the label. It rotates both about the touch point so
         * the label turns away from the screen sides and top, then paints them into the offscreen
         * canvas. It is only called from the touch and hover handlers and relies on the canvas
         * that onSizeChanged creates.
         */
        private void drawSwipeText(float x, float y) {

            float rotation = 0;
            Path textFinger = new Path();
            Path textPath = new Path();
            Matrix matrix = new Matrix();

            // In landscape the two fields are swapped first, so the sizes below scale from the
            // view's width rather than its height. They are set back to the real width and height
            // further down, before the edge tests.
            if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
                viewHeight = getWidth();
                viewWidth = getHeight();
            }

            //Get the text bounding
            textSize = (float) (viewHeight * 0.024);
            // The label size is 2.4% of viewHeight, so 2000 px gives 48 px text. The measured
            // label width then sets both the length of the text line and the width of the edge
            // bands used for rotation.
            textPaint.setTextSize(textSize);
            textWidth = textPaint.measureText(getString(R.string.text));


            //Our finger dimensions:
            float fingerWidth = (float) (viewWidth * 0.075);
            // The finger is 7.5% of viewWidth wide. The head's back edge sits 10% of viewHeight
            // above the touch, and the shaft ends 18% above it.
            float fingerHeight = (float) (viewHeight * 0.1);
            float fingerStickHeight = (float) (viewHeight * 0.18);


            //Here we draw our finger
            textFinger.moveTo(x, y - (float) (viewHeight * 0.075));
            // With viewHeight 2000, the tip sits 150 px above the touch, the head reaches full
            // width at 200 px, the shaft runs up to 360 px, and the label line lies at 380 px,
            // spanning textWidth on each side of x.
            textPath.moveTo(x - textWidth, y - (fingerStickHeight + (float) (viewHeight * 0.01)));
            textPath.lineTo(x + textWidth, y - (fingerStickHeight + (float) (viewHeight * 0.01)));
            textFinger.lineTo(x - fingerWidth / 2, y - fingerHeight);
            textFinger.lineTo(x - fingerWidth / 4, y - fingerHeight);
            textFinger.lineTo(x - fingerWidth / 4, y - fingerStickHeight);
            textFinger.lineTo(x + fingerWidth / 4, y - fingerStickHeight);
            textFinger.lineTo(x + fingerWidth / 4, y - fingerHeight);
            textFinger.lineTo(x + fingerWidth / 2, y - fingerHeight);
            textFinger.close();

            //We handle the orientation here
            viewWidth = getWidth();
            viewHeight = getHeight();

            //We rotate the fuck out of our finger and text
            if (x > viewWidth - textWidth / 2) {

                // Inside the right band (the last textWidth/2 pixels), the tilt grows linearly
                // from 0 to -35 degrees at the edge. With viewWidth 1000 and textWidth 200 the
                // band starts at 900, so x = 950 gives -35 * 50 / 100 = -17.5.
                rotation = -35 * (x - (viewWidth - textWidth / 2)) / (viewWidth - (viewWidth - textWidth / 2)); //Calculate how much we must rotate, depending on the distance to the edge of the screen.

                // In the top 40%, the tilt blends toward -130 degrees by the fraction f = (0.4 *
                // viewHeight - y) / (0.4 * viewHeight). At y = 0, f is 1 and the result is exactly
                // -130; at the 40% line, f is 0 and the edge tilt stays.
                if (y < viewHeight * 0.4) {
                    rotation -= (rotation + 130) * (((float) (viewHeight * 0.4) - y) / (float) (viewHeight * 0.4));
                }

            } else if (x < textWidth / 2) {

                // The left band mirrors this: the tilt rises from 0 at textWidth/2 to +35 degrees
                // at x = 0, and blends toward +130 near the top.
                rotation = 35 * (textWidth / 2 - x) / (textWidth / 2);
                if (y < viewHeight * 0.4) {
                    rotation += (130 - rotation) * (((float) (viewHeight * 0.4) - y) / (float) (viewHeight * 0.4));
                }

            } else {
                // Between the bands, only the top 40% tilts. Left of viewWidth - textWidth the
                // tilt is f * 130 degrees, so y at 20% of the height gives f = 0.5 and 65 degrees.
                // Right of it, the tilt ramps toward -35 over one textWidth and then blends toward
                // -130 as in the right band. Below the 40% line the rotation stays 0.
                if (y < viewHeight * 0.4 && x < viewWidth - textWidth / 2 - textWidth / 2) {

                    rotation += (130.0f * (((float) (viewHeight * 0.4) - y) / (float) (viewHeight * 0.4))); //Calculate how much we must rotate, depending on the distance to the edge of the screen.

                } else if (y < viewHeight * 0.4 && x > viewWidth - textWidth / 2 - textWidth / 2) {

                    rotation += -35 * (x - (viewWidth - (textWidth / 2 + textWidth / 2))) / (viewWidth - (viewWidth - (textWidth / 2 + textWidth / 2))); //Calculate how much we must rotate, depending on the distance to the edge of the screen.

                    if (y < viewHeight * 0.4) {
                        rotation -= (rotation + 130) * (((float) (viewHeight * 0.4) - y) / (float) (viewHeight * 0.4));
                    }

                }
            }

            //Apply rotation to path.
            if(rotation!=0)
            {
                // postRotate with positive degrees turns clockwise on the y-down screen. Pivoting
                // on (x, y) keeps the touch point fixed while both paths turn together.
                matrix.postRotate(rotation, x, y);
                textFinger.transform(matrix);
                textPath.transform(matrix);
            }

            //Some font and colors
            if (null != bitmap) {
                // The touch handlers reset the typeface to null before calling here, so normal
                // mode draws green in the default font, while combo mode switches to red and the
                // combo font.
                if (ultraCombo) {
                    textPaint.setColor(Color.argb(255, 255, 0, 0));
                    textPaint.setTypeface(mortalFont);
                } else {
                    textPaint.setColor(Color.argb(255, 0, 255, 0));
                }
                canvas.drawPath(textFinger, textPaint);
                canvas.drawTextOnPath(getString(R.string.text), textPath, 0, 0, textPaint);

            } else {
                textPaint.setColor(Color.argb(255, 255, 255, 0));
                canvas.drawText(getString(R.string.text), 100, 200, textPaint);
            }
        }

        /**
         * Erases the whole bitmap to transparent and invalidates, so onDraw shows the empty
         * bitmap. Before onSizeChanged has made a canvas, it does nothing.
         */
        public void clearBitmap() {
            if (null != canvas) {
                if (null != bitmap)
                    bitmap.eraseColor(Color.TRANSPARENT);
                invalidate();
            }
        }

        /**
         * Runs the idle hint as a two-message loop on the thread that creates the view, here the
         * UI thread. Message 0 draws the hint and queues message 1 after 300 ms, or after 150 ms
         * in combo mode. Message 1 erases it and queues message 0 after 300 ms, so normally the
         * hint is on for 300 ms and off for 300 ms. The touch and hover handlers remove both
         * messages to stop the loop and post a fresh 0 after 1000 ms to restart it.
         */
        private Handler animationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //Check sound settings
                updateSoundSettings();

                if (msg.what == 0) {

                    Message msg1 = new Message();
                    msg1.what = 1;

                    if (ultraCombo) {
                        // Combo mode sizes the hint at a tenth of viewHeight, or of viewWidth in
                        // landscape, so a 2000 px tall portrait view gives 200 px text. Normal
                        // mode uses a fifteenth.
                        textPaint.setTextSize(viewHeight / 10f);
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            textPaint.setTextSize(viewWidth / 10f);
                        }
                        textPaint.setColor(Color.argb(255, 255, 0, 0));
                        textPaint.setTypeface(mortalFont);
                        animationHandler.sendMessageDelayed(msg1, 150);
                    } else {
                        textPaint.setTextSize(viewHeight / 15f);
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            textPaint.setTextSize(viewWidth / 15f);
                        }
                        textPaint.setTypeface(arcadeFont);
                        animationHandler.sendMessageDelayed(msg1, 300);
                        textPaint.setColor(Color.argb(255, 0, 255, 0));
                    }

                    // textPaint is centre-aligned, so this centres the hint horizontally, with its
                    // baseline at half the view height.
                    canvas.drawText(touchHint, viewWidth / 2f, viewHeight / 2f, textPaint);
                }

                if (msg.what == 1) {

                    Message msg1 = new Message();
                    msg1.what = 0;
                    animationHandler.sendMessageDelayed(msg1, 300);

                    // Resetting the hint string and clearing the bitmap is the off half of the
                    // blink. Clearing also wipes any finger drawings still on the bitmap.
                    touchHint = getString(R.string.touch2);
                    clearBitmap();

                }

                invalidate();
                super.handleMessage(msg);

            }
        };

        /**
         * Sets up the two paints, loads the click and combo players and the vibrator, creates the
         * looping background player only while none exists, and decodes the movie from a raw
         * resource.
         */
        public FingerView(Context context) {
            super(context);

            textPaint = new Paint();
            textPaint.setTypeface(arcadeFont);
            textPaint.setAntiAlias(true);
            // textPaint starts with zero alpha and centred alignment; drawSwipeText and the hint
            // handler set an opaque colour before drawing text.
            textPaint.setARGB(0, 0, 255, 255);
            textPaint.setTextAlign(Paint.Align.CENTER);

            counterPaint = new Paint();
            counterPaint.setTypeface(arcadeFont);
            counterPaint.setAntiAlias(true);
            // Converts 14 density-independent pixels to pixels, giving 42 px at density 3.
            counterPaint.setTextSize(14 * getResources().getDisplayMetrics().density);

            clicSound = MediaPlayer.create(getBaseContext(), R.raw.clic);
            ultraComboSound = MediaPlayer.create(getBaseContext(), R.raw.uc);

            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // Only created while no static player exists, so recreations reuse the one already
            // playing. seekTo moves only the first pass 3.1 seconds in; looping then restarts the
            // track from its start.
            if (backgroundPlayer == null) {
                backgroundPlayer = MediaPlayer.create(getBaseContext(), R.raw.background);
                backgroundPlayer.setLooping(true);
                //fast forward to the optimum position
                backgroundPlayer.seekTo(3100);
            }

            //Little Leon easter egg
            movie = Movie.decodeStream(context.getResources().openRawResource(R.raw.leon));
        }

        /**
         * In combo mode with no finger down, draws the movie's current frame into the offscreen
         * bitmap and invalidates again, so frames keep coming while that holds. It then copies the
         * bitmap to the screen.
         */
        @Override
        protected void onDraw(Canvas canvas) {

            //Little Leon easter egg, drawn into the finger bitmap
            long now = SystemClock.uptimeMillis();
            if (ultraCombo && !touching) {

                if (startTime == 0) {   // first time
                    startTime = now;
                }
                if (movie != null) {
                    int duration = movie.duration();
                    if (duration == 0) {
                        duration = 1000;
                    }
                    // The playback position is the elapsed time since the first frame modulo the
                    // duration: 2500 ms elapsed in a 1000 ms movie shows the frame at 500 ms. A
                    // reported duration of 0 is treated as 1000 ms, so the modulo never divides by
                    // zero.
                    int time = (int) ((now - startTime) % duration);
                    movie.setTime(time);

                    this.canvas.save();
                    // scaleX makes the movie one fifth of the display width: a 1080 px display and
                    // a 216 px movie give 1.0. scaleY is scaleX times the movie's height-to-width
                    // ratio. When the display is wider than it is tall, scaleX is taken from one
                    // fifth of the display height over the movie height instead.
                    float scaleX = getResources().getDisplayMetrics().widthPixels/5f/movie.width();
                    float scaleY = scaleX*((float)movie.height()/(float)movie.width());
                    if(getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels )
                    {
                        scaleX = getResources().getDisplayMetrics().heightPixels/5f/movie.height();
                        scaleY = scaleX*((float)movie.height()/(float)movie.width());
                    }
                    this.canvas.scale(scaleX, scaleY);
                    // After canvas.scale, positions are in scaled units, so the target centre
                    // (half the display width, a seventh of its height) is divided by the scale
                    // and half the movie size is subtracted, which centres the frame there. save
                    // and restore keep the scale from affecting later drawing on the shared
                    // canvas.
                    movie.draw(this.canvas, ((getResources().getDisplayMetrics().widthPixels/2f) / scaleX)-movie.width()/2f, ((getResources().getDisplayMetrics().heightPixels/7f) / scaleY)-movie.height()/2f);
                    invalidate();
                    this.canvas.restore();
                }
            }

            // drawBitmap applies the paint's alpha, so the copy made with textPaint stays
            // invisible until an opaque colour has been set on it. The counterPaint copy uses the
            // alpha of that paint's own colour.
            if (textPaint != null)
                canvas.drawBitmap(bitmap, 0, 0, textPaint);
            if (counterPaint != null)
                canvas.drawBitmap(bitmap, 0, 0, counterPaint);
        }

        /**
         * Mirrors touch for a hovering stylus or mouse, and every event clears the bitmap and
         * resets the typeface. A move stops the hint loop, gives a 10 ms buzz when vibration is
         * on, and draws one marker at the pointer. Enter is consumed without drawing. Exit
         * restarts the hint loop after one second and reports the event as unhandled.
         */
        @Override
        public boolean onHoverEvent(MotionEvent event) {

            clearBitmap();
            textPaint.setTypeface(null);
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_HOVER_MOVE: {
                    animationHandler.removeMessages(0);
                    animationHandler.removeMessages(1);
                    if (vibrationEnabled) {
                        vibrator.vibrate(10);
                    }
                    drawSwipeText(event.getX(), event.getY());
                    return true;
                }

                case MotionEvent.ACTION_HOVER_ENTER: {
                    return true;
                }

                case MotionEvent.ACTION_HOVER_EXIT: {
                    animationHandler.removeMessages(0);
                    animationHandler.removeMessages(1);
                    Message msg = new Message();
                    msg.what = 0;
                    animationHandler.sendMessageDelayed(msg, 1000);
                    break;
                }

            }
            return false;
        }

        /**
         * The bitmap only ever grows. If the old bitmap already covers the new size, the method
         * returns before changing anything, including the background and the hint loop. Otherwise
         * the new bitmap takes the larger of old and new in each dimension and the old content is
         * copied to its top-left, so 1080x1920 followed by 1920x1080 yields a 1920x1920 bitmap.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {

            int oldBitmapWidth = (bitmap != null) ? bitmap.getWidth() : 0;
            int oldBitmapHeight = (bitmap != null) ? bitmap.getHeight() : 0;

            if (oldBitmapWidth >= w && oldBitmapHeight >= h) {
                return;
            }

            int bitmapWidth = Math.max(w, oldBitmapWidth);
            int bitmapHeight = Math.max(h, oldBitmapHeight);

            //Orientation handling
            viewWidth = getWidth();
            viewHeight = getHeight();
            orientation = getResources().getConfiguration().orientation;
            Drawable background;
            // Picks the landscape or portrait background from the current configuration.
            // fingerView is the activity's field, which onCreate points at this view.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                background = getResources().getDrawable(R.drawable.uuff_h);
            } else {
                background = getResources().getDrawable(R.drawable.uuff);
            }
            fingerView.setBackground(background);

            // ARGB_8888 gives each pixel an alpha channel, which lets clearBitmap erase to
            // transparent so the background shows through.
            Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            if (bitmap != null) {
                newCanvas.drawBitmap(bitmap, 0, 0, null);
            }
            bitmap = newBitmap;
            canvas = newCanvas;

            // Re-reads the ringer mode and posts the hint loop's first message 300 ms later.
            updateSoundSettings();
            Message msg = new Message();
            msg.what = 0;
            animationHandler.sendMessageDelayed(msg, 300);
        }

        /**
         * Each event clears the bitmap and redraws a marker for every pointer still down, so only
         * live fingers are shown. A release or cancel restarts the hint loop instead.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            clearBitmap();
            textPaint.setTypeface(null);
            int action = event.getAction();
            // getAction packs the pointer index into bits 8 to 15, so a secondary finger going
            // down arrives as ACTION_POINTER_DOWN plus 256 times its index. Index 1 gives 261, and
            // 261 - 5 = 256 passes the modulo test. Up, pointer-up and cancel values fail it,
            // which makes touching false.
            touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || (action-MotionEvent.ACTION_POINTER_DOWN) % 256 == 0;

            if (touching) {

                animationHandler.removeMessages(0);
                animationHandler.removeMessages(1);
                // The click and vibration fire only for a new finger, not for moves. A click still
                // playing is rewound to 0; because it is then still playing, the start call is
                // skipped, so each new finger restarts the click from the beginning.
                if (action == MotionEvent.ACTION_DOWN || (action-MotionEvent.ACTION_POINTER_DOWN) % 256 == 0) {
                    if (null != clicSound) {
                        if (clicSound.isPlaying()) {
                            clicSound.seekTo(0);
                        }
                        if (!clicSound.isPlaying() && soundEnabled)
                            clicSound.start();
                    }
                    if (vibrator.hasVibrator() && vibrationEnabled) {
                        vibrator.vibrate(30);
                        //Golden finger style facility
                        if (event.getPointerCount() > 9) {
                            // With more than nine pointers, this pattern replaces the 30 ms pulse.
                            // It alternates off and on durations in milliseconds, starting with a
                            // 0 ms delay, and -1 plays it once without repeating.
                            long[] pattern = {0, 80, 50, 80, 50, 20, 50, 80, 20, 150};
                            vibrator.vibrate(pattern, -1);
                        }
                    }

                }

                for (int p = 0; p < event.getPointerCount(); p++) {
                    final float x = event.getX(p);
                    final float y = event.getY(p);
                    drawSwipeText(x, y);
                }

                //Draw finger counter
                if (event.getPointerCount() > 0) {

                    // The normal counter colour depends on the pointer count: green up to 3,
                    // yellow for 4 to 6, orange for 7 and 8, red for 9 or more. The icon is drawn
                    // at the top-left within a 96 dp square, with density rounded to a whole
                    // number. The text starts at the icon's intrinsic width, with its baseline
                    // half a text size below the icon's intrinsic mid-height.
                    if (!ultraCombo) {
                        String fingers = String.format("x%s", event.getPointerCount());
                        textWidth = counterPaint.measureText(fingers);
                        Drawable myFingerIcon = getResources().getDrawable(R.drawable.ic_fingerprint_black_24dp);
                        int color = Color.YELLOW;
                        if (event.getPointerCount() <= 3) {
                            color = Color.GREEN;
                        }
                        if (event.getPointerCount() > 6) {
                            color = getResources().getColor(android.R.color.holo_orange_dark);
                        }
                        if (event.getPointerCount() >= 9) {
                            color = getResources().getColor(android.R.color.holo_red_dark);
                        }
                        myFingerIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        myFingerIcon.setBounds(0, 0, Math.round(getResources().getDisplayMetrics().density) * 96, Math.round(getResources().getDisplayMetrics().density) * 96);
                        counterPaint.setColor(color);
                        myFingerIcon.draw(canvas);
                        canvas.drawText(fingers, myFingerIcon.getIntrinsicWidth(), (myFingerIcon.getIntrinsicHeight()) / 2.0f + counterPaint.getTextSize() / 2.0f, counterPaint);
                    } else {
                        String fingers = String.format("x%s", event.getPointerCount());
                        if (event.getPointerCount() >= 10) {
                            fingers = String.format("x%s    ULTRACOMBO!!", event.getPointerCount());
                        }
                        // Combo mode switches counterPaint to the combo font at 20 dp and never
                        // switches it back; from ten pointers on, the label also carries the combo
                        // banner.
                        counterPaint.setTypeface(mortalFont);
                        counterPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
                        textWidth = counterPaint.measureText(fingers);
                        Drawable myFingerIcon = getResources().getDrawable(R.drawable.ic_fingerprint_black_24dp);
                        int comboColor = getResources().getColor(android.R.color.holo_red_dark);
                        int color = Color.YELLOW;
                        //Blink between yellow and red on ultracombo
                        if (event.getPointerCount() >= 10) {
                            // Under ten pointers the counter is red. From ten on, each event flips
                            // comboToggle, so the colour alternates red, yellow, red as events
                            // arrive, showing red whenever the toggle was 0.
                            if (comboToggle == 1) {
                                comboToggle = 0;
                            } else {
                                color = getResources().getColor(android.R.color.holo_red_dark);
                                comboToggle = 1;
                            }
                        } else {
                            color = comboColor;
                        }
                        myFingerIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        myFingerIcon.setBounds(0, 0, Math.round(getResources().getDisplayMetrics().density) * 96, Math.round(getResources().getDisplayMetrics().density) * 96);
                        counterPaint.setColor(color);
                        myFingerIcon.draw(canvas);
                        canvas.drawText(fingers, myFingerIcon.getIntrinsicWidth(), (myFingerIcon.getIntrinsicHeight()) / 2.0f + counterPaint.getTextSize() / 2.0f, counterPaint);
                    }
                }

                //Ultracombo!
                if (event.getPointerCount() >= 10) {

                    // On first reaching ten pointers, the normal track is stopped and the static
                    // player is replaced with a looping combo track. ultraCombo is set at the end
                    // of this block, so the swap happens only once.
                    if (!ultraCombo) {
                        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
                            backgroundPlayer.stop();
                        }

                        backgroundPlayer = MediaPlayer.create(getBaseContext(), R.raw.mk);
                        backgroundPlayer.setLooping(true);
                    }

                    //Start playing combo sound on event
                    if (soundEnabled) {
                        // The combo sound starts only for a new finger and only when it is not
                        // already playing. While sound is on, the background player is started on
                        // every event with ten or more pointers.
                        if (!ultraComboSound.isPlaying()) {
                            if (action == MotionEvent.ACTION_DOWN) {
                                ultraComboSound.start();
                            } else if ((action-MotionEvent.ACTION_POINTER_DOWN) % 256 == 0) {
                                ultraComboSound.start();
                            }
                        }
                        backgroundPlayer.start();
                    }

                    ultraCombo = true;
                }
            } else {
                // A release or cancel removes any pending hint messages and restarts the loop
                // after one second. touching is now false, so onDraw can play the combo movie.
                animationHandler.removeMessages(0);
                animationHandler.removeMessages(1);
                Message msg = new Message();
                msg.what = 0;
                animationHandler.sendMessageDelayed(msg, 1000);
            }

            return true;
        }
    }
}
