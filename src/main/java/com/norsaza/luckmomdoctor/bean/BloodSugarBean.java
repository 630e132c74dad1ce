/*
 * Serializable holder of blood sugar series over a date range. It is laid out like
 * BloodPressureBean, but with four Double lists instead of six Integer lists. Setters keep the
 * caller's list, and getters hand back the same reference.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class BloodSugarBean extends BaseBean {

    private String from_date;
    private String to_date;
    private int exist_left_data;
    private String last_menstruation;
    /**
     * All four lists are null until set. A list of Double may hold null elements, and unboxing one
     * into a double throws NullPointerException.
     */
    private List<Double> bs_values1;
    private List<Double> bs_values2;
    private List<Double> bs_values3;
    private List<Double> bs_values4;

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public String getFrom_date() {
        return this.from_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public String getTo_date() {
        return this.to_date;
    }

    public void setExist_left_data(int exist_left_data) {
        this.exist_left_data = exist_left_data;
    }

    public int getExist_left_data() {
        return this.exist_left_data;
    }

    public void setLast_menstruation(String last_menstruation) {
        this.last_menstruation = last_menstruation;
    }

    public String getLast_menstruation() {
        return this.last_menstruation;
    }

    public void setBs_values1(List<Double> bs_values1) {
        this.bs_values1 = bs_values1;
    }

    /**
     * Readers use getbs_valuesN, with a lowercase b, while writers use setBs_valuesN.
     */
    public List<Double> getbs_values1() {
        return this.bs_values1;
    }

    public void setBs_values2(List<Double> bs_values2) {
        this.bs_values2 = bs_values2;
    }

    public List<Double> getbs_values2() {
        return this.bs_values2;
    }

    public void setBs_values3(List<Double> bs_values3) {
        this.bs_values3 = bs_values3;
    }

    public List<Double> getbs_values3() {
        return this.bs_values3;
    }

    public void setBs_values4(List<Double> bs_values4) {
        this.bs_values4 = bs_values4;
    }

    public List<Double> getbs_values4() {
        return this.bs_values4;
    }
}
