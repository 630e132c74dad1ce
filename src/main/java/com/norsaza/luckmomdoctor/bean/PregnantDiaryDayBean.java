package com.norsaza.luckmomdoctor.bean;

/**
 * @请求   获取、日记本详情 /instance.php/wxapp/pregnant_log/detail

 Data:user_id:life_date:log_type:low_height:content:object_data

 `user_id` INT( 11 ) UNSIGNED NOT NULL DEFAULT '0' COMMENT ' 宝宝编号',
 `life_date` VARCHAR( 10 ) NOT NULL COMMENT ' 日记日期',
 `log_type` TINYINT UNSIGNED NOT NULL DEFAULT '0' COMMENT ' 婴儿大小 胎宝宝  宝宝  1  2 ',
 `low_height` SMALLINT UNSIGNED NOT NULL DEFAULT '0' COMMENT ' 低位，可能是胎儿低位',
 `content` TEXT NOT NULL COMMENT ' 内容',
 `object_data` TEXT COMMENT ' 详细信息',
 `mood_evalue` SMALLINT( 6 ) UNSIGNED NOT NULL DEFAULT '0' COMMENT ' 心情指数',
 `pregnant_circle` TINYINT( 4 ) UNSIGNED NOT NULL DEFAULT '0' COMMENT ' 宝宝状态[孕期]',
 `self_feel` TINYINT( 3 ) UNSIGNED NOT NULL DEFAULT '3' COMMENT ' 身体感觉[孕期]',
 `add_time` INT( 11 ) UNSIGNED NOT NULL DEFAULT '0',
 `img_list` TEXT NOT NULL COMMENT '删除时间',
 */
public class PregnantDiaryDayBean extends BaseBean {
    /**
     * SMALLINT UNSIGNED in the listed columns tops out at 65535, and TINYINT UNSIGNED at 255. Both
     * fit well inside int.
     */
    private int user_id;
    /**
     * life_date is kept as text. The listed column allows at most 10 characters.
     */
    private String life_date;
    private int log_type;
    private int low_height;
    private String content;
    /**
     * object_data is typed as PregnantDiaryDetailBean although its column is TEXT. mood_evalue,
     * self_feel, pregnant_circle and img_list are fields there, not here.
     */
    private PregnantDiaryDetailBean object_data;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getLife_date() {
        return life_date;
    }

    public void setLife_date(String life_date) {
        this.life_date = life_date;
    }

    public int getLog_type() {
        return log_type;
    }

    public void setLog_type(int log_type) {
        this.log_type = log_type;
    }

    public int getLow_height() {
        return low_height;
    }

    public void setLow_height(int low_height) {
        this.low_height = low_height;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public PregnantDiaryDetailBean getObject_data() {
        return object_data;
    }

    public void setObject_data(PregnantDiaryDetailBean object_data) {
        this.object_data = object_data;
    }
}
