/*
 * Serializable holder for one bank account record: an id, the bank name and special name, the card
 * number, the account holder name, and update and creation times kept as strings. The accessors
 * only read and write the fields, and their names keep the fields' underscores, such as
 * getBank_card_no.
 */
package com.norsaza.luckmomdoctor.bean;

public class BankInfoBean extends BaseBean {
    /**
     * The int id reads 0 when never set; every String field starts as null.
     */
    private int bankinfo_id;
    private String bank_name;
    private String bank_special_name;
    private String bank_card_no;
    private String account_name;
    /**
     * Times here are Strings, unlike the long times in ConsultHistoryBean, so no parsing or format
     * is applied to them.
     */
    private String update_time;
    private String create_time;

    public int getBankinfo_id() {
        return bankinfo_id;
    }

    public void setBankinfo_id(int bankinfo_id) {
        this.bankinfo_id = bankinfo_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_special_name() {
        return bank_special_name;
    }

    public void setBank_special_name(String bank_special_name) {
        this.bank_special_name = bank_special_name;
    }

    public String getBank_card_no() {
        return bank_card_no;
    }

    public void setBank_card_no(String bank_card_no) {
        this.bank_card_no = bank_card_no;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
