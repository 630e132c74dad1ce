/*
 * Reuses ConsultLookDoctorAdapter unchanged for doctors found by the filter screen's search,
 * passing context and list straight through.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;

import com.norsaza.luckmomdoctor.bean.DoctorBean;

import java.util.List;

/**
 * 筛选界面搜索到的医生列表，行与找医生列表相同。
 */
public class ConsultSearchAdapter extends ConsultLookDoctorAdapter {

    public ConsultSearchAdapter(Context context, List<DoctorBean> listDoctor) {
        super(context, listDoctor);
    }
}
