package com.norsaza.luckmomdoctor.consult;

import android.app.Activity;

import com.norsaza.luckmomdoctor.TestEnv;

import org.robolectric.Robolectric;

/** Steps the consult tests share. */
final class ConsultSteps {
	private ConsultSteps() {
	}

	/** The screen the caller started (other screens it started on the way are passed over), built and shown. */
	static <T extends Activity> T opened(Activity caller, Class<T> cls) {
		return Robolectric.buildActivity(cls, TestEnv.started(cls)).setup().get();
	}
}
