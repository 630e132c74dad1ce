/*
 * Read-only record that covers both a rating and a thanks message. Which id and phone fields apply
 * depends on user_type.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 用户对医生的评价或感谢：content 内容, score 1-5 满意度, desc/gift_type 感谢礼物,
 * user_type 1 为用户（user_*），否则为医生（doctor_*）。
 */
public class UserReplyBean extends BaseBean {
    private String content;
    private String desc;
    /**
     * Gift kind code, using the same numbering as UserThanksBean's gift_type; it is 0 when absent
     * from the data.
     */
    private int gift_type;
    private int score;
    /**
     * Check this before reading any ids: with 1 the user_* fields hold the author, and with any
     * other value the doctor_* fields do.
     */
    private int user_type;
    private String user_phone;
    private int user_id;
    private String doctor_phone;
    private int doctor_id;

    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public int getGift_type() {
        return gift_type;
    }

    public int getScore() {
        return score;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getDoctor_phone() {
        return doctor_phone;
    }

    public int getDoctor_id() {
        return doctor_id;
    }
}
