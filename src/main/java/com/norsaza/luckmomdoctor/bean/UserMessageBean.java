/*
 * Links one user to one doctor through an application record, with status, reason, timing, contact
 * and case details held as plain fields. Nothing is derived or validated, and each getter returns
 * exactly what its setter stored.
 */
package com.norsaza.luckmomdoctor.bean;

public class UserMessageBean extends BaseBean {
    private int user_id; //用户ID
    private String user_name;//用户姓名
    private int apply_id; //申请ID
    /**
     * status is an int that defaults to 0, so a message built without setting it reads as status
     * 0; this class does not define which status codes exist.
     */
    private int status; //申请关注状态
    private String apply_desc; //申请理由
    /**
     * tags, backcom and add_time are plain Strings with no parsing, so any splitting of tags into
     * a list or date handling of add_time happens outside this class.
     */
    private String tags;
    private String backcom;
    private String add_time;
    private int doctor_id; //医生ID
    private String doctor_name; //医生名字
    private String ds_days; //孕周
    /**
     * is_evalued is a String rather than a boolean, so callers must compare text values; an unset
     * flag is null, which differs from any stored text.
     */
    private String is_evalued; //是否评价
    private String message; //备注
    private String user_phone; //电话
    /**
     * user_type also appears as an int in QRCodeScanHistoryBean, and neither class defines its
     * possible values.
     */
    private int user_type;
    private String backname; //病例名称

    public int getApply_id() {
        return apply_id;
    }

    public void setApply_id(int apply_id) {
        this.apply_id = apply_id;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getDs_days() {
        return ds_days;
    }

    public void setDs_days(String ds_days) {
        this.ds_days = ds_days;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getApply_desc() {
        return apply_desc;
    }

    public void setApply_desc(String apply_desc) {
        this.apply_desc = apply_desc;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getBackcom() {
        return backcom;
    }

    public void setBackcom(String backcom) {
        this.backcom = backcom;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getIs_evalued() {
        return is_evalued;
    }

    public void setIs_evalued(String is_evalued) {
        this.is_evalued = is_evalued;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getBackname() {
        return backname;
    }

    public void setBackname(String backname) {
        this.backname = backname;
    }
}
