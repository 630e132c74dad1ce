/*
 * Serializable aggregate of one doctor's detail: a DoctorBean, a followed flag, a comment list
 * with its count, two ConsultTypeBean entries and a service count. It stores references only and
 * computes nothing.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class ConsultDoctorDetailBean extends BaseBean {
    /**
     * Serializing this bean also requires DoctorBean, UserReplyBean, ConsultTypeBean and the list
     * implementation to be serializable.
     */
    private DoctorBean doctor_info;
    private int followed;
    private List<UserReplyBean> commnent_list;
    /**
     * This count is set separately from commnent_list, so it may differ from commnent_list.size().
     */
    private int comment_count;
    /**
     * Two ConsultTypeBean fields distinguished only by a number suffix; each is null until set.
     */
    private ConsultTypeBean type2Bean;
    private ConsultTypeBean type3Bean;
    private int service_count;

    public DoctorBean getDoctor_info() {
        return doctor_info;
    }

    public void setDoctor_info(DoctorBean doctor_info) {
        this.doctor_info = doctor_info;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public List<UserReplyBean> getCommnent_list() {
        return commnent_list;
    }

    public void setCommnent_list(List<UserReplyBean> commnent_list) {
        this.commnent_list = commnent_list;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public ConsultTypeBean getType2Bean() {
        return type2Bean;
    }

    public void setType2Bean(ConsultTypeBean type2Bean) {
        this.type2Bean = type2Bean;
    }

    public ConsultTypeBean getType3Bean() {
        return type3Bean;
    }

    public void setType3Bean(ConsultTypeBean type3Bean) {
        this.type3Bean = type3Bean;
    }

    public int getService_count() {
        return service_count;
    }

    public void setService_count(int service_count) {
        this.service_count = service_count;
    }
}
