/*
 * Holds one scan-history row as mutable fields, each with a plain getter and setter and no
 * validation, so values are stored and returned unchanged. The int fields default to 0 and the
 * String fields default to null until they are set.
 */
package com.norsaza.luckmomdoctor.bean;

public class QRCodeScanHistoryBean extends BaseBean {
    private int log_id;
    private int user_type;
    private int user_id;
    private int producer_id;
    /**
     * got_nums is an int, so a count that was never set reads as 0 rather than as missing.
     */
    private int got_nums;
    private String tel_no;
    private String user_name;

    public int getLog_id() {
        return log_id;
    }

    public void setLog_id(int log_id) {
        this.log_id = log_id;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getProducer_id() {
        return producer_id;
    }

    public void setProducer_id(int producer_id) {
        this.producer_id = producer_id;
    }

    public int getGot_nums() {
        return got_nums;
    }

    public void setGot_nums(int got_nums) {
        this.got_nums = got_nums;
    }

    public String getTel_no() {
        return tel_no;
    }

    public void setTel_no(String tel_no) {
        this.tel_no = tel_no;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
