/*
 * Holds one user-account link row: an id, its own code, the owning user code, the account name, a
 * status and two timestamps. createTime is a Date that can also be read and written as text in the
 * yyyy-MM-dd HH:mm:ss pattern. updateTime is kept as epoch milliseconds. equals and hashCode
 * depend on id alone.
 */
package com.gv.epg.pojo;

import com.gv.core.datastructure.Key;
import com.gv.core.datastructure.impl.BasePo;
import com.gv.core.util.DateConvertUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class UcEpgUserAccount extends BasePo implements Serializable {
	private static final long serialVersionUID = 5454155825314635342L;

	/**格式化创建时间*/
	public static final String FORMAT_CREATE_TIME="yyyy-MM-dd HH:mm:ss";
	
	/**格式化更新时间*/
	public static final String FORMAT_UPDATE_TIME="yyyy-MM-dd HH:mm:ss";

	
	private Integer id;
	private String code;
	private String userCode;
	private String account;
	private Integer status;
	private Date createTime;
	/**
	 * Stored as milliseconds. getUpdateTime wraps the value in a new Timestamp on each call, and
	 * getUpdateTimeNum returns the raw number.
	 */
	private Long updateTime;
	

	// constructors
	public UcEpgUserAccount() {
	}

	public void setId(Integer value) {
		this.id = value;
	}

	public Integer getId() {
		return this.id;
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

	public void setAccount(String value) {
		this.account = value;
	}

	public String getAccount() {
		return this.account;
	}

	public void setStatus(Integer value) {
		this.status = value;
	}

	public Integer getStatus() {
		return this.status;
	}

	public String getCreateTimeString() {
		return DateConvertUtils.format(getCreateTime(), FORMAT_CREATE_TIME);
	}

	public void setCreateTimeString(String value) {
		// Parses the text with the FORMAT_CREATE_TIME pattern through DateConvertUtils and stores
		// the result through setCreateTime.
		setCreateTime(DateConvertUtils.parse(value, FORMAT_CREATE_TIME,Date.class));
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

	public Date getUpdateTime() {
		return this.updateTime == null ? null : new Timestamp(this.updateTime);
	}
	
	

	/**
	 * Prints id, code, user code, account and status on separate lines; both times are left out.
	 */
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
				.append("Id", getId())
				.append("Code", getCode())
				.append("UserCode", getUserCode())
				.append("Account", getAccount())
				.append("Status", getStatus())
				.toString();
	}

	public int hashCode() {
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	/**
	 * The instanceof test also returns false for null. Two instances whose ids are both null
	 * compare equal, because EqualsBuilder treats two nulls as equal.
	 */
	public boolean equals(final Object obj) {
		if (!(obj instanceof UcEpgUserAccount))
			return false;
		if (this == obj)
			return true;
		UcEpgUserAccount other = (UcEpgUserAccount) obj;
		return new EqualsBuilder().append(getId(), other.getId()).isEquals();
	}

	public Key getPk() {
		return null;
	}

	public Long getUpdateTimeNum() {
		return this.updateTime;
	}

}
