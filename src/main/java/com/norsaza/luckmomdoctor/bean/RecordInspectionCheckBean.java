/*
 * Ties one exam id and name to two lists, RecordInspectionDetailBean result rows and ImageDescBean
 * attachments. Getters return the list references and setters store them directly, so the caller
 * and the bean share the same list objects.
 */
package com.norsaza.luckmomdoctor.bean;

import java.util.List;

public class RecordInspectionCheckBean extends BaseBean {
    /**
     * Each RecordInspectionDetailBean also carries a user_exam_id, and nothing here checks that it
     * matches this one.
     */
    private int user_exam_id;
    private String exam_name;
    private List<RecordInspectionDetailBean> list;
    private List<ImageDescBean> fileList;

    public int getUser_exam_id() {
        return user_exam_id;
    }

    public void setUser_exam_id(int user_exam_id) {
        this.user_exam_id = user_exam_id;
    }

    public String getExam_name() {
        return exam_name;
    }

    public void setExam_name(String exam_name) {
        this.exam_name = exam_name;
    }

    public List<RecordInspectionDetailBean> getList() {
        return list;
    }

    public void setList(List<RecordInspectionDetailBean> list) {
        this.list = list;
    }

    public List<ImageDescBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<ImageDescBean> fileList) {
        this.fileList = fileList;
    }
}
