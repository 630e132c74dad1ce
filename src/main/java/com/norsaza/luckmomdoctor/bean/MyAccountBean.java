/*
 * Holds one account id and its free balance. free_money is a String, so a caller must parse it
 * before doing arithmetic and must handle null when it is unset.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * Data:account_id:free_money       /bookkeeping/get_account_for_doc
 Data:account_id:free_money
 */
public class MyAccountBean extends BaseBean {
    private int account_id;
    private String free_money;

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getFree_money() {
        return free_money;
    }

    public void setFree_money(String free_money) {
        this.free_money = free_money;
    }
}
