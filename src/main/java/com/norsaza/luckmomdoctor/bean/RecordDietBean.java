/*
 * Groups one day's meal records: a date string, six lists of RecordDietDetailBean (one per meal
 * and one per meal extra), and six text values paired with those meals. Getters return the stored
 * list references and setters keep whatever list they receive, so changing a list after setting it
 * also changes what this bean returns. Every field starts null, and nothing here substitutes empty
 * lists.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class RecordDietBean extends BaseBean {
    private String meal_date;
    /**
     * Each meal and each meal extra has its own list field, so adding a meal category means adding
     * a new field with its own getter and setter.
     */
    private List<RecordDietDetailBean> breakfast;
    private List<RecordDietDetailBean> lunch;
    private List<RecordDietDetailBean> supper;
    private List<RecordDietDetailBean> supper_extra;
    private List<RecordDietDetailBean> breakfast_extra;
    /**
     * The text fields use two spellings, _bsva for the meal and _bsval for its extra, and each
     * getter and setter copies its field's spelling exactly; renaming one changes the name that
     * any name-matching mapper or caller depends on.
     */
    private String breakfast_bsva;
    private String breakfast_extra_bsval;
    private List<RecordDietDetailBean> lunch_extra;
    private String lunch_bsva;
    private String lunch_extra_bsval;
    private String supper_bsva;
    private String supper_extra_bsval;


    /**
     * meal_date is kept as text with no format check, so parsing and comparing dates is left to
     * callers.
     */
    public String getMeal_date() {
        return meal_date;
    }

    public void setMeal_date(String meal_date) {
        this.meal_date = meal_date;
    }

    public List<RecordDietDetailBean> getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(List<RecordDietDetailBean> breakfast) {
        this.breakfast = breakfast;
    }

    public List<RecordDietDetailBean> getLunch() {
        return lunch;
    }

    public void setLunch(List<RecordDietDetailBean> lunch) {
        this.lunch = lunch;
    }

    public List<RecordDietDetailBean> getSupper() {
        return supper;
    }

    public void setSupper(List<RecordDietDetailBean> supper) {
        this.supper = supper;
    }

    public List<RecordDietDetailBean> getSupper_extra() {
        return supper_extra;
    }

    public void setSupper_extra(List<RecordDietDetailBean> supper_extra) {
        this.supper_extra = supper_extra;
    }

    public List<RecordDietDetailBean> getBreakfast_extra() {
        return breakfast_extra;
    }

    public void setBreakfast_extra(List<RecordDietDetailBean> breakfast_extra) {
        this.breakfast_extra = breakfast_extra;
    }

    public String getBreakfast_bsva() {
        return breakfast_bsva;
    }

    public void setBreakfast_bsva(String breakfast_bsva) {
        this.breakfast_bsva = breakfast_bsva;
    }

    public String getBreakfast_extra_bsval() {
        return breakfast_extra_bsval;
    }

    public void setBreakfast_extra_bsval(String breakfast_extra_bsval) {
        this.breakfast_extra_bsval = breakfast_extra_bsval;
    }

    public List<RecordDietDetailBean> getLunch_extra() {
        return lunch_extra;
    }

    public void setLunch_extra(List<RecordDietDetailBean> lunch_extra) {
        this.lunch_extra = lunch_extra;
    }

    public String getLunch_bsva() {
        return lunch_bsva;
    }

    public void setLunch_bsva(String lunch_bsva) {
        this.lunch_bsva = lunch_bsva;
    }

    public String getLunch_extra_bsval() {
        return lunch_extra_bsval;
    }

    public void setLunch_extra_bsval(String lunch_extra_bsval) {
        this.lunch_extra_bsval = lunch_extra_bsval;
    }

    public String getSupper_bsva() {
        return supper_bsva;
    }

    public void setSupper_bsva(String supper_bsva) {
        this.supper_bsva = supper_bsva;
    }

    public String getSupper_extra_bsval() {
        return supper_extra_bsval;
    }

    public void setSupper_extra_bsval(String supper_extra_bsval) {
        this.supper_extra_bsval = supper_extra_bsval;
    }
}
