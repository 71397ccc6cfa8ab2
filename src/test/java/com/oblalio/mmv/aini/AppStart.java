/*
 * Each pass builds the activities queued in the previous pass, idles the main looper for 100 ms,
 * then prints the texts of the top unfinished activity and of any showing dialog, plus toasts not
 * yet printed. A new activity or a changed screen resets the quiet counter, so the run ends after
 * 50 passes in a row with nothing new.
 */
package com.oblalio.mmv.aini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): starts the replacement server, runs the app from the manifest's launcher intent as Android
 * would, follows every screen it opens and prints what each shows, until it waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.ensureStarted();
		// frames (and the login screen's endless background animation) run only as the clock goes on
		ShadowChoreographer.setPaused(true);
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> started = new ArrayList<>();
		started.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
		List<Activity> open = new ArrayList<>();
		String shown = "";
		int toasts = 0;
		// At 100 ms of looper time per pass, 50 quiet passes is about five seconds of app time
		// without a change.
		for (int quiet = 0; quiet < 50; quiet++) {
			for (Intent intent : started) {
				String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
				// The class comes from resolving the intent against the manifest, as the system
				// would, so implicit intents are followed too.
				open.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get());
				quiet = 0;
			}
			started.clear();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The short real sleep lets background threads, such as those handling the server's
			// answers, post their results before the next pass.
			Thread.sleep(20);
			Activity top = null;
			// The last unfinished activity in open is the most recently built one, so it counts as
			// the top screen.
			for (Activity a : open) {
				if (!a.isFinishing()) {
					top = a;
				}
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// If no activity is left open, screen keeps the last printed value, so nothing is
			// printed again.
			String screen = top == null ? shown : "== " + top.getClass().getSimpleName() + ": " + texts(top.getWindow().getDecorView())
					+ (dialog != null && dialog.isShowing() ? "\n   dialog: " + texts(dialog.getWindow().getDecorView()) : "");
			if (!screen.equals(shown)) {
				System.out.println(screen);
				shown = screen;
				quiet = 0;
			}
			// toasts counts the toasts already printed, so each toast is printed once across all
			// passes.
			for (; toasts < shadowOf(app).getShownToasts().size(); toasts++) {
				Toast toast = shadowOf(app).getShownToasts().get(toasts);
				// A toast with a custom view prints that view's texts; any other toast prints the
				// text ShadowToast reports for the latest toast.
				System.out.println("   toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
			}
			// the most recent comes first
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				started.add(0, next);
			}
		}
	}

	/**
	 * Collects the non-empty texts of TextViews depth-first in child order. A view that is not
	 * VISIBLE hides its whole subtree.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
