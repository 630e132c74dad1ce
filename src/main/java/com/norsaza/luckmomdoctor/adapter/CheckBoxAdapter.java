/*
 * Listens to a check box whose tag holds an integer id and records the checked ids in a map shared
 * with the caller. While the box is checked it hides the given view; when unchecked it removes the
 * id and shows the view again.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.View;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.Map;

public class CheckBoxAdapter implements CompoundButton.OnCheckedChangeListener {
	private View mView;
	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();  
	public CheckBoxAdapter(View v,Map<Integer, Boolean> isCheckMap) {
		mView = v;
		this.isCheckMap=isCheckMap;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int radiaoId=Integer.parseInt(buttonView.getTag().toString());
		if (isChecked) {
			isCheckMap.put(radiaoId, (Boolean) isChecked);
			mView.setVisibility(View.GONE);
		}else {
			isCheckMap.remove(radiaoId);
			mView.setVisibility(View.VISIBLE);
		}
	}
}
