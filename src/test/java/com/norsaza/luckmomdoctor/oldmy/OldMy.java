package com.norsaza.luckmomdoctor.oldmy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Helpers of area J's tests: the doctors of oldmy.json and the older "my" screens. */
final class OldMy {
	static final String PROFILE = "13810000001"; // 1001 陈静
	static final String SERVICES = "13810000002"; // 1002 林晓
	static final String COUPONS = "13810000003"; // 1003 高媛
	static final String HISTORY = "13810000004"; // 1004 许琳
	static final String SETTINGS = "13810000005"; // 1005 钱蕾
	static final String ACCOUNT = "13810000006"; // 1006 唐敏
	static final String WITHDRAW = "13810000008"; // 1008 谢宁
	static final String QRCODES = "13810000009"; // 1009 方雅

	private OldMy() {
	}

	/** The screen that a row of the older home's "my" tab (ui.MainActivity's fourth tab) opens. */
	static <T extends Activity> T fromMyTab(int row, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_my).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.myViewPager);
		TestEnv.waitFor(() -> pager.getCurrentItem() == 3);
		View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
		tab.findViewById(row).performClick();
		return next(main, screen);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen of that class which the activity started last, started as its intent says. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		return start(expected, started(from, expected));
	}

	/** The last intent the activity started for that class. */
	static Intent started(Activity from, Class<?> expected) {
		Intent found = null;
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			if (expected.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		assertNotNull(expected.getName() + " not started", found);
		return found;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestEnv.waitFor(() -> true);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row views of a list as the screen lays them out, the adapter's row at position (header rows count). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row at that position of the list (a pull-to-refresh list's header is position 0). */
	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		TestEnv.waitFor(() -> true);
	}

	/** The data rows of a list (without header and footer rows). */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its end and lets it settle, as a user's fling does. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		TestEnv.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Clicks the view with that text in the latest dialog. */
	static void clickInDialog(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = find(d.getWindow().getDecorView(), label);
		assertNotNull("no \"" + label + "\" in the dialog", v);
		v.performClick();
		TestEnv.waitFor(() -> true);
	}

	static View find(View v, String label) {
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JsonObject doctor(String phone) {
		return Store.find("doctors", "doctor_phone", phone);
	}

	/** The text of the QR code in the bitmap. */
	static String qrText(Bitmap b) throws Exception {
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
