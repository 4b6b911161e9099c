package com.dralelia.positionshoe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test: the plain test run leaves it out): mvn -B test -Dtest=StartApp
 * Starts the app's launcher activity twice, as a fresh install and then once more, lets the splash
 * finish, and prints the screen reached with its texts; a PNG of each screen goes to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing, text included
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("server: " + TestSupport.server());
		// Only before the first run: the second launch keeps the statics and preferences the first
		// one left, as a restart would.
		TestSupport.freshProcess();
		launch(1);
		launch(2);
	}

	static void launch(int run) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume, so the splash's timer is
		// running when the looper idles below.
		Activity splash = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
				.asSubclass(Activity.class), main).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the logo fades in
		// Null if the splash started nothing within those 5 s, and the next line then throws a
		// NullPointerException.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a few frames: layout
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("run " + run + ": " + splash.getClass().getSimpleName() + " -> "
				+ screen.getClass().getSimpleName() + texts);
		// createBitmap throws IllegalArgumentException on a zero width or height, so the second of
		// layout above must have sized the decor view.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// target/ of the build that ran this: where build/aapt.sh put the resources
		Properties config = new Properties();
		// A missing resource gives a null stream, and Properties.load then throws a
		// NullPointerException.
		try (InputStream in = ClassLoader.getSystemResourceAsStream("com/android/tools/test_config.properties")) {
			config.load(in);
		}
		File out = new File(new File(config.getProperty("android_resource_apk")).getParentFile(),
				"start-" + run + "-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("screen: " + out);
		screen.finish();
	}

	/** Texts of the shown TextViews (buttons and fields too; an empty field gives its hint). */
	static void collect(View v, StringBuilder sb) {
		// isShown is false when this view or any ancestor is hidden, so a hidden subtree is
		// skipped whole.
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// The hint may be null too; the next check drops it along with empty texts.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) sb.append("\n  [").append(s).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
