/*
 * Bundles one user's weight reading with lists of RecordBloodPressBean and RecordbloodSugerBean
 * entries and a minimum and maximum expected weight. Every weight value is a String, unlike the
 * doubles in RecordWeightBean, so checking a reading against the range needs parsing first. List
 * getters and setters pass references through without copying.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class RecordKPIBean extends BaseBean {
    private int user_id;
    private String weight_date; //体重日期
    private String weight; //体重
    private List<RecordBloodPressBean> bp_data;
    private List<RecordbloodSugerBean> bs_data;
    /**
     * Nothing here ties the minimum to the maximum, and comparing them as text misorders values:
     * "9.5" sorts after "10" as a string, so convert all three values to numbers before testing
     * whether a reading falls in the range.
     */
    private String expect_weight_min;
    private String expect_weight_max;

    public List<RecordBloodPressBean> getBp_data() {
        return bp_data;
    }

    public void setBp_data(List<RecordBloodPressBean> bp_data) {
        this.bp_data = bp_data;
    }

    public List<RecordbloodSugerBean> getBs_data() {
        return bs_data;
    }

    public void setBs_data(List<RecordbloodSugerBean> bs_data) {
        this.bs_data = bs_data;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getWeight_date() {
        return weight_date;
    }

    public void setWeight_date(String weight_date) {
        this.weight_date = weight_date;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getExpect_weight_min() {
        return expect_weight_min;
    }

    public void setExpect_weight_min(String expect_weight_min) {
        this.expect_weight_min = expect_weight_min;
    }

    public String getExpect_weight_max() {
        return expect_weight_max;
    }

    public void setExpect_weight_max(String expect_weight_max) {
        this.expect_weight_max = expect_weight_max;
    }
}
