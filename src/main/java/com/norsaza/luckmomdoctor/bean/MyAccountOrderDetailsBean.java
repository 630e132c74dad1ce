/*
 * Read-only detail row. money and title serve the summary and the older list rows, while key,
 * value and pre_value serve the current detail list. Any field missing from a response stays null.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 明细详情 /account/getlogdetail31
 * summary: money ; detail_list[key:value:pre_value]
 * (older screens: summary and detail_list [title:money])
 */
public class MyAccountOrderDetailsBean extends BaseBean {
    private String money;
    private String title;
    private String key;
    private String value;
    private String pre_value;

    public String getMoney() {
        return money;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getPre_value() {
        return pre_value;
    }
}
