/*
 * Drives the doctor-evaluation screen under Robolectric: a consult record is handed in through the
 * "bean" extra, the header is checked, and a four-star rating with a comment is submitted. The
 * test then reads the backend Store to confirm that the consult changed status and that a comment
 * row addressed to the doctor now exists.
 */
package com.norsaza.luckmomdoctor.oldconsult;

import static com.norsaza.luckmomdoctor.oldconsult.OldConsult.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.ui.RequestDoctorEvaluateActvivity;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

	@Before
	public void setUp() throws Exception {
		// Signs in as the asker account whose consult 902 is rated below.
		TestEnv.oldLogin("13809000003");
	}

	/** The asker rates his ended consult; it becomes evaluated and the comment goes to the doctor's page. */
	@Test
	public void evaluateConsult() {
		// Status 5 is the consult state this screen is opened with; after submission the stored
		// consult is expected to read 7 instead.
		RecordBean consult = new Gson().fromJson("{\"apply_id\":902,\"doctor_id\":905,\"doctor_name\":\"钱颖\","
				+ "\"doc_rank_name\":\"主治医生\",\"depart\":\"产科\",\"hospital\":\"城西妇幼保健院\",\"status\":5}", RecordBean.class);
		RequestDoctorEvaluateActvivity screen = Robolectric.buildActivity(RequestDoctorEvaluateActvivity.class,
				new Intent().putExtra("bean", consult)).setup().get();
		assertEquals("钱颖", text(screen, R.id.txt_doctor_name));
		// The job line is the rank name and the department joined with no separator, so "主治医生"
		// plus "产科" gives "主治医生产科".
		assertEquals("主治医生产科", text(screen, R.id.txt_doctor_job));

		((RatingBar) screen.findViewById(R.id.ratbar_star)).setRating(4);
		((EditText) screen.findViewById(R.id.edttxt_reply)).setText("用药建议很清楚");
		screen.findViewById(R.id.txt_commit).performClick();
		// The screen finishing is the only signal that the submission round trip is over, so the
		// Store checks must come after this wait.
		TestEnv.waitFor(screen::isFinishing);

		JsonObject c = Store.find("consults", "apply_id", "902");
		assertEquals(7, c.get("status").getAsInt());
		assertEquals(4, c.get("score").getAsInt());
		assertEquals("用药建议很清楚", c.get("last_comment").getAsString());
		// The comment row is looked up by its content text, so the comment typed above must not
		// match any other stored comment.
		JsonObject comment = Store.find("comments", "content", "用药建议很清楚");
		assertEquals(905, comment.get("to_doctor_id").getAsInt());
	}
}
