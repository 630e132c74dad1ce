/*
 * Walks one client's back-name editing from her diary: the diary menu opens her detail, and the
 * detail opens the back-name screen. There a back name, a typed tag, a gallery photo and a
 * description are set before saving. Each child screen is driven in turn, and its result is handed
 * back with PregnantSteps.returnTo, since the test runner does not deliver results by itself.
 * After the save, the apply record and the file store are checked, the detail and diary header
 * must show the new name, and the tag screen opened again must offer the tag already ticked.
 */
package com.norsaza.luckmomdoctor.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.PersonalMessageBaseActivity;
import com.norsaza.luckmomdoctor.activity.PregnantBackTagActivity;
import com.norsaza.luckmomdoctor.activity.PregnantBacknameActivity;
import com.norsaza.luckmomdoctor.activity.PregnantDetailActivity;
import com.norsaza.luckmomdoctor.activity.PregnantDiaryActivity;
import com.norsaza.luckmomdoctor.application.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Back name, tags and description of a client, saved to the server and shown on the way back. */
@RunWith(RobolectricTestRunner.class)
public class PregnantBacknameTest {
	@Before
	public void setUp() throws Exception {
		PregnantSteps.login();
	}

	@Test
	public void namesAndTagsAreSavedAndShownOnReturn() throws Exception {
		// The diary controller is kept so the diary can be stopped while it is covered and
		// restarted at the end.
		ActivityController<PregnantDiaryActivity> controller = PregnantSteps.diary(PregnantSteps.pregnantTab(),
				R.id.listview_all_look, "赵静");
		PregnantDiaryActivity diary = controller.get();
		// Item 1 of the title menu opens the client's detail.
		diary.findViewById(R.id.title_right_image).performClick();
		((ListView) shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_up_menu_lv)).performItemClick(null, 1, 0);
		// Pausing and stopping the diary matches it going behind the detail, so the later restart
		// runs its return path.
		controller.pause().stop();
		Activity detail = PregnantSteps.started(PregnantDetailActivity.class);
		detail.findViewById(R.id.relative_backname).performClick();
		BaseActivity backname = PregnantSteps.started(PregnantBacknameActivity.class);

		backname.findViewById(R.id.realtive_backname_setting).performClick();
		Activity name = PregnantSteps.started(PersonalMessageBaseActivity.class);
		((EditText) name.findViewById(R.id.personal_base_edittext)).setText("赵静(双胎)");
		name.findViewById(R.id.title_right_text).performClick();
		// Started-for-result requests are taken in the order they were made, so each child is
		// returned before the next one is opened.
		PregnantSteps.returnTo(backname, name);

		backname.findViewById(R.id.relative_category_tag).performClick();
		Activity tags = PregnantSteps.started(PregnantBackTagActivity.class);
		typeTag(tags, "双胎");
		tags.findViewById(R.id.title_right_text).performClick();
		PregnantSteps.returnTo(backname, tags);
		// The tag typed on the tag screen shows on the back-name screen once that screen's result
		// is handed back.
		assertEquals("双胎", ((TextView) backname.findViewById(R.id.tv_category_tag)).getText().toString());

		backname.findViewById(R.id.add_back_picture).performClick();
		// The gallery choice is found by its shown text in the dialog's view tree.
		PregnantSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选择").performClick();
		Intent pick = shadowOf(backname).getNextStartedActivityForResult().intent;
		// The pick is answered the way a gallery app would answer it, with a file URI to a freshly
		// written JPEG.
		shadowOf(backname).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		// mIntPictureId turning positive marks that the picture got a file id, which is checked in
		// the file store below.
		TestEnv.waitFor(() -> backname.mIntPictureId > 0);

		((EditText) backname.findViewById(R.id.tv_pregnant_desc)).setText("试管双胎");
		backname.findViewById(R.id.title_right_text).performClick();
		// The apply record is read only after the screen is finishing, so the save has been sent
		// first.
		TestEnv.waitFor(backname::isFinishing);
		JsonObject apply = PregnantSteps.apply(6002);
		assertEquals("赵静(双胎)", apply.get("backname").getAsString());
		assertEquals("双胎", apply.get("tags").getAsString());
		assertEquals("试管双胎", apply.get("backcom").getAsString());
		assertEquals(backname.mIntPictureId, apply.get("backimg").getAsInt());
		// The picture id saved on the apply also has a row in the file store.
		assertTrue(Store.find("files", "file_id", String.valueOf(backname.mIntPictureId)) != null);

		PregnantSteps.returnTo(detail, backname);
		assertEquals("赵静(双胎)", ((TextView) detail.findViewById(R.id.txt_phone)).getText().toString());
		// The detail is left with the back key, and its result is then handed to the diary.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PregnantSteps.returnTo(diary, detail);
		// The diary comes back to the front, and its header must start with the new back name
		// followed by the age.
		controller.restart().start().resume();
		TextView header = (TextView) PregnantSteps.page(diary, R.id.diaryViewPager, 0).getView()
				.findViewById(R.id.tv_pregnant_women_information);
		TestEnv.waitFor(() -> header.getText().toString().startsWith("赵静(双胎), "));

		// the tag is kept on the phone and offered next time
		diary.findViewById(R.id.title_right_image).performClick();
		((ListView) shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_up_menu_lv)).performItemClick(null, 1, 0);
		// The second visit passes through fresh detail, back-name and tag screens, reached the
		// same way as before.
		Activity detailAgain = PregnantSteps.started(PregnantDetailActivity.class);
		detailAgain.findViewById(R.id.relative_backname).performClick();
		Activity backnameAgain = PregnantSteps.started(PregnantBacknameActivity.class);
		backnameAgain.findViewById(R.id.relative_category_tag).performClick();
		ViewGroup all = (ViewGroup) PregnantSteps.started(PregnantBackTagActivity.class).findViewById(R.id.flow_all_tags);
		// The kept tag comes first among all tags and is already ticked because the client has it.
		CheckBox kept = (CheckBox) all.getChildAt(0);
		assertEquals("双胎", kept.getText().toString());
		assertTrue(kept.isChecked());
	}

	/** A photo in the phone's gallery. */
	private static File picture() throws Exception {
		// Writes a 40 by 30 ARGB bitmap as a JPEG at quality 90 into a temporary file.
		File f = File.createTempFile("gallery", ".jpg");
		// Try-with-resources closes the stream so the file is complete before its URI is handed
		// out.
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Types a tag into the tag screen's input box and presses the keyboard's done key. */
	private static void typeTag(Activity tags, String tag) {
		ViewGroup picked = (ViewGroup) tags.findViewById(R.id.flow_check_tag);
		// The input box is the last child of the picked-tags flow, coming after any tags already
		// picked.
		EditText input = (EditText) picked.getChildAt(picked.getChildCount() - 1);
		input.setText(tag);
		// Sending IME_ACTION_DONE commits the typed text as a tag, as the keyboard's done key
		// would.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}
}
