/*
 * Holds three double calorie figures for sport data. The class does no arithmetic, so
 * consume_total is whatever value was set and is never derived from consume_base or
 * base_sports_comsume.
 */
package com.norsaza.luckmomdoctor.bean;

public class RecordSportConsumeBean extends BaseBean {
    private double consume_total;
    private double consume_base;
    private double base_sports_comsume;

    public double getConsume_total() {
        return consume_total;
    }

    public void setConsume_total(double consume_total) {
        this.consume_total = consume_total;
    }

    public double getConsume_base() {
        return consume_base;
    }

    public void setConsume_base(double consume_base) {
        this.consume_base = consume_base;
    }

    public double getBase_sports_comsume() {
        return base_sports_comsume;
    }

    public void setBase_sports_comsume(double base_sports_comsume) {
        this.base_sports_comsume = base_sports_comsume;
    }
}
