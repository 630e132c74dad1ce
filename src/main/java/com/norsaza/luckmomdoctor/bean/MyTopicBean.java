/*
 * Read-only topic entry: a numeric id plus a display name, with no setters.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 我的专题 /doctor/getMyTopicList
 * Data[id:topic_name]
 */
public class MyTopicBean extends BaseBean {
    private int id;
    private String topic_name;

    public int getId() {
        return id;
    }

    public String getTopic_name() {
        return topic_name;
    }
}
