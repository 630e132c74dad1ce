/*
 * Groups income records under one month label. The getter returns the stored month_data_list
 * reference itself, so changes made to that list show in this object.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

/**
 * @请求    我的人民币收入   /bookkeeping/get_active_month_data   共用：人民币收入详情页
 * Data:create_month:month_data_list
 * 旧版界面的资金明细 /account/getAccountLog 每行一条：log_id，create_month 为其日期，month_data_list 只含这一条
 */
public class MyAccountMoneyDeatilsBean extends BaseBean {
    private String create_month;
    /**
     * log_id has a getter but no setter, so within this class it stays 0 unless something writes
     * the field directly.
     */
    private int log_id;
    private List<MyAccountlMonthDataBean> month_data_list;

    public String getCreate_month() {
        return create_month;
    }

    public void setCreate_month(String create_month) {
        this.create_month = create_month;
    }

    public List<MyAccountlMonthDataBean> getMonth_data_list() {
        return month_data_list;
    }

    public void setMonth_data_list(List<MyAccountlMonthDataBean> month_data_list) {
        this.month_data_list = month_data_list;
    }

    public int getLog_id() {
        return log_id;
    }
}
