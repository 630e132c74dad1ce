package com.norsaza.luckmomdoctor.bean;

/**
 * 筛选标签 /doctor/getSearchTags: title 显示名, field 提问时的参数名, val 参数值。
 * A chosen doctor is carried the same way, as field expect_doctor_id.
 */
public class ConsultCommonTagBean extends BaseBean {
    private String title;
    private String field;
    private int val;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public int getVal() {
        return val;
    }

    public void setVal(int val) {
        this.val = val;
    }
}
