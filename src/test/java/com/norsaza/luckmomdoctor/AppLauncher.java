package com.norsaza.luckmomdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (the host's part): starts the backend replacement and prosody, launches
 * activity.AppStart (or -Dactivity=<class under com.norsaza.luckmomdoctor>), starts every activity the app
 * asks for, runs the main looper until the screens settle, prints the activity stack and saves a PNG of each
 * open screen under target/screens/. Run: mvn -q -o test -Dtest=AppLauncher [-Dactivity=activity.AppStart]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		TestEnv.servers();
		String name = "com.norsaza.luckmomdoctor." + System.getProperty("activity", "activity.AppStart");
		List<Activity> stack = new ArrayList<>();
		stack.add(Robolectric.buildActivity((Class<Activity>) Class.forName(name)).setup().get());
		// settled: 3 s without a new activity
		for (int quiet = 0; quiet < 30; quiet++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
				stack.add(Robolectric.buildActivity(cls, next).setup().get());
				quiet = 0;
			} else if (next != null) {
				System.out.println("not started (no activity here): " + next);
			}
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		System.out.println("Activity stack (bottom to top):");
		Activity top = null;
		for (Activity a : stack) {
			boolean open = !a.isFinishing();
			System.out.println("  " + a.getClass().getName() + (open ? "" : " (finished)"));
			if (open) {
				top = a;
				View v = a.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
				v.draw(new Canvas(bitmap));
				File png = new File(dir, a.getClass().getSimpleName() + ".png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("    screen: " + png.getAbsolutePath());
			}
		}
		System.out.println("Top: " + (top == null ? "none" : top.getClass().getName()));
	}
}
