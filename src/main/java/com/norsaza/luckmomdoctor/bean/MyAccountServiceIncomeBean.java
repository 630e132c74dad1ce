/*
 * Holds one service-income entry: the buyer's type, id, name, phone and backname, the consult
 * type, the price terms and the expiry. Each field has a plain getter and setter. No total, date
 * or flag is derived here, so unset fields read 0, 0.0 or null.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * Data:user_type:user_id:user_name:backname:consult_type:
 * ds_custom_price:expired_time:buy_weeks:week_price: price_type:use_coupon:user_phone
 */
public class MyAccountServiceIncomeBean extends BaseBean {
    private int user_type;
    private int user_id;
    private String user_name;
    private String backname;
    private int consult_type;
    /**
     * Both prices are double, so a sum such as 0.1 + 0.2 comes out as 0.30000000000000004. Round
     * before showing or comparing amounts.
     */
    private double ds_custom_price;
    /**
     * expired_time is kept as text with no parsing or range check.
     */
    private String expired_time;
    /**
     * buy_weeks is an int count, and a negative or zero value is stored without complaint.
     */
    private int buy_weeks;
    private double week_price;
    /**
     * price_type and use_coupon are raw int codes. Nothing here restricts them to a known set of
     * values.
     */
    private int price_type;
    private int use_coupon;
    /**
     * user_phone, like the other text fields, is stored unchanged and is null until set.
     */
    private String user_phone;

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

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getBackname() {
        return backname;
    }

    public void setBackname(String backname) {
        this.backname = backname;
    }

    public int getConsult_type() {
        return consult_type;
    }

    public void setConsult_type(int consult_type) {
        this.consult_type = consult_type;
    }

    public double getDs_custom_price() {
        return ds_custom_price;
    }

    public void setDs_custom_price(double ds_custom_price) {
        this.ds_custom_price = ds_custom_price;
    }

    public String getExpired_time() {
        return expired_time;
    }

    public void setExpired_time(String expired_time) {
        this.expired_time = expired_time;
    }

    public int getBuy_weeks() {
        return buy_weeks;
    }

    public void setBuy_weeks(int buy_weeks) {
        this.buy_weeks = buy_weeks;
    }

    public double getWeek_price() {
        return week_price;
    }

    public void setWeek_price(double week_price) {
        this.week_price = week_price;
    }

    public int getPrice_type() {
        return price_type;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }

    public int getUse_coupon() {
        return use_coupon;
    }

    public void setUse_coupon(int use_coupon) {
        this.use_coupon = use_coupon;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }
}
