/*
 * Holds one friend link between a user and a friend code or email, with a remark name, a status, a
 * creation Date and an update time. The update time is stored as epoch milliseconds. It is set as
 * a Long and read back either as that number or as a Timestamp. toString prints the code, user
 * code, friend email, remark name and status only.
 */
package com.gv.epg.pojo;

import com.gv.core.datastructure.Key;
import com.gv.core.datastructure.impl.BasePo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Serializable, so a link can be turned into Java-serialized bytes.
 */
public class UcEpgFriends extends BasePo implements Serializable {
	private static final long serialVersionUID = -2495716046359961527L;

	/**格式化创建时间*/
	public static final String FORMAT_CREATE_TIME="yyyy-MM-dd HH:mm:ss";

	/**格式化更新时间*/
	public static final String FORMAT_UPDATE_TIME="yyyy-MM-dd HH:mm:ss";

	private String code;
	private String userCode;
	private String friendCode;
	private String friendEmail;
	private String remarkname;
	private Integer status;
	private Date createTime;
	/**
	 * Epoch milliseconds, null until set.
	 */
	private Long updateTime;

	public UcEpgFriends() {
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getCode() {
		return this.code;
	}

	public void setUserCode(String value) {
		this.userCode = value;
	}

	public String getUserCode() {
		return this.userCode;
	}

	public void setFriendCode(String value) {
		this.friendCode = value;
	}

	public String getFriendCode() {
		return this.friendCode;
	}

	public void setFriendEmail(String value) {
		this.friendEmail = value;
	}

	public String getFriendEmail() {
		return this.friendEmail;
	}

	public void setRemarkname(String value) {
		this.remarkname = value;
	}

	public String getRemarkname() {
		return this.remarkname;
	}

	public void setStatus(Integer value) {
		this.status = value;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setCreateTime(Date value) {
		this.createTime = value;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	public void setUpdateTime(Long value) {
		this.updateTime = value;
	}

	/**
	 * Builds a new Timestamp from the stored milliseconds on each call, so 0 reads as the epoch
	 * instant and null stays null.
	 */
	public Date getUpdateTime() {
		return this.updateTime == null ? null : new Timestamp(this.updateTime);
	}

	public Long getUpdateTimeNum() {
		return this.updateTime;
	}

	/**
	 * The friend code and both times are left out of the text.
	 */
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
				.append("Code", getCode())
				.append("UserCode", getUserCode())
				.append("FriendEmail", getFriendEmail())
				.append("Remarkname", getRemarkname())
				.append("Status", getStatus())
				.toString();
	}

	/**
	 * Always null: this object gives no key.
	 */
	public Key getPk() {
		return null;
	}
}
