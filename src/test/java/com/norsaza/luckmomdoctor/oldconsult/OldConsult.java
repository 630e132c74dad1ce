package com.norsaza.luckmomdoctor.oldconsult;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/** Area I's test steps: chat accounts, the doctor's sign-in with its chat login, the older home's tabs. */
final class OldConsult {
	static final String DOMAIN = "pregcare.example";
	/** The chat password that the apps give every account. */
	static final String CHAT_PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
	private OldConsult() {
	}

	/** A connection to the chat server for this account (d/p + phone), made by in-band registration as the apps do if it does not exist. */
	static XMPPConnection chatAccount(String user) throws XMPPException {
		TestEnv.chatAccount(user);
		return TestEnv.chatConnection();
	}

	/** The doctor's chat account (made as the app makes it at sign-up), the sign-in, and the chat login it starts. */
	static void chatLogin(String phone) throws Exception {
		TestEnv.chatAccount("d" + phone);
		TestEnv.oldLogin(phone);
		TestEnv.waitFor(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
	}

	/** The view of the older home's tab at that position once its fragment is made, else null. */
	static View tab(FragmentActivity home, int position) {
		Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":" + position);
		return f == null ? null : f.getView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
