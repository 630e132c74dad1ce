/*
 * Holds the int values examcht and exam_week plus a list of RecordInspectionCheckBean entries;
 * getCheck returns the stored list reference itself, so a caller that edits that list changes this
 * bean's contents.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class RecordInspectionBean extends BaseBean {
    private int examcht;
    private int exam_week;
    private List<RecordInspectionCheckBean> check;


    public int getExamcht() {
        return examcht;
    }

    public void setExamcht(int examcht) {
        this.examcht = examcht;
    }

    public int getExam_week() {
        return exam_week;
    }

    public void setExam_week(int exam_week) {
        this.exam_week = exam_week;
    }

    public List<RecordInspectionCheckBean> getCheck() {
        return check;
    }
}
