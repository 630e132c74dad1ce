/*
 * Checks the accept path of a new apply, including the chat server. A chat account is made for the
 * doctor, and the app logs in to both the backend and the chat. Any roster entry left for the
 * client is removed. Accepting the first of two listed applies must then update the apply in the
 * store and add the client to the doctor's roster.
 */
package com.norsaza.luckmomdoctor.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.NewApplyActivity;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.RequireType;

import org.jivesoftware.smack.Roster;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New applies — accepting one puts the client into service and into the doctor's chat contacts. */
@RunWith(RobolectricTestRunner.class)
public class NewApplyTest {
	@Test
	public void acceptingAnApplyMakesTheClientAChatContact() throws Exception {
		// the doctor's chat account (made as RegisterTask makes it), then the login and the app's own chat login
		TestEnv.servers();
		TestEnv.chatAccount("d13806000001");
		PregnantSteps.login();
		// The roster is read from the app's own chat connection, so it is taken only once that
		// connection is authenticated.
		TestEnv.waitFor(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		Roster roster = XmppConnectionManager.getInstance().getConnection().getRoster();
		String client = "p15906000003@" + RequireType.XMPP_SERVICE_NAME;
		if (roster.getEntry(client) != null) {
			roster.removeEntry(roster.getEntry(client)); // left by an earlier run on a shared chat server
		}
		PregnantSteps.pregnantTab().findViewById(R.id.relative_new_apply).performClick();
		NewApplyActivity applies = PregnantSteps.started(NewApplyActivity.class);
		ListView list = (ListView) applies.findViewById(R.id.pull_lv_new_apply);
		// The adapter count includes header views, so two applies make it headers plus 2, and the
		// first apply sits right after the headers.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("孙悦", text(row, R.id.item_apply_phone));
		// The remaining minutes are matched as 13, 14 or 15 because they are counted against the
		// clock at run time.
		assertTrue(text(row, R.id.item_apply_surplus_time).matches("剩余2小时1[345]分钟确认"));
		assertEquals("私人医生", text(row, R.id.item_apply_type));
		assertEquals("¥200.00", text(row, R.id.item_apply_spend_money));

		row.findViewById(R.id.item_apply_accept).performClick();
		TestEnv.waitFor(applies::isFinishing);
		// The store shows the accept at once, while the roster entry comes separately over the
		// chat server and is waited for.
		assertEquals(4, PregnantSteps.apply(6003).get("status").getAsInt());
		TestEnv.waitFor(() -> roster.getEntry(client) != null);
	}

	/**
	 * Reads the shown text of a TextView inside a row the adapter built.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
