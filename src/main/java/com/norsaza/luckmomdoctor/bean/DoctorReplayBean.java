package com.norsaza.luckmomdoctor.bean;

/**
 * 医生收到的一条用户评价：content 内容, score 满意度, user_phone / user_id 评价人。
 */
public class DoctorReplayBean extends BaseBean {
    private String content;
    private int score;
    private String user_phone;
    private int user_id;

    public String getContent() {
        return content;
    }

    public int getScore() {
        return score;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public int getUser_id() {
        return user_id;
    }
}
