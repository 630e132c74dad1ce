/*
 * Opens the older home as the asker account, switches to the ask tab, and taps its scan shortcut,
 * which must start the zbar CaptureActivity. Text is then typed into the capture screen's edit
 * field and its button1 is pressed. The intent this starts builds MyQrCodeResultActivity, which
 * must show the same text unchanged.
 */
package com.norsaza.luckmomdoctor.oldconsult;

import static com.norsaza.luckmomdoctor.oldconsult.OldConsult.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.ui.MainActivity;
import com.norsaza.luckmomdoctor.ui.MyQrCodeResultActivity;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Before
	public void setUp() throws Exception {
		// Signs in as the asker account before the home is built.
		TestEnv.oldLogin("13809000003");
	}

	/** The older home's ask tab: its scan shortcut opens the scanner; what it reads is shown on the result screen. */
	@Test
	public void scanFromAskTab() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// btn3 switches the pager to position 2, and tab() looks up that position's fragment.
		home.findViewById(R.id.btn3).performClick();
		// The tab's fragment and view are made after the switch, so the wait needs both the
		// fragment and the scan shortcut to exist.
		TestEnv.waitFor(() -> OldConsult.tab(home, 2) != null && OldConsult.tab(home, 2).findViewById(R.id.txt_scanyiscan) != null);
		OldConsult.tab(home, 2).findViewById(R.id.txt_scanyiscan).performClick();

		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		((EditText) camera.findViewById(android.R.id.edit)).setText("http://app.example/guid/applyconsulttopic/qr_id/9001");
		camera.findViewById(android.R.id.button1).performClick();

		MyQrCodeResultActivity result = Robolectric.buildActivity(MyQrCodeResultActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup().get();
		// The result screen shows the scanned text exactly as it was typed.
		assertEquals("http://app.example/guid/applyconsulttopic/qr_id/9001", text(result, R.id.txt_qrcode_result));
	}
}
