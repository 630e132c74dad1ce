/*
 * Summarises one sport type with an int type code, a text duration sum, a text calorie sum and an
 * int count that defaults to 0. The duration and calorie sums are Strings here but doubles in
 * SportsCalorieBean, so moving values between the two classes requires parsing.
 */
package com.norsaza.luckmomdoctor.bean;

public class RecordSportsSportsumaryBean {
    private int sport_type;
    private String duration_time_sum;
    private String calorieio_sm;
    private int res_num;

    public int getSport_type() {
        return sport_type;
    }

    public void setSport_type(int sport_type) {
        this.sport_type = sport_type;
    }

    public String getDuration_time_sum() {
        return duration_time_sum;
    }

    public void setDuration_time_sum(String duration_time_sum) {
        this.duration_time_sum = duration_time_sum;
    }

    public String getCalorieio_sm() {
        return calorieio_sm;
    }

    public void setCalorieio_sm(String calorieio_sm) {
        this.calorieio_sm = calorieio_sm;
    }

    public int getRes_num() {
        return res_num;
    }

    public void setRes_num(int res_num) {
        this.res_num = res_num;
    }
}
