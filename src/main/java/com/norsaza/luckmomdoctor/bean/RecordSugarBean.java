/*
 * Keeps an image id, an image description and a meal weight, all as Strings that default to null.
 * Because img_file_id is a String here, the text "12" and the int 12 from
 * RecordInspectionDetailBean compare unequal until one is converted.
 */
package com.norsaza.luckmomdoctor.bean;

public class RecordSugarBean extends BaseBean {
    private String img_file_id; //图片id
    private String img_file_desc; //图片地址
    private String meal_weight;

    public String getImg_file_id() {
        return img_file_id;
    }

    public void setImg_file_id(String img_file_id) {
        this.img_file_id = img_file_id;
    }

    public String getImg_file_desc() {
        return img_file_desc;
    }

    public void setImg_file_desc(String img_file_desc) {
        this.img_file_desc = img_file_desc;
    }

    public String getMeal_weight() {
        return meal_weight;
    }

    public void setMeal_weight(String meal_weight) {
        this.meal_weight = meal_weight;
    }
}
