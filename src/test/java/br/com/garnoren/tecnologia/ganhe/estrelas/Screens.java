/*
 * Test helpers that move between screens as taps do: under Robolectric, startActivity only records
 * the Intent, so the helpers build the activity it names. They also poll for results that
 * HttpClient delivers from its own thread through the main looper.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the screens as a user does, from the launcher, and waits for the server's replies. */
class Screens {
	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this is the same file MainActivity writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
	}

	/** Starts the launcher, presses one of its buttons and starts the screen that it opens. */
	static <T extends Activity> T open(int button) {
		// Building MainActivity also seeds stars, uid and date.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		return next(main);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		// Reads the Intent that the last tap recorded on this activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(BooleanSupplier done) {
		// Polls every 10 ms for up to 5 s, idling the main looper on each pass so callbacks posted
		// by runOnUiThread run; past the limit it fails with "timed out".
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view, so a view anywhere in the window is found.
	 */
	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}
}
