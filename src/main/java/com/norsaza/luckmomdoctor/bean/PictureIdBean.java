/*
 * Wraps a single int image-file id behind one getter and setter; it reads 0 until set.
 */
package com.norsaza.luckmomdoctor.bean;

/**
 * 孕期日记里的图片id
 * Data:img_file_id
 */
public class PictureIdBean extends BaseBean {
    private int img_file_id;

    public int getImg_file_id() {
        return img_file_id;
    }

    public void setImg_file_id(int img_file_id) {
        this.img_file_id = img_file_id;
    }
}
