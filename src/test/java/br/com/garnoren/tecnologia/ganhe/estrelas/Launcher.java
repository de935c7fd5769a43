/*
 * Finds the activity this package declares for MAIN with the LAUNCHER category, creates, starts
 * and resumes it through Robolectric, then prints its title and class name and walks the content
 * view depth first.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part, not a test: starts the app from its launcher intent, as a phone does, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		// setPackage limits the lookup to this app's own activities.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(app.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println("== " + screen.getTitle() + " (" + app.activityInfo.name + ")");
		print(screen.findViewById(android.R.id.content));
	}

	/**
	 * Buttons are TextViews too, so a clickable one prints as "[ GIRAR ]"; views that are neither
	 * text views nor groups print nothing.
	 */
	private static void print(View view) {
		if (view instanceof TextView) {
			System.out.println((view.isClickable() ? "[ " : "  ") + ((TextView) view).getText() + (view.isClickable() ? " ]" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
