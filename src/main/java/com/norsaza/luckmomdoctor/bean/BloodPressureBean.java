/*
 * Serializable holder of blood pressure series over a date range. It keeps the from and to dates
 * and the last menstruation date as strings, an int flag, and three systolic and three diastolic
 * integer lists matched by their 1 to 3 suffix. Setters store the given list itself and getters
 * return it, so changes made through either reference show up in the bean.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class BloodPressureBean extends BaseBean {

    private String from_date;
    private String to_date;
    /**
     * Kept as an int, not a boolean. The bean gives no meaning to its values, and it reads 0 when
     * unset.
     */
    private int exist_left_data;
    private String last_menstruation;
    /**
     * Each list is null until set. A caller pairing bp_systolic1 with bp_diastolic1 index by index
     * must check that both exist and have equal lengths, since nothing here enforces it.
     */
    private List<Integer> bp_systolic1;
    private List<Integer> bp_systolic2;
    private List<Integer> bp_systolic3;
    private List<Integer> bp_diastolic1;
    private List<Integer> bp_diastolic2;
    private List<Integer> bp_diastolic3;

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public String getFrom_date() {
        return this.from_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public String getTo_date() {
        return this.to_date;
    }

    public void setExist_left_data(int exist_left_data) {
        this.exist_left_data = exist_left_data;
    }

    public int getExist_left_data() {
        return this.exist_left_data;
    }

    public void setLast_menstruation(String last_menstruation) {
        this.last_menstruation = last_menstruation;
    }

    public String getLast_menstruation() {
        return this.last_menstruation;
    }

    public void setBp_systolic1(List<Integer> bp_systolic1) {
        this.bp_systolic1 = bp_systolic1;
    }

    public List<Integer> getBp_systolic1() {
        return this.bp_systolic1;
    }

    public void setBp_systolic2(List<Integer> bp_systolic2) {
        this.bp_systolic2 = bp_systolic2;
    }

    public List<Integer> getBp_systolic2() {
        return this.bp_systolic2;
    }

    public void setBp_systolic3(List<Integer> bp_systolic3) {
        this.bp_systolic3 = bp_systolic3;
    }

    public List<Integer> getBp_systolic3() {
        return this.bp_systolic3;
    }

    public void setBp_diastolic1(List<Integer> bp_diastolic1) {
        this.bp_diastolic1 = bp_diastolic1;
    }

    public List<Integer> getBp_diastolic1() {
        return this.bp_diastolic1;
    }

    public void setBp_diastolic2(List<Integer> bp_diastolic2) {
        this.bp_diastolic2 = bp_diastolic2;
    }

    public List<Integer> getBp_diastolic2() {
        return this.bp_diastolic2;
    }

    public void setBp_diastolic3(List<Integer> bp_diastolic3) {
        this.bp_diastolic3 = bp_diastolic3;
    }

    public List<Integer> getBp_diastolic3() {
        return this.bp_diastolic3;
    }
}
