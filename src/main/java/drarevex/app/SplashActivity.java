/*
 * Shows the splash layout, then after a two-second delay opens HomeActivity and finishes itself.
 * onCreate posts a message with code 0 to navigationHandler, and only that code triggers
 * navigation.
 */
package drarevex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SplashActivity extends Activity {
	//Splash Time
	private final int SPLASH_WAIT_TIME = 2*1000;

	private final transient Handler navigationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other message codes fall through to the base handler untouched.
			if (msg.what == 0) {
				final Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
				startActivity(intent);
				//finish the splash activity so it can never be returned to.
				finish();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		final Message msg = new Message();
		msg.what = 0;
		// The delay is in milliseconds, so 2*1000 gives two seconds.
		navigationHandler.sendMessageDelayed(msg, SPLASH_WAIT_TIME);
	}

}
