package com.norsaza.luckmomdoctor.bean;

/**
 * One row of the older screens' client, consult and scan lists (/reply/getmyclient, /ask/getMyDoctor, …).
 * It carries the fields of UserChatBean (apply_id, user_*, doctor_*, tags, backname, add_time, status,
 * ds_days) plus the ones below, so the current chat screens can read it as a UserChatBean.
 */
public class RecordBean extends UserChatBean {
	private String message;
	private String last_comment;
	private double score;
	private String doc_rank_name;
	private String depart;
	private String hospital;

	public String getMessage() {
		return message;
	}

	public String getLast_comment() {
		return last_comment;
	}

	public double getScore() {
		return score;
	}

	public String getDoc_rank_name() {
		return doc_rank_name;
	}

	public String getDepart() {
		return depart;
	}

	public String getHospital() {
		return hospital;
	}
}
