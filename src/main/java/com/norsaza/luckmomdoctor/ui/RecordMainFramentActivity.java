/*
 * Shows one patient's record as six swipeable tabs, each backed by a fragment built from the
 * RecordBean that the launching intent carries under "bean". onCreate reads that bean first, gives
 * the tab strip the user id, and binds the strip to a ViewPager whose adapter creates each tab's
 * fragment on demand. Each time the adapter creates a page it also refreshes the header name and
 * group text. The chat button passes the same bean, a chat address and a thread id to
 * RequestChatActivity, then closes this screen.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.fragment.RecordDietFragment;
import com.norsaza.luckmomdoctor.fragment.RecordInformationFragment;
import com.norsaza.luckmomdoctor.fragment.RecordInspectionFragment;
import com.norsaza.luckmomdoctor.fragment.RecordKPIFragment;
import com.norsaza.luckmomdoctor.fragment.RecordMoodFragment;
import com.norsaza.luckmomdoctor.fragment.RecordSportFragment;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.utils.LogUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.CategoryTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 档案的医生*/
public class RecordMainFramentActivity extends BaseFrameActivity {
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;

	@ViewInject(R.id.ib_chat)
	private ImageButton ib_chat;

	@ViewInject(R.id.txt_name)
	private TextView txt_name;

	@ViewInject(R.id.txt_group)
	private TextView txt_group;

	public void updateData() {
	}

	private ViewPager pager; // Viewpager 与 indicator绑定

	private CategoryTabStrip tabs; // CategoryTabStrip 选项导航

	private MyPagerAdapter adapter;

	/**
	 * Set once in onCreate. Every fragment and the chat intent read from it, so it must be
	 * non-null before the adapter is attached.
	 */
	public RecordBean mRecordBean;

	/* 指标 */
	private RecordKPIFragment mKPIFragment;

	private RecordSportFragment mSportFragment;

	private RecordDietFragment mDietFragment;

	private RecordMoodFragment mMoodFragment;

	private RecordInspectionFragment mInspectionFragment;

	private RecordInformationFragment mInformationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record_mainfragment);
		ViewUtils.inject(this);

		// Callers must put a RecordBean under "bean". If the intent has no extras, getExtras()
		// returns null and this line throws.
		mRecordBean = (RecordBean) getIntent().getExtras().getSerializable(
				"bean");

		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);

		tabs.setUserId(mRecordBean.getUser_id());

		pager = (ViewPager) findViewById(R.id.myViewPager);
		// FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
		// runs only when the manager holds no fragment for that position.
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);

	}

	/**
	 * 适配器
	 * */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Tab titles in page order. The list size sets the page count, and the switch in getItem
		 * must follow the same order.
		 */
		private final List<String> catalogs = new ArrayList<String>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			catalogs.add("指标");
			catalogs.add("运动");
			catalogs.add("饮食");
			catalogs.add("心情");
			catalogs.add("产检");
			catalogs.add("信息");
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return catalogs.get(position);
		}

		@Override
		public int getCount() {
			return catalogs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Later setText calls win. The header shows the back name if it is non-empty, else the
			// user name, else the phone number masked by StringUtils.toStarString. For example, a
			// set user name with an empty back name shows the user name.
			txt_name.setText(StringUtils.toStarString(mRecordBean
					.getUser_phone()));

			if ((!"".equals(mRecordBean.getUser_name()))
					&& (mRecordBean.getUser_name() != null)) {

				txt_name.setText(mRecordBean.getUser_name());
			}
			if (!"".equals(mRecordBean.getBackname())
					&& (mRecordBean.getBackname() != null)) {
				txt_name.setText(mRecordBean.getBackname());
			}
			txt_group.setText("组别是什么");
			Fragment fragment = null;
			// Positions 0 to 5 match catalogs, and any other position returns null. Positions 1 to
			// 5 also receive the tab strip and the pager.
			switch (position) {
			case 0:
				// The assignment also stores the fragment in the field, so the activity holds the
				// most recently created instance for each tab.
				fragment = mKPIFragment = new RecordKPIFragment(mRecordBean);

				break;
			case 1:
				LogUtils.d("=================" + position);

				fragment = mSportFragment = new RecordSportFragment(mRecordBean,
						tabs, pager);

				break;
			case 2:
				LogUtils.d("=================" + position);

				fragment = mDietFragment = new RecordDietFragment(mRecordBean,
						tabs, pager);

				break;
			case 3:
				fragment = mMoodFragment = new RecordMoodFragment(mRecordBean,
						tabs, pager);

				break;
			case 4:
				fragment = mInspectionFragment = new RecordInspectionFragment(
						mRecordBean, tabs, pager);

				break;
			case 5:
				fragment = mInformationFragment = new RecordInformationFragment(
						mRecordBean, tabs, pager);

				break;
			default:
				break;
			}
			return fragment;

		}
	}

	@OnClick({ R.id.ib_back, R.id.ib_chat })
	private void onClick(View paramView) {
		switch (paramView.getId()) {

		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_chat:// 跳转到聊天
			Intent lIntent = new Intent(RecordMainFramentActivity.this,
					RequestChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", mRecordBean);
			// The chat target is "p" + phone + "@" + the service name of the current XMPP
			// connection, so that connection must exist when the button is tapped.
			lIntent.putExtra(
					"to",
					"p"
							+ mRecordBean.getUser_phone()
							+ "@"
							+ XmppConnectionManager.getInstance()
									.getConnection().getServiceName());
			lIntent.putExtra("thread_id", mRecordBean.getApply_id());
			lIntent.putExtras(bundle);
			startActivity(lIntent);
			// This screen closes after launching chat, so pressing back from chat does not return
			// here.
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the strip to the pager on every resume, including the first one right after
		// onCreate.
		tabs.setViewPager(pager);
	}
}
