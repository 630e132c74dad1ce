package com.norsaza.luckmomdoctor.bean;

/**
 * 饮食记录里的一张餐食照片（RecordDietBean 的 breakfast、lunch 等列表项）：img_file_id、img_file_desc。
 * 与血糖详情的照片 RecordSugarBean 是同一类数据，这里只是旧的名字。
 */
public class RecordDietDetailBean extends RecordSugarBean {
}
