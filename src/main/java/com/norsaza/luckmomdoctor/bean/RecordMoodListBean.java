/*
 * Groups RecordMoodBean entries under one month string; getList returns the stored list itself, so
 * the caller and the bean both see later edits to it.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class RecordMoodListBean extends BaseBean {
    private String mood_month;//月份
    private List<RecordMoodBean> list;//集合

    public String getMood_month() {
        return mood_month;
    }

    public void setMood_month(String mood_month) {
        this.mood_month = mood_month;
    }

    public List<RecordMoodBean> getList() {
        return list;
    }

    public void setList(List<RecordMoodBean> list) {
        this.list = list;
    }
}
