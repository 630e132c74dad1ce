/*
 * Read-only monthly account entry. The amounts are strings as received, and flow_type sets the
 * direction: 1 shows as income, while 2 or the default 0 is an expense.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 某月的一条资金明细 (month_data_list of /account/getaccountlogBymonth)
 * Data:log_id:create_date:flow_free_money:comment:flow_type:desc:final_free_money
 * flow_type 1:收入 其他:支出
 */
public class MyAccountlMonthDataBean extends BaseBean {
    private int log_id;
    private String create_date;
    /**
     * The money values stay strings, so any sum or comparison needs parsing first.
     */
    private String flow_free_money;
    private String comment;
    private int flow_type;
    private String desc;
    private String final_free_money;

    public int getLog_id() {
        return log_id;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getFlow_free_money() {
        return flow_free_money;
    }

    public String getComment() {
        return comment;
    }

    public int getFlow_type() {
        return flow_type;
    }

    public String getDesc() {
        return desc;
    }

    public String getFinal_free_money() {
        return final_free_money;
    }
}
