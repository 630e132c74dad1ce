/*
 * Tests the doctor's profile screen opened from the More tab. It must show the fields loaded for
 * the logged-in doctor, save an edited introduction to the Store, and upload a new head picture
 * that was picked and cropped. The picture test drives the result chain by hand: it finds the
 * action sheet's item by its text, answers the gallery request with a picked image, then answers
 * the crop request with a bitmap. It then checks the uploaded file in the Store and the image on
 * screen.
 */
package com.norsaza.luckmomdoctor.more;

import static com.norsaza.luckmomdoctor.more.More.click;
import static com.norsaza.luckmomdoctor.more.More.next;
import static com.norsaza.luckmomdoctor.more.More.start;
import static com.norsaza.luckmomdoctor.more.More.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.PersonalMessageActivity;
import com.norsaza.luckmomdoctor.activity.PersonalMessageBaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;

import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The doctor's profile — fields from /doctor/getmyinfo, edited, and a new head picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private LMApplication app;
	private PersonalMessageActivity profile;

	@Before
	public void setUp() throws Exception {
		TestEnv.login(More.DOCTOR);
		app = LMApplication.getInstance();
		profile = More.fromMoreTab(R.id.relative_personal_message, PersonalMessageActivity.class);
		// The name appearing marks the end of the profile load, so both tests start with the
		// fields filled.
		TestEnv.waitFor(() -> text(profile, R.id.personal_tv_name).equals("周慧敏"));
	}

	@Test
	public void theIntroductionIsEditedAndSaved() {
		assertEquals("市妇产医院", text(profile, R.id.personal_tv_hospital));
		click(profile, R.id.personal_layoutR_introduce);
		// The introduction row opens a single-field edit screen.
		PersonalMessageBaseActivity edit = next(profile, PersonalMessageBaseActivity.class);
		EditText field = (EditText) edit.findViewById(R.id.personal_base_edittext);
		// The edit field starts with the introduction that the profile currently shows.
		assertEquals(text(profile, R.id.personal_tv_introduce), field.getText().toString());

		field.setText("擅长孕期体重管理，周二全天门诊。");
		// The title's right text is the save action, and the screen finishing shows that the save
		// has answered.
		click(edit, R.id.title_right_text);
		TestEnv.waitFor(edit::isFinishing);
		assertEquals("擅长孕期体重管理，周二全天门诊。", More.doctor(More.DOCTOR).get("introduce").getAsString());

		// A new profile screen loads again from the backend, which proves the text was saved and
		// not only shown.
		PersonalMessageActivity again = start(PersonalMessageActivity.class, new Intent(app, PersonalMessageActivity.class));
		TestEnv.waitFor(() -> text(again, R.id.personal_tv_introduce).equals("擅长孕期体重管理，周二全天门诊。"));
	}

	@Test
	public void aNewHeadPictureIsUploadedAndShown() throws Exception {
		// The returned Uri is what the gallery result carries back below.
		Uri picked = TestEnv.galleryPicture(profile);
		click(profile, R.id.personal_layoutR_headshow);
		// The head row opens an action sheet, and its item is found by the picture-selection
		// label, not by id.
		clickSheetItem(ShadowDialog.getLatestDialog(), app.getString(R.string.ly_select_picture));
		// The gallery request is taken from the activities started for a result and is answered
		// with the picked picture.
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		// the system crop screen hands back a 150 × 150 picture
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		// Answering the gallery request leads on to a request with the standard crop action.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A solid red 150-pixel bitmap lets the upload be checked by its width and the shown image
		// by one pixel.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result carries the bitmap in its "data" extra.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		JsonObject doctor = More.doctor(More.DOCTOR);
		// The wait ends once the doctor's Store row has a header_file_id.
		TestEnv.waitFor(() -> doctor.has("header_file_id"));
		JsonObject file = Store.find("files", "file_id", doctor.get("header_file_id").getAsString());
		// File content is stored as Base64, and decoding it to a width of 150 shows that the
		// uploaded image is the cropped one.
		byte[] png = Base64.getDecoder().decode(file.get("content").getAsString());
		assertEquals(150, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

		ImageView head = (ImageView) profile.findViewById(R.id.personal_iv_headshow);
		// The head view must show a bitmap whose top-left pixel is red, which means the cropped
		// picture has been shown.
		TestEnv.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
	}

	/** Clicks the action sheet's item with that text. */
	private static void clickSheetItem(Dialog sheet, String label) {
		// The search starts at the dialog window's decor view so that any nesting inside the sheet
		// is covered; a missing label gives null and fails on the click.
		View item = find(sheet.getWindow().getDecorView(), label);
		item.performClick();
	}

	private static View find(View v, String label) {
		// contentEquals matches any CharSequence on its characters alone, so styled text still
		// matches.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// The search is depth-first, and the first match in child order wins.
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
}
