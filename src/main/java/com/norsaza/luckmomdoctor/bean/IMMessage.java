/*
 * One chat message as stored in im_msg_his and passed between components as a Parcelable.
 * MessageManager builds it from rows and writes _id back after an insert. Parcelling writes and
 * reads the fields in one fixed order, and compareTo orders messages by their time text.
 */
package com.norsaza.luckmomdoctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条聊天消息（表im_msg_his），按时间排序
 */
public class IMMessage implements Parcelable, Comparable<IMMessage> {
	/**
	 * Row id, 0 until MessageManager.saveIMMessage sets it from last_insert_rowid.
	 */
	private int _id;
	private String content;
	/** 时间 yyyy-MM-dd HH:mm:ss */
	private String time;
	/** 对方的JID */
	private String fromSubJid;
	/** 0:收到 1:发出 */
	private int msgType;
	/** 咨询的apply_id */
	private int thread_id;
	/**
	 * Stored as an int column; MessageManager.updateIsUnreadAudio can change this flag and
	 * isUnreadAudio by _id.
	 */
	private int isSendFailed;
	private int isSystem;
	private int isUnreadAudio;

	public IMMessage() {
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them. Adding a field means
	 * changing both methods, or every later field shifts.
	 */
	private IMMessage(Parcel in) {
		_id = in.readInt();
		content = in.readString();
		time = in.readString();
		fromSubJid = in.readString();
		msgType = in.readInt();
		thread_id = in.readInt();
		isSendFailed = in.readInt();
		isSystem = in.readInt();
		isUnreadAudio = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(content);
		dest.writeString(time);
		dest.writeString(fromSubJid);
		dest.writeInt(msgType);
		dest.writeInt(thread_id);
		dest.writeInt(isSendFailed);
		dest.writeInt(isSystem);
		dest.writeInt(isUnreadAudio);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so this returns 0.
		return 0;
	}

	public static final Parcelable.Creator<IMMessage> CREATOR = new Parcelable.Creator<IMMessage>() {
		@Override
		public IMMessage createFromParcel(Parcel in) {
			return new IMMessage(in);
		}

		@Override
		public IMMessage[] newArray(int size) {
			return new IMMessage[size];
		}
	};

	/** 按时间先后 */
	@Override
	public int compareTo(IMMessage another) {
		// String.valueOf turns a null time into the text null, so a null time here does not throw.
		// For zero-padded yyyy-MM-dd HH:mm:ss text, character order matches time order. A null
		// time sorts after any time that starts with a digit.
		return String.valueOf(time).compareTo(String.valueOf(another.time));
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFromSubJid() {
		return fromSubJid;
	}

	public void setFromSubJid(String fromSubJid) {
		this.fromSubJid = fromSubJid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getThread_id() {
		return thread_id;
	}

	public void setThread_id(int thread_id) {
		this.thread_id = thread_id;
	}

	public int getIsSendFailed() {
		return isSendFailed;
	}

	public void setIsSendFailed(int isSendFailed) {
		this.isSendFailed = isSendFailed;
	}

	public int getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(int isSystem) {
		this.isSystem = isSystem;
	}

	public int getIsUnreadAudio() {
		return isUnreadAudio;
	}

	public void setIsUnreadAudio(int isUnreadAudio) {
		this.isUnreadAudio = isUnreadAudio;
	}
}
