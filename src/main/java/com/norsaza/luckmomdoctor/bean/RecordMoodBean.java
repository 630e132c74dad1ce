/*
 * Stores one mood entry: its own id, the owning user id, a date string, an int rating, a mood_key
 * string and a free-text log. Each field is set and read on its own, with no cross-checks between
 * them.
 */
package com.norsaza.luckmomdoctor.bean;

public class RecordMoodBean extends BaseBean {
    private int id;
    private int user_id; //用户ID
    private String mood_date; //情绪日期
    /**
     * mood_evalue defaults to 0, so an entry whose rating was never set reads as 0.
     */
    private int mood_evalue; //情绪体验
    /**
     * mood_key is kept as raw text; this class neither splits nor validates it.
     */
    private String mood_key;
    private String mood_log; //心情日志

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMood_date() {
        return mood_date;
    }

    public void setMood_date(String mood_date) {
        this.mood_date = mood_date;
    }

    public int getMood_evalue() {
        return mood_evalue;
    }

    public void setMood_evalue(int mood_evalue) {
        this.mood_evalue = mood_evalue;
    }

    public String getMood_key() {
        return mood_key;
    }

    public void setMood_key(String mood_key) {
        this.mood_key = mood_key;
    }

    public String getMood_log() {
        return mood_log;
    }

    public void setMood_log(String mood_log) {
        this.mood_log = mood_log;
    }
}
