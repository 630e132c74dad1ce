/*
 * Covers the quick question form from both ends. One test starts from the main tab, refuses a
 * blank question, then attaches a photo through a faked gallery result and picks a reward. It then
 * checks that the pay screen stores an unpaid order and publishes the question once the order is
 * paid. The other test chains the form, the filter screen and the doctor list through results for
 * activity. Each screen is built on its own here, so `deliver` hands each result back by hand in
 * reverse order, and the chosen doctor's id then goes with the question. `pay`, `click`, `find`
 * and `photo` are the shared helpers.
 */
package com.norsaza.luckmomdoctor.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.ConsultQuickQuestionActivity;
import com.norsaza.luckmomdoctor.activity.ConsultShaiXuaiDoctorActivity;
import com.norsaza.luckmomdoctor.activity.ConsultShaiXuanActivity;
import com.norsaza.luckmomdoctor.activity.MainActivity;
import com.norsaza.luckmomdoctor.activity.PayActivity;
import com.norsaza.luckmomdoctor.widget.FlowLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class QuickQuestionTest {

	@Before
	public void setUp() throws Exception {
		// Both tests run signed in with this number.
		TestEnv.login("13805000005");
	}

	/** From tab 0's "my consult": text, a photo (uploaded) and a reward; the pay screen creates the order, which stays unpaid until paid. */
	@Test
	public void askPayAndPublish() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_my_request).performClick();
		ConsultQuickQuestionActivity ask = ConsultSteps.opened(main, ConsultQuickQuestionActivity.class);
		// a question of blanks only is refused before the pay screen
		((EditText) ask.findViewById(R.id.edit_input)).setText("  \n ");
		ask.findViewById(R.id.title_right_text).performClick();
		assertEquals(ask.getString(R.string.ly_question_not_empty), ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.edit_input)).setText("孕20周，晚上腿抽筋，需要补钙吗？");
		ask.findViewById(R.id.ib_takephoto).performClick();
		ask.findViewById(R.id.iv_addphoto).performClick();
		// The photo source is a dialog, so the option is found by its visible text and clicked.
		click(ShadowDialog.getLatestDialog(), ask.getString(R.string.ly_photo_gallery_select));
		// Answers the gallery request with a PNG written to a temp file; `receiveResult` needs the
		// same intent the form started.
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo())));
		LinearLayout pictures = (LinearLayout) ask.findViewById(R.id.linear_picture);
		// The picture row reaches two children once the chosen photo has been added.
		TestEnv.waitFor(() -> pictures.getChildCount() == 2);
		ask.findViewById(R.id.ib_xuanshang).performClick();
		// This reward choice is what gives the price of 50.0 asserted below.
		ask.findViewById(R.id.radio_btn4).performClick();
		ask.findViewById(R.id.title_right_text).performClick();

		// The form starts the pay screen for a result, and `pay` checks the target class and the
		// "quick" flag.
		Intent toPay = shadowOf(ask).getNextStartedActivityForResult().intent;
		PayActivity pay = pay(toPay);
		pay.findViewById(R.id.relative_yue_pay).performClick();
		// Paying from the balance fails here, yet the order already exists in the store. That
		// order has status 1, a price of 50.0 and an uploaded file id, which shows it was created
		// before any payment went through.
		TestEnv.waitFor(() -> pay.getString(R.string.ly_payment_failed).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject order = Store.find("applies", "content", "孕20周，晚上腿抽筋，需要补钙吗？");
		assertEquals(1, order.get("service_status").getAsInt());
		assertEquals("50.0", order.get("price").getAsString());
		assertNotNull(Store.find("files", "file_id", order.get("img_file_ids").getAsString()));
		// A failed payment leaves the pay screen open.
		assertFalse(pay.isFinishing());

		// The test marks the stored order as paid directly, so that the second payment option can
		// succeed.
		order.addProperty("paid", 1); // the payment service's part
		pay.findViewById(R.id.relative_paybao_pay).performClick();
		TestEnv.waitFor(pay::isFinishing);
		// The pay screen's result code is handed back with no data, and that alone makes the form
		// finish.
		shadowOf(ask).receiveResult(toPay, shadowOf(pay).getResultCode(), null);
		assertTrue(ask.isFinishing());
		// The published question takes its id from the order's `apply_id`.
		assertNotNull(Store.find("questions", "question_id", order.get("apply_id").getAsString()));
	}

	/** A doctor found by name in the filter (the name kept as search history) comes back to the form and goes with the question. */
	@Test
	public void filterByDoctor() {
		// `isConHistory` false opens the form without going through the main tab.
		ConsultQuickQuestionActivity ask = Robolectric.buildActivity(ConsultQuickQuestionActivity.class,
				new Intent().putExtra("isConHistory", false)).setup().get();
		ask.findViewById(R.id.ib_xuanshang).performClick();
		ask.findViewById(R.id.radio_btn2).performClick();
		ask.findViewById(R.id.tv_shaixuan_setting).performClick();

		Intent toFilter = shadowOf(ask).getNextStartedActivityForResult().intent;
		ConsultShaiXuanActivity filter = Robolectric.buildActivity(ConsultShaiXuanActivity.class, toFilter).setup().get();
		FlowLayout tags = (FlowLayout) filter.findViewById(R.id.flow_all_tags);
		// The filter's tags load asynchronously, so the test waits for all four before checking
		// the last one.
		TestEnv.waitFor(() -> tags.getChildCount() == 4);
		assertEquals("高危妊娠", ((TextView) tags.getChildAt(3)).getText().toString());
		EditText search = (EditText) filter.findViewById(R.id.edit_search);
		search.setText("孙立华");
		// The search action stores the name as history and starts the doctor list. Clearing the
		// field and typing the name again then shows the history list, which must hold just that
		// one entry.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		search.setText("");
		search.setText("孙立华");
		assertEquals(1, ((ListView) filter.findViewById(R.id.lv_search_basedate)).getAdapter().getCount());

		// The doctor list was started for a result and carries the searched name as "keyValue".
		Intent toDoctors = shadowOf(filter).getNextStartedActivityForResult().intent;
		assertEquals("孙立华", toDoctors.getStringExtra("keyValue"));
		ConsultShaiXuaiDoctorActivity doctors = Robolectric.buildActivity(ConsultShaiXuaiDoctorActivity.class, toDoctors)
				.setup().get();
		ListView list = (ListView) doctors.findViewById(R.id.pull_my_consult);
		// One matching doctor plus the extra row, and row 1 is that doctor.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 1 + 1);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The doctor list's result goes to the filter first, then the filter's result goes to the
		// form; this order is why the form's filter label ends up as the doctor's name.
		deliver(filter, toDoctors, doctors);
		deliver(ask, toFilter, filter);
		assertEquals("孙立华", ((TextView) ask.findViewById(R.id.tv_shaixuan_setting)).getText().toString());

		((EditText) ask.findViewById(R.id.edit_input)).setText("想请孙医生看看糖耐结果");
		ask.findViewById(R.id.title_right_text).performClick();
		pay(shadowOf(ask).getNextStartedActivityForResult().intent).findViewById(R.id.relative_paybao_pay).performClick();
		TestEnv.waitFor(() -> Store.find("applies", "content", "想请孙医生看看糖耐结果") != null);
		// The stored order carries doctor 504 as the expected doctor.
		assertEquals("504", Store.find("applies", "content", "想请孙医生看看糖耐结果").get("expect_doctor_id").getAsString());
	}

	/**
	 * Checks that the intent targets `PayActivity` and has "quick" set before building that screen
	 * from it.
	 */
	private static PayActivity pay(Intent intent) {
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("quick", false));
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	/** Hands a finished screen's result to the screen that started it. */
	private static void deliver(Activity caller, Intent request, Activity started) {
		// The started screen must have finished before its result code and data are read.
		assertTrue(started.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private static void click(Dialog dialog, String text) {
		// Searches the dialog's whole view tree from its decor view and fails the test if no view
		// has that text.
		View v = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(v);
		v.performClick();
	}

	/**
	 * A depth-first search that returns the first `TextView` whose text equals the given string
	 * exactly, or null when none matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static File photo() throws Exception {
		// A 60 by 40 solid-colour PNG in a temp file gives the gallery result a real image to
		// upload.
		File f = File.createTempFile("leg", ".png");
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF88AACC);
		// The stream is closed before the file is returned, so the PNG is fully written when the
		// form reads it.
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
