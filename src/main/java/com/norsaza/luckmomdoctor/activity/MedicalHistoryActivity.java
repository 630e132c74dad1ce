/*
 * Shows one of three medical-history lists, chosen by the "health_flag" extra: 1 pregnancy, 2
 * family, 3 personal, defaulting to 1. The matching string extra is a comma-separated list of
 * indices into one of the label arrays. Each index is turned into its label, and the labels go
 * into a MedicalHistoryAdapter. An empty or missing list shows the no-data view instead.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MedicalHistoryAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.ArrayList;

public class MedicalHistoryActivity extends BaseActivity {

	private MedicalHistoryAdapter mAdapter;
	private int mIntFlag;
	@ViewInject(R.id.health_base_lv)
	private ListView mLvHealth;
	@ViewInject(R.id.relative_nodata)
	private View mVNoData;// 默认显示

	private TextView mTxtTitle;

	/**
	 * Entry 0 is blank, so stored indices effectively start at 1; e.g. "1,3" lists 妊高症史 and
	 * 巨大儿分娩史. The same layout applies to the two arrays below.
	 */
	private String[] mArrStrPregHistory = { " ", "妊高症史", "妊娠期糖尿病史", "巨大儿分娩史",
			"早产史", "染色体异常患儿史", "剖宫产史", "不孕史", "自然流产史", "人流史", "畸形胎儿分娩史",
			"胎死宫内史", "宫外孕史" };

	private String[] mArrStrFamilyString = { " ", "高血压", "糖尿病", "甲状腺", "肿瘤 " };
	private String[] mArrStrPersonalString = { " ", "慢性高血压", "I型糖尿病", "II型糖尿病",
			"肾病", "脂肪肝", "肝病", "甲亢 ", "胆结石", "肾结石", "尿道炎", "甲减", "亚临床甲减", "哮喘",
			"心脏病 ", "系统性红斑狼疮", "再生障碍性贫血", "特发性血小板减少性紫癜", "胆囊炎", "胰腺炎",
			"炎症性肠病 ", "便秘", "乳腺病", "过敏性疾病", "癫痫", "自身免疫病", "血液病", "牙龈炎",
			"男方染色体异常", "女方染色体异常", "子宫肌瘤", "子宫畸形", "霉菌性阴道炎", "滴虫性阴道炎",
			"细菌性阴道病", "梅毒", "淋病", "卵巢囊肿", "宫颈内口松弛", "肌瘤剔除术史 ", "卵巢囊肿手术史",
			"多囊卵巢综合征史" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_history);
		// Must precede the switch, which writes into the mTxtTitle that createTitle looks up.
		createTitle();
		ViewUtils.inject(this);
		// A flag outside 1–3 matches no case: the title stays empty and neither the list nor the
		// no-data view is changed.
		mIntFlag = getIntent().getIntExtra("health_flag", 1);
		// 判断显示什么数据
		switch (mIntFlag) {
		case 1:// 孕数史
			mTxtTitle.setText(getString(R.string.ly_pregnant_history));
			String strPregs = getIntent().getStringExtra("pregHistory");
			if (!StringUtils.isEmpty(strPregs)) {
				String[] preg = strPregs.split(",");
				ArrayList<String> preglist = new ArrayList<String>();
				for (int i = 0; i < preg.length; i++) {
					// Each comma-separated piece must be a plain decimal index within the array.
					// split does not trim, so "1, 3" throws NumberFormatException on " 3", and an
					// index ≥ the array length throws ArrayIndexOutOfBoundsException.
					String showpreg = mArrStrPregHistory[Integer.valueOf(
							preg[i]).intValue()];
					preglist.add(showpreg);
				}
				mAdapter = new MedicalHistoryAdapter(preglist,
						MedicalHistoryActivity.this);
				mLvHealth.setAdapter(mAdapter);
				mVNoData.setVisibility(View.GONE);
				mLvHealth.setVisibility(View.VISIBLE);
			} else {
				mVNoData.setVisibility(View.VISIBLE);
				mLvHealth.setVisibility(View.GONE);
			}

			break;
		case 2:// 家族史
			mTxtTitle.setText(getString(R.string.ly_family_history));
			String familys = getIntent().getStringExtra("familyHistory");
			if (!StringUtils.isEmpty(familys)) {
				String[] family = familys.split(",");
				ArrayList<String> familylist = new ArrayList<String>();
				for (int i = 0; i < family.length; i++) {
					String showfamily = mArrStrFamilyString[Integer.valueOf(
							family[i]).intValue()];
					familylist.add(showfamily);
				}
				mAdapter = new MedicalHistoryAdapter(familylist,
						MedicalHistoryActivity.this);
				mLvHealth.setAdapter(mAdapter);
				mVNoData.setVisibility(View.GONE);
				mLvHealth.setVisibility(View.VISIBLE);
			} else {
				mVNoData.setVisibility(View.VISIBLE);
				mLvHealth.setVisibility(View.GONE);
			}

			break;
		case 3:// 个人史
			mTxtTitle.setText(getString(R.string.ly_persoanl_history));
			String personals = getIntent().getStringExtra("personalHistory");
			if (!StringUtils.isEmpty(personals)) {
				String[] personal = personals.split(",");
				ArrayList<String> personallist = new ArrayList<String>();
				for (int i = 0; i < personal.length; i++) {
					String showpersonal = mArrStrPersonalString[Integer
							.valueOf(personal[i]).intValue()];
					personallist.add(showpersonal);
				}
				mAdapter = new MedicalHistoryAdapter(personallist,
						MedicalHistoryActivity.this);
				mLvHealth.setAdapter(mAdapter);
				mVNoData.setVisibility(View.GONE);
				mLvHealth.setVisibility(View.VISIBLE);
			} else {
				mVNoData.setVisibility(View.VISIBLE);
				mLvHealth.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.ly_pregnant_history);
		initTitleView();
		mTxtTitle = (TextView) findViewById(R.id.title_middle_text);
		// Cleared here; onCreate sets the real title once the flag is known.
		mTxtTitle.setText("");
	}
}
