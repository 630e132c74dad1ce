/*
 * Holds one month's withdrawal summary: the applied amount, the month label and the real income.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 *        /bookkeeping/get_apply_month_data 获取历史月份列表
 * Data:apply_money:apply_month:real_income
 */
public class MyAccountWithDrawHistoryBean  extends BaseBean{
    private double apply_money;
    private String apply_month;
    /**
     * real_income is set independently of apply_money. Nothing here derives one from the other or
     * checks which is larger.
     */
    private double real_income;

    public double getApply_money() {
        return apply_money;
    }

    public void setApply_money(double apply_money) {
        this.apply_money = apply_money;
    }

    public double getReal_income() {
        return real_income;
    }

    public void setReal_income(double real_income) {
        this.real_income = real_income;
    }

    public String getApply_month() {
        return apply_month;
    }

    public void setApply_month(String apply_month) {
        this.apply_month = apply_month;
    }
}
