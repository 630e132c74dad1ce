/*
 * Holds one entry linking a user and a doctor: application id and description, user and doctor
 * identity, status, consult type, prices and purchased weeks, several time fields, image ids,
 * content, last message and a few display values. Most members are a field with a plain getter and
 * setter. The only logic is in the full constructor, which fills most fields by position and
 * converts user_type from text.
 */
package com.norsaza.luckmomdoctor.bean;

public class UserChatBean extends BaseBean{
	private int apply_id;
	private int user_type;
	private int user_id;
	private String user_name;
	private String apply_desc;
	private String tags;
	/**
	 * add_time is a long, while confirm_time, finish_time and to_confirm_time are ints that top
	 * out at 2147483647. Storing a long value in them therefore needs an explicit cast, and that
	 * cast can overflow.
	 */
	private long add_time;
	private String last_message;

	private int status;
	private int consult_type;
	private int depend_id;
	private int confirm_time;

	private int actor;
	private int doctor_id;
	private String doctor_name;
	private String doctor_phone;
	private String content;
	/**
	 * price is kept as text, unlike week_price, which is a double. The two are set separately, and
	 * nothing here relates them.
	 */
	private String price;
	/**
	 * img_file_ids is one String stored unchanged, so any parsing into single ids is left to the
	 * caller.
	 */
	private String img_file_ids;
	private int finish_time;
	private double week_price;
	private int buy_weeks;
	private int to_confirm_time;
	private int use_coupon;
    private int doc_star;
	private String backcom;
	private String backname;
	private int backimg;
	private String expired_time;
	private String user_phone;
	private int ds_days;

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

	public String getApply_desc() {
		return apply_desc;
	}

	public void setApply_desc(String applu_desc) {
		this.apply_desc = applu_desc;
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

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public String getLast_message() {
		return last_message;
	}

	public void setLast_message(String last_message) {
		this.last_message = last_message;
	}

	public int getDs_days() {
		return ds_days;
	}

	public void setDs_days(int ds_days) {
		this.ds_days = ds_days;
	}

	public String getExpired_time() {
		return expired_time;
	}

	public void setExpired_time(String expired_time) {
		this.expired_time = expired_time;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getConsult_type() {
		return consult_type;
	}

	public void setConsult_type(int consult_type) {
		this.consult_type = consult_type;
	}

	public int getConfirm_time() {
		return confirm_time;
	}

	public void setConfirm_time(int confirm_time) {
		this.confirm_time = confirm_time;
	}

	public int getDepend_id() {
		return depend_id;
	}

	public void setDepend_id(int depend_id) {
		this.depend_id = depend_id;
	}

	public int getBackimg() {
		return backimg;
	}

	public void setBackimg(int backimg) {
		this.backimg = backimg;
	}

	public int getActor() {
		return actor;
	}

	public void setActor(int actor) {
		this.actor = actor;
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

	public String getDoctor_phone() {
		return doctor_phone;
	}

	public void setDoctor_phone(String doctor_phone) {
		this.doctor_phone = doctor_phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImg_file_ids() {
		return img_file_ids;
	}

	public void setImg_file_ids(String img_file_ids) {
		this.img_file_ids = img_file_ids;
	}

	public int getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(int finish_time) {
		this.finish_time = finish_time;
	}


	public void setWeek_price(double weekPrice){
		week_price=weekPrice;
	}
	public double getWeek_price(){
		return week_price;
	}

	public void setBuy_weeks(int buyWeeks){
		buy_weeks=buyWeeks;
	}
	public int getBuy_weeks(){
		return buy_weeks;
	}

	public int getTo_confirm_time() {
		return to_confirm_time;
	}

	public void setTo_confirm_time(int to_confirm_time) {
		this.to_confirm_time = to_confirm_time;
	}

	public void setUse_coupon(int use_coupon) {
		this.use_coupon = use_coupon;
	}

	public int getUse_coupon(){
		return use_coupon;
	}

	public void setDoc_star(int doc_star){
		this.doc_star=doc_star;
	}
	public int getDoc_star(){
		return doc_star;
	}

	/**
	 * Creates an entry with every field at its Java default, 0 or null, to be filled through
	 * setters.
	 */
	public UserChatBean(){

	}

	/**
	 * Fills 22 fields by position. The order differs from the field declarations: for example,
	 * user_phone follows user_id, and the String user_type comes after backname, so callers must
	 * match arguments to this list. apply_desc, tags, depend_id, confirm_time, doctor_id,
	 * doctor_name, doctor_phone, use_coupon and ds_days are not set here and keep 0 or null.
	 */
	public UserChatBean(int apply_id, long add_time, String last_message, int user_id, String user_phone, String user_name,
            int status, String backname, String user_type, int actor, String img_file_ids, String content, String price, int finish_time,
            int consult_type,float week_price,int buy_weeks, String expired_time,int to_confirm_time,int doc_star,int backimg,String backcom){
		this.apply_id = apply_id;
		this.add_time = add_time;
		this.last_message = last_message;
		this.user_id = user_id;
		this.user_phone = user_phone;
		this.user_name = user_name;
		this.status = status;
		this.backname = backname;
		// Integer.valueOf parses the text, and the result is unboxed into the int field. "2" gives
		// 2, while null, "" or "2.0" throws NumberFormatException, and the constructor then
		// completes abruptly.
		this.user_type = Integer.valueOf(user_type);
		this.actor = actor;
		this.img_file_ids = img_file_ids;
		this.content = content;
		this.price = price;
		this.finish_time = finish_time;

		this.consult_type=consult_type;
		// The float argument widens to double exactly, so a float such as 0.1f is stored as
		// 0.10000000149011612 rather than 0.1.
		this.week_price=week_price;
		this.buy_weeks=buy_weeks;
		this.expired_time=expired_time;
		this.to_confirm_time=to_confirm_time;
		this.doc_star=doc_star;
		this.backimg=backimg;
		this.backcom=backcom;

	}

	/**
	 * topic_name is declared after the constructors, which Java allows. Neither constructor sets
	 * it, so it is null until setTopic_name runs.
	 */
	private String topic_name;

	public String getTopic_name() {
		return topic_name;
	}

	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}
}
