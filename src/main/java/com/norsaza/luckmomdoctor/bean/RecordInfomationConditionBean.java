/*
 * Holds a user's pregnancy history, own and family disease text, and values for psychology, diet,
 * sports type and marriage.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 *
 *妊娠史
 * 孕前疾病或者家族病,放在妊娠体征需病/家族病
 *Datauser_id:pregnant_history:private_dease: famil_dease:psychology:diet:sports_type:marriage
 */
public class RecordInfomationConditionBean extends  BaseBean {
    private int user_id;
    private String pregnant_history;
    private String famil_dease;
    private String psychology;
    private int diet;
    private int sports_type;
    private int marriage;
    /**
     * psychology, diet, sports_type and marriage have getters only, so within this class they stay
     * null or 0 unless the fields are written without a setter.
     */
    public String getPsychology() {
        return psychology;
    }
    public int getDiet() {
        return diet;
    }
    public int getSports_type() {
        return sports_type;
    }
    public int getMarriage() {
        return marriage;
    }

    public String getPrivate_dease() {
        return private_dease;
    }

    public void setPrivate_dease(String private_dease) {
        this.private_dease = private_dease;
    }

    /**
     * Declared after its accessors, which has no effect. Like the other text fields, it is null
     * until set.
     */
    private String private_dease;

    public String getFamil_dease() {
        return famil_dease;
    }

    public void setFamil_dease(String famil_dease) {
        this.famil_dease = famil_dease;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getPregnant_history() {
        return pregnant_history;
    }

    public void setPregnant_history(String pregnant_history) {
        this.pregnant_history = pregnant_history;
    }
}
