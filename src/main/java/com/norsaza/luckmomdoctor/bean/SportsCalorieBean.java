/*
 * Carries one day's sport and calorie totals with no computation of its own. consume_total is the
 * only String; the other figures are doubles, except for the int res_num.
 */
package com.norsaza.luckmomdoctor.bean;

public class SportsCalorieBean extends BaseBean {
    private String sports_date; //运动时间
    private double duration_time_sum; //总时间
    private int res_num; //总次数
    /**
     * Starting as an empty string instead of null lets callers use the getter's result directly on
     * a new instance; calling the setter with null still replaces it.
     */
    private String consume_total = ""; //总消耗
    private double consume_base;
    /**
     * consume_base, consume_sports and base_sports_comsume are stored separately and never summed
     * here, so setting any of them leaves consume_total unchanged.
     */
    private double consume_sports;
    private double base_sports_comsume;
    private double calorieio_sm;


    public double getCalorieio_sm() {
        return calorieio_sm;
    }

    public void setCalorieio_sm(double calorieio_sm) {
        this.calorieio_sm = calorieio_sm;
    }

    public String getSports_date() {
        return sports_date;
    }

    public void setSports_date(String sports_date) {
        this.sports_date = sports_date;
    }

    public double getDuration_time_sum() {
        return duration_time_sum;
    }

    public void setDuration_time_sum(double duration_time_sum) {
        this.duration_time_sum = duration_time_sum;
    }

    public int getRes_num() {
        return res_num;
    }

    public void setRes_num(int res_num) {
        this.res_num = res_num;
    }

    public String getConsume_total() {
        return consume_total;
    }

    public void setConsume_total(String consume_total) {
        this.consume_total = consume_total;
    }

    public double getConsume_base() {
        return consume_base;
    }

    public void setConsume_base(double consume_base) {
        this.consume_base = consume_base;
    }

    public double getConsume_sports() {
        return consume_sports;
    }

    public void setConsume_sports(double consume_sports) {
        this.consume_sports = consume_sports;
    }

    public double getBase_sports_comsume() {
        return base_sports_comsume;
    }

    public void setBase_sports_comsume(double base_sports_comsume) {
        this.base_sports_comsume = base_sports_comsume;
    }
}
