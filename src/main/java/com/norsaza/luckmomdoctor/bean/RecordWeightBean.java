/*
 * Records one weight reading as a double, with a date string and a double expected range. The
 * numbers default to 0.0, so an unset range reads as 0.0 to 0.0 and a weight such as 62.0 falls
 * outside it; nothing here checks the minimum against the maximum or the reading against the
 * range.
 */
package com.norsaza.luckmomdoctor.bean;

public class RecordWeightBean extends BaseBean {
    private String weight_date;
    private double weight;

    private double expect_weight_min;
    private double expect_weight_max;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getWeight_date() {
        return weight_date;
    }

    public double getExpect_weight_min() {
        return expect_weight_min;
    }

    public void setExpect_weight_min(double expect_weight_min) {
        this.expect_weight_min = expect_weight_min;
    }

    public double getExpect_weight_max() {
        return expect_weight_max;
    }

    public void setExpect_weight_max(double expect_weight_max) {
        this.expect_weight_max = expect_weight_max;
    }

    public void setWeight_date(String weight_date) {
        this.weight_date = weight_date;
    }
}
