/*
 * Checks the profile screen of the PROFILE doctor, which setUp opens from the "my" tab and waits
 * on until the name is filled in. The image test plays the system's part. It answers the gallery
 * request with a picture from TestEnv. It then writes a red 160 × 160 JPEG to the crop screen's
 * output URI and returns, after which the upload must give the doctor a new header_file_id. The
 * other test edits the skill through the single-edit screen, handing its result back by hand, then
 * saves the hospital field and checks that the name and the head image stay as they were.
 */
package com.norsaza.luckmomdoctor.oldmy;

import static com.norsaza.luckmomdoctor.oldmy.OldMy.click;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.next;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.ui.MyPersonInfoActivity;
import com.norsaza.luckmomdoctor.ui.MySingleEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** The profile — a new head image picked, cropped, uploaded and saved; skill and fields edited. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private MyPersonInfoActivity profile;

	@Before
	public void setUp() throws Exception {
		TestEnv.oldLogin(OldMy.PROFILE);
		profile = OldMy.fromMyTab(R.id.txt_person_info, MyPersonInfoActivity.class);
		// The profile fields load after the screen opens, so the test waits for the name.
		TestEnv.waitFor(() -> text(profile, R.id.edttxt_person_name).equals("陈静"));
	}

	@Test
	public void aPickedImageIsCroppedUploadedAndSaved() throws Exception {
		// The picture is prepared before the tap so that it can be handed back as the gallery's
		// result.
		Uri picked = TestEnv.galleryPicture(profile);
		click(profile, R.id.imgview_myphoto);
		// The gallery option is found by its string resource's text in the chooser dialog.
		OldMy.clickInDialog(profile.getString(R.string.ly_photo_gallery_select));
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		// The gallery's result carries the picked picture's Uri as its data, which leads the app
		// to start the crop.
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		// the system crop screen writes a 160 × 160 picture where it was asked to
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		Uri output = crop.getParcelableExtra("output");
		// The crop output is written to the path the app asked for, as the system crop screen
		// would.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The result intent is empty, because the picture is already at the output path.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

		JsonObject doctor = OldMy.doctor(OldMy.PROFILE);
		// 1001 is the header file id the doctor starts with, so a change means the upload has been
		// saved.
		TestEnv.waitFor(() -> doctor.get("header_file_id").getAsInt() != 1001);
		JsonObject file = Store.find("files", "file_id", doctor.get("header_file_id").getAsString());
		// Stored file content is Base64 JPEG. A width of 160 shows that the cropped picture, not
		// the 400-wide gallery picture, was uploaded.
		byte[] jpg = Base64.getDecoder().decode(file.get("content").getAsString());
		assertEquals(160, BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getWidth());
		ImageView head = (ImageView) profile.findViewById(R.id.imgview_myphoto);
		// The head view must end up showing a bitmap whose centre is red, meaning the new picture.
		TestEnv.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && isRed(((BitmapDrawable) head.getDrawable()).getBitmap()));
		// the crop went to a file of its own: the picture in the gallery is left as it was
		assertEquals(400, BitmapFactory.decodeFile(new File(profile.getCacheDir(), "gallery.jpg").getPath()).getWidth());
	}

	private static boolean isRed(Bitmap b) {
		// Only the centre pixel is tested, against loose bounds (red over 200, green under 60),
		// because JPEG compression does not keep RED exact.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(c) > 200 && Color.green(c) < 60;
	}

	@Test
	public void theSkillAndTheFieldsAreSaved() {
		click(profile, R.id.relative_good);
		// The skill row opens MySingleEditActivity with the current skill already filled in.
		MySingleEditActivity edit = next(profile, MySingleEditActivity.class);
		assertEquals("擅长", text(edit, R.id.txt_title));
		assertEquals("孕期营养", text(edit, R.id.edit_content));
		((EditText) edit.findViewById(R.id.edit_content)).setText("孕期营养与妊娠期糖尿病");
		click(edit, R.id.btn_commit);
		TestEnv.waitFor(edit::isFinishing);
		// The edit screen's result reaches the profile under the intent it was started with.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
				shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("孕期营养与妊娠期糖尿病", text(profile, R.id.edttxt_person_skill));
		// The new skill is both shown on the profile and already saved on the Store's doctor row.
		assertEquals("孕期营养与妊娠期糖尿病", OldMy.doctor(OldMy.PROFILE).get("skill").getAsString());

		((EditText) profile.findViewById(R.id.edttxt_person_hospital)).setText("东湖妇幼保健院南院");
		JsonObject doctor = OldMy.doctor(OldMy.PROFILE);
		// The current header_file_id is recorded first, so the test can show that saving fields
		// does not replace it.
		int header = doctor.get("header_file_id").getAsInt();
		click(profile, R.id.txt_commit);
		// The commit saves asynchronously, so the test polls the doctor row until the new hospital
		// appears.
		TestEnv.waitFor(() -> doctor.get("hospital").getAsString().equals("东湖妇幼保健院南院"));
		assertEquals("陈静", doctor.get("real_name").getAsString());
		// Fields that were not edited, such as the real name, keep their values.
		assertEquals("no new picture: the current one stays", header, doctor.get("header_file_id").getAsInt());
	}
}
