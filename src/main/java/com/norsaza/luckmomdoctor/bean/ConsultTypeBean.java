/*
 * Read-only view of one service entry. week_price is kept as a string, so callers must parse it
 * before doing arithmetic.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 医生的一项服务（service_list 中的 consult_type_2 / consult_type_3）：provide 1 为已开通，week_price 每周价格。
 */
public class ConsultTypeBean extends BaseBean {
    private int provide;
    private String week_price;

    public int getProvide() {
        return provide;
    }

    public String getWeek_price() {
        return week_price;
    }
}
