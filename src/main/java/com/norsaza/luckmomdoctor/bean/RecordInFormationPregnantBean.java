/*
 * Holds the pregnancy sign data nested under the pregnant key of a record: BMI, pregnancy and
 * delivery counts, foetus count, last menstruation date, and three glucose readings with a week
 * value. Unlike its sibling beans, it does not extend BaseBean. Every member is a plain field with
 * a getter and setter.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * //妊娠体征信息json

 "pregnant":{ "bmi":"0","ingravidation_type":"0","pregnant_count":"0","delivery_count":"0","diabetes75g0h":"","diabetes75g1h":"","diabetes75g2h":"","diabetes75gweek":"0"}}
 */
public class RecordInFormationPregnantBean  {
    /**
     * bmi is a double and is never computed here from other values; it holds whatever was set.
     */
    private double bmi;
    private int ingravidation_type;
    private  int pregnant_count;
    private  int delivery_count;
    /**
     * The three glucose readings are kept as text, so values with units or blanks are stored
     * unchanged, while diabetes75gweek is an int.
     */
    private String diabetes75g0h;
    private String diabetes75g1h;
    private String diabetes75g2h;
    private int diabetes75gweek;

    public int getFoetu_num() {
        return foetu_num;
    }

    public void setFoetu_num(int foetu_num) {
        this.foetu_num = foetu_num;
    }

    /**
     * foetu_num and last_menstruation are declared among the accessors. Java permits this, and the
     * placement has no effect.
     */
    private int foetu_num;

    public String getLast_menstruation() {
        return last_menstruation;
    }

    public void setLast_menstruation(String last_menstruation) {
        this.last_menstruation = last_menstruation;
    }

    private String last_menstruation;
    public int getIngravidation_type() {
        return ingravidation_type;
    }

    public void setIngravidation_type(int ingravidation_type) {
        this.ingravidation_type = ingravidation_type;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public int getPregnant_count() {
        return pregnant_count;
    }

    public void setPregnant_count(int pregnant_count) {
        this.pregnant_count = pregnant_count;
    }

    public int getDelivery_count() {
        return delivery_count;
    }

    public void setDelivery_count(int delivery_count) {
        this.delivery_count = delivery_count;
    }

    public String getDiabetes75g0h() {
        return diabetes75g0h;
    }

    public void setDiabetes75g0h(String diabetes75g0h) {
        this.diabetes75g0h = diabetes75g0h;
    }

    public String getDiabetes75g1h() {
        return diabetes75g1h;
    }

    public void setDiabetes75g1h(String diabetes75g1h) {
        this.diabetes75g1h = diabetes75g1h;
    }

    public String getDiabetes75g2h() {
        return diabetes75g2h;
    }

    public void setDiabetes75g2h(String diabetes75g2h) {
        this.diabetes75g2h = diabetes75g2h;
    }

    public int getDiabetes75gweek() {
        return diabetes75gweek;
    }

    public void setDiabetes75gweek(int diabetes75gweek) {
        this.diabetes75gweek = diabetes75gweek;
    }
}
