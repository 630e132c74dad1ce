/*
 * Collects one day's sport data: a date, config text, a RecordSportConsumeBean total, a list of
 * RecordSportsSportsumaryBean per-type summaries, and the user id. Unlike most sibling beans it
 * declares no superclass. References are stored and returned as given, so consume and type_sumarry
 * stay null until they are set.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class RecordSportBean {
    private String sports_date; //运动日期
    private String config;

    private RecordSportConsumeBean consume;
    /**
     * The field and its getter and setter all spell type_sumarry this way; renaming any of them
     * changes the name that reflection-based tools see.
     */
    private List<RecordSportsSportsumaryBean> type_sumarry;

    private int user_id;

    public RecordSportConsumeBean getConsume() {
        return consume;
    }

    public void setConsume(RecordSportConsumeBean consume) {
        this.consume = consume;
    }

    public List<RecordSportsSportsumaryBean> getType_sumarry() {
        return type_sumarry;
    }

    public void setType_sumarry(List<RecordSportsSportsumaryBean> type_sumarry) {
        this.type_sumarry = type_sumarry;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getSports_date() {
        return sports_date;
    }

    public void setSports_date(String sports_date) {
        this.sports_date = sports_date;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
