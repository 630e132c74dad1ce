/*
 * Carries one doctor's profile data: identity, hospital and department, ranks, follower and
 * service counts, duty, skill and introduction. Every member is a field with a plain getter and
 * setter, so nothing is computed, validated or defaulted beyond Java's 0 and null.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * data:service_count:follow cnt:doc_rank:hospital_rank:hospital:real_name:header_img:duty:depart:introduce:skill
 * @请求     8.我的更多界面数据  /instance.php/wxapp/doctor/detail_more
 * @返回    Data<br>
 service_count:follow_cnt:introduce:skill
 */
public class MoreHeadMessageBean extends BaseBean {
    private int doctor_id;
    private String header_img;
    private String real_name;
    private String hospital;
    private String depart;
    /**
     * Each rank is stored twice, as an int code here and as a display name in the matching _name
     * field. The setters are independent, so a caller that changes one must change the other
     * itself.
     */
    private int hospital_rank;
    private String hospital_rank_name;
    private int doc_rank;
    private String doc_rank_name;
    /**
     * follow_cnt and service_count are int counts with no lower bound enforced, so a negative
     * value passed to a setter is kept as is.
     */
    private int follow_cnt;
    private String duty;
    /**
     * skill and introduce hold free text that is stored unchanged and is null if never set.
     */
    private String skill;
    private String introduce;

    public int getService_count() {
        return service_count;
    }

    public void setService_count(int service_count) {
        this.service_count = service_count;
    }

    /**
     * Declared after its accessors. Java allows this, and the field still starts at 0 for each new
     * instance.
     */
    private int  service_count;

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getHeader_img() {
        return header_img;
    }

    public void setHeader_img(String header_img) {
        this.header_img = header_img;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public int getHospital_rank() {
        return hospital_rank;
    }

    public void setHospital_rank(int hospital_rank) {
        this.hospital_rank = hospital_rank;
    }

    public int getDoc_rank() {
        return doc_rank;
    }

    public void setDoc_rank(int doc_rank) {
        this.doc_rank = doc_rank;
    }

    public int getFollow_cnt() {
        return follow_cnt;
    }

    public void setFollow_cnt(int follow_cnt) {
        this.follow_cnt = follow_cnt;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getHospital_rank_name() {
        return hospital_rank_name;
    }

    public void setHospital_rank_name(String hospital_rank_name) {
        this.hospital_rank_name = hospital_rank_name;
    }

    public String getDoc_rank_name() {
        return doc_rank_name;
    }

    public void setDoc_rank_name(String doc_rank_name) {
        this.doc_rank_name = doc_rank_name;
    }
}
