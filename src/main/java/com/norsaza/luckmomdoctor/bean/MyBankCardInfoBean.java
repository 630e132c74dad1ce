/*
 * Holds a bank card account record: available and applied money amounts, numeric ids and types,
 * and the bank name, branch name, card number and account holder name as strings.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 我的银行卡帐户信息
 * */
public class MyBankCardInfoBean extends BaseBean {
	/**
	 * The money amounts are doubles, so a value like 0.1 is held in binary floating point and may
	 * not be exact. The bean enforces no relation between the two amounts.
	 */
	private double available_money;
	private int bankinfo_id;
	/**
	 * ud_type and ud_id are plain ints that default to 0 when unset.
	 */
	private int ud_type;
	private int ud_id;
	private String bank_name;
	private String bank_special_name;
	/**
	 * The card number is a String, so leading zeros and digit runs longer than a long survive. No
	 * format is checked.
	 */
	private String bank_card_no;
	private String account_name;
	private double apply_money;

	public double getAvailable_money() {
		return available_money;
	}

	public void setAvailable_money(double available_money) {
		this.available_money = available_money;
	}

	public int getBankinfo_id() {
		return bankinfo_id;
	}

	public void setBankinfo_id(int bankinfo_id) {
		this.bankinfo_id = bankinfo_id;
	}

	public int getUd_type() {
		return ud_type;
	}

	public void setUd_type(int ud_type) {
		this.ud_type = ud_type;
	}

	public int getUd_id() {
		return ud_id;
	}

	public void setUd_id(int ud_id) {
		this.ud_id = ud_id;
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

	public double getApply_money() {
		return apply_money;
	}

	public void setApply_money(double apply_money) {
		this.apply_money = apply_money;
	}
}
