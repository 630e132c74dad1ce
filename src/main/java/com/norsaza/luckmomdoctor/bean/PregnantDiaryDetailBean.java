/*
 * Holds the detail part of one diary entry, which PregnantDiaryDayBean keeps in its object_data
 * field. It contains an id, a mood value, a self_feel value, a pregnant_circle code and the list
 * of attached image ids.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

/**
 *  情况1、本月国孕期tw到tw* 7;按内容去不大于当前孕期天数的宝宝头像　　／instance.php/wxapp/pregnant_log/share_pregnant_head

 Data:id:self_feel:pregnant_circle
 *                             情况2、本月国孕期　　保胎日
         *                           情况3、当前是出院后
         *                           情况４、当前是月子期间，取情况3
         *                          情况5、宝宝生下后，取情况3*
         * 情况6、宝宝接近会走跑以后，有情况3变情况5
         *宝宝头像选择[孕期]返回：{"status":0,"data":{"life_date":"2015-05-01",
         * "id":2,"self_feel":2,"pregnant_circle":15}
         *
        * 获取指定日期的信息、孕期日记本[大图]  　　 /instance.php/wxapp/pregnant_log/detail
 Datatt:创建时间戳:更新时间戳:content:id:lift_date:life_date:log_type:low_height:mood_check:self_feel:user_id
 */
public class PregnantDiaryDetailBean extends BaseBean {
    /**
     * mood_evalue is text, while self_feel and pregnant_circle are ints, so a numeric mood must be
     * parsed by the caller.
     */
    private String mood_evalue;
    private int id;
    private int self_feel;
    private int pregnant_circle;
    /**
     * img_list is stored and returned as the same List reference, so adding to the returned list
     * changes this object. It is null until set, and an empty list is kept as empty.
     */
    private List<PictureIdBean> img_list;

    public String getMood_evalue() {
        return mood_evalue;
    }

    public void setMood_evalue(String mood_evalue) {
        this.mood_evalue = mood_evalue;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSelf_feel() {
        return self_feel;
    }

    public void setSelf_feel(int self_feel) {
        this.self_feel = self_feel;
    }

    public int getPregnant_circle() {
        return pregnant_circle;
    }

    public void setPregnant_circle(int pregnant_circle) {
        this.pregnant_circle = pregnant_circle;
    }

    public List<PictureIdBean> getImg_list() {
        return img_list;
    }

    public void setImg_list(List<PictureIdBean> img_list) {
        this.img_list = img_list;
    }
}
