/*
 * Drives the app through a scripted user session under Robolectric. The test sets the active
 * network, calls launcher, then replays each step, while settle keeps the main looper running and
 * turns each started-activity intent into a pushed controller. The controller stack acts as the
 * back stack, and every step helper reads its top, so launcher must run before any step. At the
 * end it prints the texts of the reached screen and of any showing dialog.
 */
package com.ixvoza.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app in Robolectric as a user would: the manifest's launcher activity with the real
 * Application, following every activity that is started. Steps come from -Dapp.steps, comma separated:
 * click:&lt;id name&gt; (in the showing dialog first, else the screen), back, restart (opens the launcher
 * again), wait:&lt;ms&gt;. The host's network is -Dapp.network: mobile (default), wifi or none. It prints the screen it reaches and saves it as a PNG (-Dapp.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The top of the deque is the activity on screen; open pushes onto it, and settle pops
	 * finished ones.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	@Test
	public void freshInstallReachesInfoScreen() throws Exception {
		String network = System.getProperty("app.network", "mobile");
		// For "none" the type is still computed but unused, since info stays null and no network
		// is active.
		int type = network.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
		NetworkInfo info = network.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		if (info != null) {
			// Sets the name getTypeName reports, for example "WIFI" for -Dapp.network=wifi.
			ReflectionHelpers.setField(info, "mTypeName", network.toUpperCase());
		}
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
		launcher();
		String steps = System.getProperty("app.steps", "");
		// An empty property splits into one empty string, which matches no branch; an unrecognised
		// step is skipped the same way instead of failing.
		for (String step : steps.split(",")) {
			step = step.trim();
			if (step.startsWith("click:")) {
				click(step.substring(6));
			} else if (step.equals("back")) {
				back();
			} else if (step.equals("restart")) {
				launcher();
			} else if (step.startsWith("wait:")) {
				settle(Long.parseLong(step.substring(5)));
			}
		}
		// peek is not null here: launcher pushed a controller, and settle never pops the last one.
		Activity shown = stack.peek().get();
		System.out.println("Screen: " + shown.getClass().getName());
		for (String text : texts(shown.getWindow().getDecorView(), new ArrayList<>())) {
			System.out.println("  " + text);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			for (String text : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
				System.out.println("  " + text);
			}
		}
		File png = new File(System.getProperty("app.png", "target/screen.png"));
		save(shown.getWindow().getDecorView(), png);
		System.out.println("PNG: " + png.getAbsolutePath());
		// The target screen is asserted only for a run without steps; with steps the run just
		// reports where it ended.
		if (steps.isEmpty()) {
			assertEquals("com.ixvoza.view.info.InfoActivity", shown.getClass().getName());
		}
	}

	private void launcher() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		// resolveActivity returns null when the manifest has no launcher activity for this
		// package, and this line then throws.
		main.setClassName(app, info.activityInfo.name);
		open(main);
		settle(800);
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		ActivityController<? extends Activity> top = stack.peek();
		if (top != null && !top.get().isFinishing()) {
			top.pause().stop();
		}
		// The intent must name its component explicitly; an implicit intent has no component and
		// fails here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.push(Robolectric.buildActivity(type, intent).setup());
	}

	/** Runs the main looper for the given real time, opening each activity that gets started. */
	private void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			// Advances the looper clock 50 ms per round, so delayed posts become due as the loop
			// runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				open(next);
			}
			// Keeps at least one controller, and the activity this uncovers is restarted and
			// resumed.
			while (stack.size() > 1 && stack.peek().get().isFinishing()) {
				stack.pop().pause().stop().destroy();
				stack.peek().restart().resume();
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	private void click(String idName) throws Exception {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog is searched first, so an id present in both the dialog and the screen
		// clicks the dialog's view.
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (view == null) {
			view = stack.peek().get().findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("No view " + idName + " on screen");
		}
		view.performClick();
		settle(300);
	}

	private void back() throws Exception {
		stack.peek().get().onBackPressed();
		settle(300);
	}

	private static List<String> texts(View view, List<String> out) {
		// An invisible or gone view hides its whole subtree, so none of its descendants' text is
		// collected.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
		return out;
	}

	private static void save(View root, File png) throws Exception {
		// The decor view is measured and laid out at a fixed 480x800 pixels before drawing,
		// whatever the activity's own window size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
