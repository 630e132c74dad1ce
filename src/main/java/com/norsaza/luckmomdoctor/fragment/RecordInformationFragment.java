/*
 * Shows a summary of one user's pregnancy record. The record arrives through the constructor and
 * is read back from the arguments in onCreate. onCreateView inflates the layout once, binds the
 * text views in init, then posts the record's user_id. The success callback parses the reply with
 * Gson and passes it to initData, which turns numeric codes into labels from fixed tables and
 * fills the views. Whenever the page becomes visible, setUserVisibleHint calls
 * SQLService.deleteType for this user and links the tab strip to the pager.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.bean.RecordInFormationPregnantBean;
import com.norsaza.luckmomdoctor.bean.RecordInfomationBean;
import com.norsaza.luckmomdoctor.bean.RecordInfomationConditionBean;
import com.norsaza.luckmomdoctor.bean.RecordInformationContactBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.widget.CategoryTabStrip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Dependencies arrive through the constructor, and the record is also kept in the arguments so
 * the system can re-create the fragment; the ValidFragment lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class RecordInformationFragment extends Fragment {

	/**
	 * Kept for the fragment's whole life, so the layout is inflated, and the request sent, only
	 * once per instance even when the view is rebuilt.
	 */
	private View rootView;

	/**
	 * Bound by init and written only by initData, so init must run before the reply arrives.
	 */
	private TextView txt_name, txt_year, txt_marriage, pregant_time, txt_job, txt_education, txt_domain, txt_bmi_value, txt_count_grow, txt_pregancy_history_value, txt_family_history_value, txt_person_history_value, txt_baby_count, txt_mind_value, txt_diet_value, txt_sport_value;

	/**
	 * Its user_id keys both the network request and the deleteType call.
	 */
	private RecordBean mRecordBean;
	/**
	 * Set by the constructor, or looked up from the host activity in setUserVisibleHint when the
	 * system re-created the fragment.
	 */
	private ViewPager pager ;
	private CategoryTabStrip tabs;

	/** The system re-creates the fragment through this constructor; the record comes back from the arguments, the tab strip and pager from the host. */
	public RecordInformationFragment() {
	}

	/**
	 * Keeps the record under the key "bean", which onCreate reads; the two keys must stay the
	 * same.
	 */
	public RecordInformationFragment(RecordBean mRecordBean,CategoryTabStrip tabs, ViewPager pager) {
		super();
		this.mRecordBean = mRecordBean;
		this.tabs = tabs;
		this.pager = pager;
		Bundle args = new Bundle();
		args.putSerializable("bean", mRecordBean);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces whatever the constructor set, so after re-creation the arguments are the
		// record's only source.
		mRecordBean = (RecordBean) getArguments().getSerializable("bean");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Runs every time the page becomes visible: calls deleteType on the shared SQLService
			// with type 9 and this record's user id.
			SQLService.getInstance().deleteType(9, mRecordBean.getUser_id(), null);
			if (tabs == null) {
				// re-created by the system: the tab strip and pager are the host's
				tabs = (CategoryTabStrip) getActivity().findViewById(R.id.category_strip);
				pager = (ViewPager) getActivity().findViewById(R.id.myViewPager);
			}
			// Re-links the tab strip to the pager on each visible change, with either the
			// constructor's pair or the host's.
			tabs.setViewPager(pager);
		}

		// The base hint is updated only after this fragment's own work is done.
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view may still sit in its old container; a View can have only one parent, so it
		// is removed before being returned, or adding it again would throw IllegalStateException.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// Inflated with no parent, since the framework attaches the returned view; init comes
			// before the request so the views exist when the reply is handled.
			rootView = inflater.inflate(R.layout.fragment_record_information, null);
			init();
			requestGetInfomation();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The start and end calls use the same page name and pair onResume with onPause.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Looks up each TextView in rootView, so rootView must already be inflated.
	 */
	private void init() {

		txt_name = (TextView) rootView.findViewById(R.id.txt_name);
		txt_year = (TextView) rootView.findViewById(R.id.txt_year);
		txt_marriage = (TextView) rootView.findViewById(R.id.txt_marriage);
		pregant_time = (TextView) rootView.findViewById(R.id.pregant_time);
		txt_job = (TextView) rootView.findViewById(R.id.txt_job);
		txt_education = (TextView) rootView.findViewById(R.id.txt_education);
		txt_domain = (TextView) rootView.findViewById(R.id.txt_domain);
		txt_bmi_value = (TextView) rootView.findViewById(R.id.txt_bmi_value);
		txt_count_grow = (TextView) rootView.findViewById(R.id.txt_count_grow);
		txt_pregancy_history_value = (TextView) rootView.findViewById(R.id.txt_pregancy_history_value);
		txt_family_history_value = (TextView) rootView.findViewById(R.id.txt_family_history_value);
		txt_person_history_value = (TextView) rootView.findViewById(R.id.txt_person_history_value);
		txt_baby_count = (TextView) rootView.findViewById(R.id.txt_baby_count);
		txt_mind_value = (TextView) rootView.findViewById(R.id.txt_mind_value);
		txt_diet_value = (TextView) rootView.findViewById(R.id.txt_diet_value);
		txt_sport_value = (TextView) rootView.findViewById(R.id.txt_sport_value);
	}

	/**
	 * Sends user_id as a form parameter; onStart and onStop do nothing, so all handling happens in
	 * onResultSuccess.
	 */
	private void requestGetInfomation() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(mRecordBean.getUser_id())));
		ApiClient.post("http://api.example/users/getpregnantInfoSummary", list, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				// Maps the reply's data element onto RecordInfomationBean, whose contact, pregnant
				// and condition parts initData reads.
				Gson gson = new Gson();
				RecordInfomationBean lBean = gson.fromJson(bizdata, RecordInfomationBean.class);
				initData(lBean);
			}
		});
	}

	/**
	 * Each code field is an index into a label table built here; most are 0-based, occupation and
	 * psychology are 1-based.
	 */
	private void initData(RecordInfomationBean bean) {

		RecordInformationContactBean contactBean = bean.getContact();

		txt_name.setText(contactBean.getReal_name());

		String[] strjob = new String[10];
		strjob[0] = "政企中高管理者";
		strjob[1] = "专业技术人员(医生、律师、运动员)";
		strjob[2] = "行政人员（文员、办事员等";
		strjob[3] = "服务人员(导游、售货员、家政等)";
		strjob[4] = "工业生产者(工人、司机等)";
		strjob[5] = "农业生产者(农林牧渔)";
		strjob[6] = "军人";
		strjob[7] = "学生";
		strjob[8] = "无工作";
		strjob[9] = "其他";

		// Occupation is 1-based: code 3 shows strjob[2]. Codes outside 1 to 10 show a blank.
		if(contactBean.getOccupation() <= 10 && contactBean.getOccupation() > 0){
			System.out.println("============>" + contactBean.getOccupation());
			txt_job.setText(strjob[contactBean.getOccupation()-1]);
		}else{
			System.out.println("=======___=====>" + contactBean.getOccupation());
			txt_job.setText("  ");
		}

		String[] strDomain = new String[4];
		strDomain[0] = "IT及互联网领域";
		strDomain[1] = "医疗卫生领域";
		strDomain[2] = "生物化学领域";
		strDomain[3] = "体育运动领域";

		// work_field holds 0-based indexes split on commas; "0,2" gives ",label0,label2", each
		// label led by a comma. An empty or null value leaves the view as it is.
		if(contactBean.getWork_field() != null && !"".equals(contactBean.getWork_field())){
			String[] strDomainValue = contactBean.getWork_field().split(",");

			String strDomainVlaueTxt = "";
			for(int i = 0; i < strDomainValue.length; i++){
				strDomainVlaueTxt = strDomainVlaueTxt + "," + strDomain[Integer.valueOf(strDomainValue[i])];
			}
			txt_domain.setText(strDomainVlaueTxt);
		}
		
		String[] strEducation = new String[5];
		strEducation[0] = "研究生及以上";
		strEducation[1] = "本科及大专";
		strEducation[2] = "高中及中专";
		strEducation[3] = "初中及技校";
		strEducation[4] = "小学及以下";
		
		// Education is used directly as a 0-based index into five labels.
		txt_education.setText(strEducation[contactBean.getEducation()]);

		RecordInFormationPregnantBean pregnantBean = bean.getPregnant();

		String[] strFote = new String[3];
		strFote[0] = "单胞胎";
		strFote[1] = "双胞胎";
		strFote[2] = "多胞胎";

		// Foetus count and, below, conception type are 0-based indexes into three labels each.
		txt_count_grow.setText(strFote[pregnantBean.getFoetu_num()]);
		String[] strtype = new String[3];
		strtype[0] = "自然受孕";
		strtype[1] = "人工授精";
		strtype[2] = "试管婴儿";
		
		System.out.println(pregnantBean.getIngravidation_type() + "-------------------------------------");
		
		txt_baby_count.setText("" + strtype[pregnantBean.getIngravidation_type()]);
		// Appending to "" turns the BMI number into text.
		txt_bmi_value.setText(pregnantBean.getBmi() + "");

		// One yyyy-MM-dd format parses both the birthday and the last menstruation date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date date;
		try {
			// If the birthday is empty or fails to parse, calendar keeps the current time and the
			// age shown below is 0.
			if (contactBean.getBirthday() != null && !"".equals(contactBean.getBirthday())) {
				date = sdf.parse(contactBean.getBirthday());
				calendar.setTime(date);
			}

		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("y");
		}
		Calendar now = Calendar.getInstance();
		System.out.println("年: " + (now.get(Calendar.YEAR)) + "====" + calendar.get(Calendar.YEAR));

		// Age is the difference of calendar years only: someone born in December shows a full year
		// older from January of the next year.
		txt_year.setText((now.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)) + "");

		Date dateWeek = null;
		try {
			// An empty or unparsable date leaves dateWeek null.
			if (pregnantBean.getLast_menstruation() != null && !"".equals(pregnantBean.getLast_menstruation())) {
				dateWeek = sdf.parse(pregnantBean.getLast_menstruation());
				calendar.setTime(dateWeek);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// dateWeek stays null when the date is empty or unparsable, which gives the fixed 0-week
		// text. The week counts whole days from the last menstruation to now.
		if (dateWeek != null) {
			// Whole days elapsed, by integer division of milliseconds by 86,400,000; 100 days
			// gives 100 / 7 = 14 weeks.
			int dayNumber = (int) ((System.currentTimeMillis() - dateWeek.getTime()) / (24 * 3600 * 1000L));
			pregant_time.setText("怀孕期：" + (dayNumber / 7) + "周");
		} else {
			pregant_time.setText("怀孕期0周");
		}

		RecordInfomationConditionBean conditionBean = bean.getCondition();
		// Same pattern as work_field: comma-separated 0-based codes into 15 labels, each joined
		// with a leading comma.
		if(!"".equals(conditionBean.getPregnant_history()) && conditionBean.getPregnant_history() != null){
			String[] strPregnant = new String[15];
			strPregnant[0] = "妊高症史";
			strPregnant[1] = "妊娠期糖尿病史";
			strPregnant[2] = "巨大儿分娩史";
			strPregnant[3] = "早产史";
			strPregnant[4] = "染色体异常患儿史";
			strPregnant[5] = "剖宫产史";
			strPregnant[6] = "肌瘤剔除术史";
			strPregnant[7] = "多囊卵巢综合征史";
			strPregnant[8] = "不孕史";
			strPregnant[9] = "自然流产史";
			strPregnant[10] = "人流史";
			strPregnant[11] = "畸形胎儿分娩史";
			strPregnant[12] = "胎死宫内史";
			strPregnant[13] = "宫外孕史";
			strPregnant[14] = "卵巢囊肿手术史";
	
			String[] str = conditionBean.getPregnant_history().split(",");
	
			String pregancy_history = "";
	
			for (int i = 0; i < str.length; i++) {
				pregancy_history = pregancy_history + "," + strPregnant[Integer.valueOf(str[i])];
			}
			txt_pregancy_history_value.setText(pregancy_history);
		}
		
		if(conditionBean.getFamil_dease() != null && !"".equals(conditionBean.getFamil_dease())){
			// 家族史
			String[] strFamily = new String[4];
			strFamily[0] = "高血压";
			strFamily[1] = "糖尿病";
			strFamily[2] = "甲状腺";
			strFamily[3] = "肿瘤";
	
			// Unlike the other lists, the labels are joined with no separator, so "0,1" puts two
			// labels side by side.
			String[] strFamilyValue = conditionBean.getFamil_dease().split(",");
	
			String strFamily_history_value = "";
			for (int i = 0; i < strFamilyValue.length; i++) {
				strFamily_history_value = strFamily_history_value + strFamily[Integer.valueOf(strFamilyValue[i])];
			}
			txt_family_history_value.setText(strFamily_history_value);
		}


		// 39 labels indexed by 0-based codes, joined with a leading comma each as above.
		if(conditionBean.getPrivate_dease() != null && !"".equals(conditionBean.getPrivate_dease())){
			String[] strPersonHistory = new String[39];
			strPersonHistory[0] = "慢性高血压";
			strPersonHistory[1] = "I型糖尿病";
			strPersonHistory[2] = "II型糖尿病";
			strPersonHistory[3] = "肾病";
			strPersonHistory[4] = "脂肪肝";
			strPersonHistory[5] = "肝病";
			strPersonHistory[6] = "甲亢";
			strPersonHistory[7] = "胆结石";
			strPersonHistory[8] = "肾结石";
			strPersonHistory[9] = "尿道炎";
			strPersonHistory[10] = "甲减";
			strPersonHistory[11] = "亚临床甲减";
			strPersonHistory[12] = "哮喘";
			strPersonHistory[13] = "心脏病";
			strPersonHistory[14] = "系统性红斑狼疮";
			strPersonHistory[15] = "再生障碍性贫血";
			strPersonHistory[16] = "特发性血小板减少性紫癜";
			strPersonHistory[17] = "阑尾炎";
			strPersonHistory[18] = "胆囊炎";
			strPersonHistory[19] = "胰腺炎";
			strPersonHistory[20] = "炎症性肠病";
			strPersonHistory[21] = "便秘";
			strPersonHistory[22] = "乳腺病";
			strPersonHistory[23] = "过敏性疾病";
			strPersonHistory[24] = "癫痫";
			strPersonHistory[25] = "自身免疫病";
			strPersonHistory[26] = "血液病";
			strPersonHistory[27] = "牙龈炎";
			strPersonHistory[28] = "男方染色体异常";
			strPersonHistory[29] = "女方染色体异常";
			strPersonHistory[30] = "子宫肌瘤";
			strPersonHistory[31] = "子宫畸形";
			strPersonHistory[32] = "霉菌性阴道炎";
			strPersonHistory[33] = "滴虫性阴道炎";
			strPersonHistory[34] = "细菌性阴道病";
			strPersonHistory[35] = "梅毒";
			strPersonHistory[36] = "淋病";
			strPersonHistory[37] = "卵巢囊肿";
			strPersonHistory[38] = "宫颈内口松弛";

			String[] strPersonValue = conditionBean.getPrivate_dease().split(",");
			String strPerson_value_txt = "";
			for (int i = 0; i < strPersonValue.length; i++) {
				strPerson_value_txt = strPerson_value_txt + "," + strPersonHistory[Integer.valueOf(strPersonValue[i])];
			}
			txt_person_history_value.setText(strPerson_value_txt);
		}


		if(conditionBean.getPsychology() != null && !"".equals(conditionBean.getPsychology())){
			String[] strPhy = new String[3];
			strPhy[0] = "抑郁";
			strPhy[1] = "焦虑";
			strPhy[2] = "良好";

			// Psychology codes are 1-based: "2,3" shows ",label1,label2".
			String[] strArrayPhy = conditionBean.getPsychology().split(",");
			String StrPhyValue = "";
			for (int i = 0; i < strArrayPhy.length; i++) {
				StrPhyValue = StrPhyValue + "," + strPhy[Integer.valueOf(strArrayPhy[i])-1];
			}
			txt_mind_value.setText(StrPhyValue);
		}

		// Diet and sports share this three-grade table, each indexed directly by its 0-based code.
		String[] strDiet = new String[3];
		strDiet[0] = "好";
		strDiet[1] = "中";
		strDiet[2] = "差";
		txt_diet_value.setText(strDiet[conditionBean.getDiet()]);
		txt_sport_value.setText(strDiet[conditionBean.getSports_type()]);

		String[] strMarriage = new String[3];
		strMarriage[0] = "单身";
		strMarriage[1] = "已婚";
		strMarriage[2] = "离婚";

		// Marital status comes from the condition part, not the contact part, as a 0-based index
		// into three labels.
		txt_marriage.setText(strMarriage[conditionBean.getMarriage()]);

	}

}
