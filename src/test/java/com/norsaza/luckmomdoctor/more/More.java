package com.norsaza.luckmomdoctor.more;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.MainActivity;

import org.robolectric.Robolectric;

import backend.Store;

/** Helpers of area G's tests: the doctors of more.json, screens started from the More tab or their callers. */
final class More {
	static final String DOCTOR = "13807000001"; // 701, certified
	static final String NEW_DOCTOR = "13807000002"; // 702, status 0
	static final String REVIEWED_DOCTOR = "13807000003"; // 703, status 1 (under review)

	private More() {
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen of that class which the activity started last, started as its intent says. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent found = null;
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			if (expected.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		assertNotNull(expected.getName() + " not started", found);
		return start(expected, found);
	}

	/** The screen that a row of the More tab (MainActivity's third tab) opens. */
	static <T extends Activity> T fromMoreTab(int row, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn3).performClick();
		TestEnv.waitFor(() -> main.findViewById(row) != null && main.findViewById(row).isShown());
		main.findViewById(row).performClick();
		return next(main, screen);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestEnv.waitFor(() -> true);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static JsonObject doctor(String phone) {
		return Store.find("doctors", "doctor_phone", phone);
	}

	/** The text of the QR code that the image view shows. */
	static String qrText(ImageView view) throws Exception {
		Bitmap b = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
