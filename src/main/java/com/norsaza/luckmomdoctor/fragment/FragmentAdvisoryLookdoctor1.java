/*
 * Shows a searchable, paged list of doctors in a pull-to-refresh list and opens a doctor's detail
 * screen when a row is tapped. onCreateView builds the views and listeners through initListView.
 * Each onResume, pull-down refresh or search-text change clears the shared mList, bumps
 * requestSerial and asks requestGetMyClient for a page. Its success callback appends that page to
 * mList and records the paging state in pageInfo and in the list's tag. Scrolling to the last row
 * while the tag is 1 fetches the next page, and blotCauser sets the rank filters and restarts the
 * search.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.AdvisoryLookDoctorAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.MyQRCodeBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.ui.MyDoctorDetailActivity;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class FragmentAdvisoryLookdoctor1 extends Fragment {

	private List<DoctorBean> mList;//数据源
	private AdvisoryLookDoctorAdapter mAdapter;
	private PageInfo pageInfo;
	private String currentText;// 搜索字段
	private PullToRefreshListView pull_my_consult;
	private View lvCicle_footer;
	private ProgressBar lvNews_foot_progress;
	private TextView lvCicle_foot_more;
	private int producer_id;
	/**
	 * Chooses the endpoint: true searches all doctors and false lists followed doctors. onCreate
	 * restores it from the arguments.
	 */
	private boolean isRequest;
	private View view;
	private EditText edttxt_search;
	/**
	 * Rank filters sent with every request, where 0 leaves that filter out; they are set only
	 * through blotCauser.
	 */
	private int boltHospital;
	private int boltJob;
	/**
	 * Incremented each time mList is cleared, so callbacks from earlier requests can tell they are
	 * out of date.
	 */
	private int requestSerial;

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_advisory_lookdoctor1, null);
		pull_my_consult = (PullToRefreshListView) view.findViewById(R.id.pull_my_consult);
		initListView();
		return view;
	}

	/** The system re-creates the fragment through this constructor; onCreate reads isRequest back from the arguments. */
	public FragmentAdvisoryLookdoctor1() {
	}

	/**
	 * Stores the flag in the arguments as well as in the field, so the value survives when the
	 * system re-creates the fragment with the empty constructor.
	 */
	public FragmentAdvisoryLookdoctor1(boolean isRequest) {
		super();
		this.isRequest = isRequest;
		Bundle args = new Bundle();
		args.putBoolean("isRequest", isRequest);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRequest = getArguments().getBoolean("isRequest");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so coming back from the detail screen drops any pages
		// loaded so far.
		initFrameListViewData();
	}

	/**
	 * Posts one request for a page of 20 rows with the current filters and keyword. Results are
	 * only appended, so callers clear mList first when they want a fresh list.
	 */
	private void requestGetMyClient(String keyword, int pageIndex) {
		// Snapshot of the serial at send time, compared with the live counter in the callback.
		final int serial = requestSerial;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page_size", "20"));
		list.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		if (boltHospital != 0) {
			list.add(new BasicNameValuePair("hospital_rank", String.valueOf(boltHospital)));
		}
		if (boltJob != 0) {
			list.add(new BasicNameValuePair("doc_rank", String.valueOf(boltJob)));
		}
		// A null or empty keyword sends no key parameter, for example after blotCauser empties the
		// search box.
		if (keyword != null && !"".equals(keyword)) {
			list.add(new BasicNameValuePair("key", keyword));
		}
		String strHost;
		if (isRequest) {
			strHost = "http://service-host.example/ask/searchDocList";
		} else {
			strHost = "http://service-host.example/ask/myfollowDoc";
		}
		ApiClient.post(strHost, list, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				// An answer to a request made before the list was last cleared is dropped.
				if (serial != requestSerial) {
					return;
				}
				Gson gson = new Gson();
				JsonObject l_JsonObject = bizdata.getAsJsonObject();
				JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
				JsonElement l_eleList = l_JsonObject.getAsJsonArray("list");
				pageInfo = gson.fromJson(l_elePageinfo, PageInfo.class);
				List<DoctorBean> l_recordList = gson.fromJson(l_eleList, new TypeToken<List<DoctorBean>>() {
				}.getType());
				// Checked before appending, so only a first page into an empty list scrolls back
				// to the top.
				boolean l_fresh = mList.isEmpty();
				mList.addAll(l_recordList);
				// Tag 1 means more pages remain and 3 means everything is loaded. For example,
				// page_no 2 of page_total 5 gives 1, and page_no 5 of 5 gives 3.
				if (pageInfo.getPage_total() > pageInfo.getPage_no()) {// 还有数据
					lvCicle_foot_more.setText(R.string.load_more);
					pull_my_consult.setTag(1);
				} else {
					pull_my_consult.setTag(3);
					lvCicle_foot_more.setText(R.string.load_full);
				}
				lvNews_foot_progress.setVisibility(View.GONE);
				pull_my_consult.onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				if (l_fresh) {
					pull_my_consult.setSelection(0);
				}
				mAdapter.notifyDataSetChanged();
			}

		});
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void initListView() {
		edttxt_search = (EditText) view.findViewById(R.id.edttxt_search);
		edttxt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					String temp = s.toString();
					currentText = temp;
					// An emptied box reloads page 1 with no keyword. Any other text clears the
					// list, invalidates older requests and starts a new search with page_no 0.
					if (temp.length() == 0) {
						initFrameListViewData();
					} else {
						mList.clear();
						requestSerial++;
						requestGetMyClient(temp, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// mList is the adapter's backing list, so clearing it or appending to it and then calling
		// notifyDataSetChanged updates the rows.
		mList = new ArrayList<DoctorBean>();
		pageInfo = new PageInfo();

		mAdapter = new AdvisoryLookDoctorAdapter((LMApplication) getActivity().getApplicationContext(), mList);
		lvCicle_footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer.findViewById(R.id.listview_foot_progress);

		pull_my_consult.setAdapter(mAdapter);
		pull_my_consult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header, so data row i sits at position i + 1;
				// for example, position 3 opens mList.get(2).
				if (position != 0) {
					Intent lIntent = new Intent(getActivity(), MyDoctorDetailActivity.class);
					DoctorBean lBean = mList.get(position - 1);
					MyQRCodeBean bean = new MyQRCodeBean();
					bean.setBelong_doctor_id(lBean.getDoctor_id());
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", bean);
					lIntent.putExtras(bundle);
					startActivity(lIntent);
				}
			}
		});

		pull_my_consult.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event so the pull-to-refresh list keeps its own header handling.
				pull_my_consult.onScrollStateChanged(view, scrollState);
				if (!mList.isEmpty()) {
					boolean scrollEnd = false;
					try {
						// With the header at position 0, the last data row is at position
						// mList.size(); for example, 20 rows end when position 20 is the last one
						// visible.
						if (mList.size() == view.getLastVisiblePosition()) {
							scrollEnd = true;
						}
					} catch (Exception e) {
						scrollEnd = false;
					}

					int lvDataState = StringUtils.toInt(pull_my_consult.getTag());// 判断是否有数据

					// Only state 1 starts a load. Setting tag 2 right away blocks repeat loads
					// from further scroll events until the callback sets 1 or 3 again.
					if (scrollEnd && lvDataState == 1) {
						pull_my_consult.setTag(2);
						lvCicle_foot_more.setText(R.string.load_ing);
						lvNews_foot_progress.setVisibility(View.VISIBLE);
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {// 如果没加载完
							requestGetMyClient(currentText, pageInfo.getPage_no() + 1);
						} else {
							Toast.makeText(getActivity(), "已加载全部", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				pull_my_consult.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		pull_my_consult.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initFrameListViewData();
			}
		});
	}

	/**
	 * 初始化第一页 listview的数据
	 */
	private void initFrameListViewData() {
		mList.clear();// 清除数据
		// Makes callbacks still pending from before the clear drop their rows instead of appending
		// them to the new list.
		requestSerial++;
		mAdapter.notifyDataSetChanged();
		// Always true right after the clear, so every call ends in a page 1 request.
		if (mList.isEmpty()) {
			requestGetMyClient(currentText, 1);
		}
	}

	/**
	 * The filters apply to this request and all later ones until this is called again. currentText
	 * is reset, so pages loaded by scrolling carry no keyword.
	 */
	public void blotCauser(int boltHospital, int boltJob) {
		this.boltHospital = boltHospital;
		this.boltJob = boltJob;
		currentText = "";
		// setText("") reaches the TextWatcher, which clears the list and loads page 1 with the filter
		edttxt_search.setText("");
	}
}
