/*
 * Read-only service setting, except description, which callers can replace. provide and status are
 * separate ints and are read independently.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 我的服务 /doctor/getMyservice
 * Data[service_id:consult_type:name:provide:week_price:status:description]
 * consult_type 2:私人医生 3:全程陪护; provide 0 时未设置; status 1:开通 0:关闭
 */
public class MySetAHomeBean extends BaseBean {
    private int service_id;
    private int consult_type;
    private String name;
    private int provide;
    /**
     * A double here, whereas ConsultTypeBean keeps the same weekly price as a string.
     */
    private double week_price;
    private int status;
    private String description;

    public int getService_id() {
        return service_id;
    }

    public int getConsult_type() {
        return consult_type;
    }

    public String getName() {
        return name;
    }

    public int getProvide() {
        return provide;
    }

    public double getWeek_price() {
        return week_price;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
