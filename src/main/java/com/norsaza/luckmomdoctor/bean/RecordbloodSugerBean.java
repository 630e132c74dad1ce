/*
 * Holds one blood sugar entry: an int bs_type, its value as text and its time as text. The value
 * is never parsed here, so "5.6" stays a String until a caller converts it.
 */
package com.norsaza.luckmomdoctor.bean;

public class RecordbloodSugerBean extends BaseBean {
    private int bs_type;
    private String bs_value;
    private String bs_time;

    public int getBs_type() {
        return bs_type;
    }

    public void setBs_type(int bs_type) {
        this.bs_type = bs_type;
    }

    public String getBs_value() {
        return bs_value;
    }

    public void setBs_value(String bs_value) {
        this.bs_value = bs_value;
    }

    public String getBs_time() {
        return bs_time;
    }

    public void setBs_time(String bs_time) {
        this.bs_time = bs_time;
    }
}
