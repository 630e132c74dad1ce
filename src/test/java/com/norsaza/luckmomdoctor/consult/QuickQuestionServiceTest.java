package com.norsaza.luckmomdoctor.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.QuickQuestionServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickQuestionServiceTest {

	/** The service note is declared in the manifest and shows its text. */
	@Test
	public void serviceNote() {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				QuickQuestionServiceActivity.class.getName());
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		QuickQuestionServiceActivity a = Robolectric.buildActivity(QuickQuestionServiceActivity.class, intent).setup().get();
		assertEquals(a.getString(R.string.ly_quick_question_info),
				((TextView) a.findViewById(R.id.text_info)).getText().toString());
	}
}
