/*
 * Checks the question list on the main tab from two accounts. With the first account, tapping a
 * question's second picture opens the image pager at position 1 with both picture ids. Answering
 * question 5001 then opens the chat with the asker and records this doctor in both the new apply
 * and the question. The new consult must also appear in the chat list and in the temporary-consult
 * list. With the second account, answering leads to the qualification check and the question is
 * left without a doctor. `row` and `shows` search the list through its adapter.
 */
package com.norsaza.luckmomdoctor.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.CheckBaseActivity;
import com.norsaza.luckmomdoctor.activity.ImagePagerActivity;
import com.norsaza.luckmomdoctor.activity.MainActivity;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.activity.TempPregnantActivity;
import com.norsaza.luckmomdoctor.bean.WenDaBean;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** Tab 0's questions: a certified doctor takes one and the chat with the asker opens. */
@RunWith(RobolectricTestRunner.class)
public class TakeQuestionTest {

	@Test
	public void certifiedDoctorTakesQuestion() throws Exception {
		TestEnv.login("13805000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.pull_wenda);
		// Both questions must be loaded before either row is used.
		TestEnv.waitFor(() -> row(list, 5001) > 0 && row(list, 5002) > 0);

		// a question's pictures open in the pager
		View pictured = list.getAdapter().getView(row(list, 5002), null, list);
		LinearLayout pictures = (LinearLayout) pictured.findViewById(R.id.linear_picture);
		// The second picture's click must open the pager at index 1 over both picture ids, 501 and
		// 502.
		pictures.getChildAt(1).findViewById(R.id.iv_picture).performClick();
		Intent pager = TestEnv.started(ImagePagerActivity.class);
		assertEquals(Arrays.asList(501, 502), pager.getSerializableExtra("images_path"));
		assertEquals(1, pager.getIntExtra("image_position", -1));

		list.getAdapter().getView(row(list, 5001), null, list).findViewById(R.id.tv_answer).performClick();
		Intent chat = TestEnv.started(RequestChatActivity.class);
		assertEquals("p15905000001@pregcare.example", chat.getStringExtra("to"));
		// The chat's "thread_id" extra is the id of the apply created by taking the question,
		// which is how the stored apply is found.
		JsonObject apply = Store.find("applies", "apply_id", String.valueOf(chat.getIntExtra("thread_id", 0)));
		assertEquals("501", apply.get("doctor_id").getAsString());
		// The new apply must carry status 4.
		assertEquals(4, apply.get("status").getAsInt());
		assertEquals("501", Store.find("questions", "question_id", "5001").get("doctor_id").getAsString());

		// the new consult's row in the chat list reads the asker's name; in 临时交流 it ends three days on
		main.findViewById(R.id.title_chat).performClick();
		ListView chats = (ListView) main.findViewById(R.id.pull_chat);
		TestEnv.waitFor(() -> shows(chats, R.id.txt_phone, "周小雨"));
		main.findViewById(R.id.btn2).performClick();
		main.findViewById(R.id.relative_temporary).performClick();
		ListView temp = (ListView) ConsultSteps.opened(main, TempPregnantActivity.class)
				.findViewById(R.id.pull_lv_new_apply);
		// `LocalDate` prints as year-month-day, and `shows` matches by prefix, so the expiry text
		// may continue after the date.
		TestEnv.waitFor(() -> shows(temp, R.id.item_apply_surplus_time, "到期时间：" + LocalDate.now().plusDays(3)));
	}

	/** A doctor not yet certified is sent to the qualification check and takes nothing. */
	@Test
	public void uncertifiedDoctorGoesToCheck() throws Exception {
		TestEnv.login("13805000002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.pull_wenda);
		TestEnv.waitFor(() -> row(list, 5002) > 0);
		list.getAdapter().getView(row(list, 5002), null, list).findViewById(R.id.tv_answer).performClick();
		TestEnv.started(CheckBaseActivity.class);
		// The question has no "doctor_id" at all, so the click assigned it to no one.
		assertFalse(Store.find("questions", "question_id", "5002").has("doctor_id"));
	}

	/** Whether a row of the list shows a text starting so in the view of that id. */
	static boolean shows(ListView list, int id, String text) {
		// Each row is built fresh by `getView` with no recycled view, and the view with that id is
		// cast to `TextView`; rows without that view are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null && ((TextView) v).getText().toString().startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	static int row(ListView list, int questionId) {
		// Unlike `ConsultOrdersTest.row`, the scan starts at row 0, because the `WenDaBean` check
		// alone picks out the questions.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof WenDaBean && ((WenDaBean) o).getQuestion_id() == questionId) {
				return i;
			}
		}
		return -1;
	}
}
