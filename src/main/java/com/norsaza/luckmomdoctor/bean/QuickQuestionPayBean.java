/*
 * Mutable carrier for a pending question or order on its way to the payment screen. Every field
 * has a getter and a setter, and any field a source does not set keeps null or 0.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 快速提问/问诊订单的支付信息，由提问界面或问诊订单传给支付界面。
 * price is a double: the question form sets it from an int, the order list from a Double.
 */
public class QuickQuestionPayBean extends BaseBean {
    private String content;
    /**
     * Name and value of the chosen filter. They are sent as a pair, and the value is held as text
     * even where the source tag stores an int.
     */
    private String current_parmas;// 筛选参数
    private String current_parmas_value;// 筛选参数值
    /**
     * Image ids held as one string, not as a list.
     */
    private String img_file_ids;
    /**
     * An int price of 30 is stored as 30.0, and String.valueOf would show it as 30.0.
     */
    private double price;
    /**
     * 0 when not set.
     */
    private int apply_id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCurrent_parmas() {
        return current_parmas;
    }

    public void setCurrent_parmas(String current_parmas) {
        this.current_parmas = current_parmas;
    }

    public String getCurrent_parmas_value() {
        return current_parmas_value;
    }

    public void setCurrent_parmas_value(String current_parmas_value) {
        this.current_parmas_value = current_parmas_value;
    }

    public String getImg_file_ids() {
        return img_file_ids;
    }

    public void setImg_file_ids(String img_file_ids) {
        this.img_file_ids = img_file_ids;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getApply_id() {
        return apply_id;
    }

    public void setApply_id(int apply_id) {
        this.apply_id = apply_id;
    }
}
