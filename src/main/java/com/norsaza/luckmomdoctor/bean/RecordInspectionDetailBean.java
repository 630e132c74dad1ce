/*
 * Carries one inspection result row: ids, exam and item names, a date, the result value and its
 * display text, a unit, an int deviation, and an image id with its description. It is a flat
 * mutable record with no logic, and every getter returns its field unchanged. Values such as
 * result_val and exam_date are text, so any numeric or date comparison needs parsing by the
 * caller.
 */
package com.norsaza.luckmomdoctor.bean;

public class RecordInspectionDetailBean extends BaseBean {
    private int user_exam_id;
    private String exam_name;
    private int id;
    private String exam_date;
    private String result_val;
    /**
     * deviation is an int that defaults to 0, so an unset deviation cannot be told apart from a
     * stored 0.
     */
    private int deviation;
    private String item_name;
    private String result_display;
    private String result_unit;
    /**
     * img_file_id is an int here, but RecordSugarBean keeps its img_file_id as a String, so values
     * moved between the two need conversion.
     */
    private int img_file_id;
    private String img_desc;


    public int getUser_exam_id() {
        return user_exam_id;
    }

    public void setUser_exam_id(int user_exam_id) {
        this.user_exam_id = user_exam_id;
    }

    public String getExam_name() {
        return exam_name;
    }

    public void setExam_name(String exam_name) {
        this.exam_name = exam_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getExam_date() {
        return exam_date;
    }

    public void setExam_date(String exam_date) {
        this.exam_date = exam_date;
    }

    public String getResult_val() {
        return result_val;
    }

    public void setResult_val(String result_val) {
        this.result_val = result_val;
    }

    public int getDeviation() {
        return deviation;
    }

    public void setDeviation(int deviation) {
        this.deviation = deviation;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getResult_display() {
        return result_display;
    }

    public void setResult_display(String result_display) {
        this.result_display = result_display;
    }

    public String getResult_unit() {
        return result_unit;
    }

    public void setResult_unit(String result_unit) {
        this.result_unit = result_unit;
    }

    public int getImg_file_id() {
        return img_file_id;
    }

    public void setImg_file_id(int img_file_id) {
        this.img_file_id = img_file_id;
    }

    public String getImg_desc() {
        return img_desc;
    }

    public void setImg_desc(String img_desc) {
        this.img_desc = img_desc;
    }
}
