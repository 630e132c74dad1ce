/*
 * Holds one of the user's coupon records as private fields, each with a getter and a setter and no
 * other logic. A getter returns exactly what its setter last stored, or 0, 0.0 or null if it was
 * never set. Field names match the keys listed in the class comment.
 */
package com.norsaza.luckmomdoctor.bean;

/**
         *返回用户的优惠券信息
 Data[
* consult_type:deduct_type:week_price:deduct_money:effect_days:used:expired:,user_phone:
user_name:producer_id:shuffle_code:expired_date:无排序
          ]
 * [我的可用优惠券页]
 */
public class LuckyCardBean extends BaseBean {
    private int consult_type;
    private int deduct_type;
    /**
     * Both money amounts are double, so arithmetic on them carries binary rounding. For example,
     * 0.1 + 0.2 yields 0.30000000000000004, so round before comparing or displaying them.
     */
    private double week_price;
    private double deduct_money;
    private int effect_days;
    /**
     * used and expired are plain ints. Nothing here limits them to 0 and 1 or keeps them
     * consistent with each other.
     */
    private int used;
    private int expired;
    private String user_phone;
    private String user_name;
    private int producer_id;
    private String shuffle_code;
    /**
     * expired_date is stored as text without parsing or format checks, and nothing links it to the
     * int expired field above.
     */
    private String expired_date;

    public int getProducer_id() {
        return producer_id;
    }

    public void setProducer_id(int producer_id) {
        this.producer_id = producer_id;
    }

    public String getShuffle_code() {
        return shuffle_code;
    }

    public void setShuffle_code(String shuffle_code) {
        this.shuffle_code = shuffle_code;
    }

    public String getExpired_date() {
        return expired_date;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public double getWeek_price() {
        return week_price;
    }

    public void setWeek_price(double week_price) {
        this.week_price = week_price;
    }

    public int getDeduct_type() {
        return deduct_type;
    }

    public void setDeduct_type(int deduct_type) {
        this.deduct_type = deduct_type;
    }

    public int getEffect_days() {
        return effect_days;
    }

    public void setEffect_days(int effect_days) {
        this.effect_days = effect_days;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public double getDeduct_money() {
        return deduct_money;
    }

    public void setDeduct_money(double deduct_money) {
        this.deduct_money = deduct_money;
    }

    public int getConsult_type() {
        return consult_type;
    }

    public void setConsult_type(int consult_type) {
        this.consult_type = consult_type;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }
}
