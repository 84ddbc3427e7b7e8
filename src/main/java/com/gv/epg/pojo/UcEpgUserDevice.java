/*
 * Holds one user device row: id, code, owning user code, device name, syscode, status,
 * belongBzCode, bizline and two timestamps. createTime converts to and from text in the
 * FORMAT_CREATE_TIME pattern. updateTime is stored as epoch milliseconds and can be read either as
 * a Timestamp or as the raw number. equals and hashCode depend only on id, so they stay the same
 * while any other field changes.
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

public class UcEpgUserDevice extends BasePo implements Serializable {
	private static final long serialVersionUID = 5454155825314635342L;

	/**格式化创建时间*/
	public static final String FORMAT_CREATE_TIME="yyyy-MM-dd HH:mm:ss";
	
	/**格式化更新时间*/
	public static final String FORMAT_UPDATE_TIME="yyyy-MM-dd HH:mm:ss";

	
	private Integer id;
	private String userCode;
	private String devicename;
	private String syscode;
	private Integer status;
	private Date createTime;
	/**
	 * Kept as milliseconds; getUpdateTimeNum returns the number unchanged, and getUpdateTime
	 * converts it.
	 */
	private Long updateTime;
	private String belongBzCode;
	private String code;
	private String bizline;
	
	
    public String getBizline() {
        return bizline;
    }

    public void setBizline(String bizline) {
        this.bizline = bizline;
    }
	// constructors
	public UcEpgUserDevice() {
	}

	public void setId(Integer value) {
		this.id = value;
	}

	public Integer getId() {
		return this.id;
	}

	public void setUserCode(String value) {
		this.userCode = value;
	}

	public String getUserCode() {
		return this.userCode;
	}

	public void setDevicename(String value) {
		this.devicename = value;
	}

	public String getDevicename() {
		return this.devicename;
	}

	public void setSyscode(String value) {
		this.syscode = value;
	}

	public String getSyscode() {
		return this.syscode;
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

	/**
	 * Parses the text with the FORMAT_CREATE_TIME pattern through DateConvertUtils and stores the
	 * result through setCreateTime.
	 */
	public void setCreateTimeString(String value) {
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
		// Builds a new Timestamp on each call. A null updateTime gives null, and a value of 1000
		// gives a Timestamp one second after the epoch.
		return this.updateTime == null ? null : new Timestamp(this.updateTime);
	}

	public Long getUpdateTimeNum() {
		return this.updateTime;
	}
	
	public void setBelongBzCode(String value) {
		this.belongBzCode = value;
	}

	public String getBelongBzCode() {
		return this.belongBzCode;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getCode() {
		return this.code;
	}

	/**
	 * Lists every field except bizline, one per line. UpdateTime appears through getUpdateTime, so
	 * it prints as a Timestamp and not as milliseconds.
	 */
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
				.append("Id", getId())
				.append("UserCode", getUserCode())
				.append("Devicename", getDevicename())
				.append("Syscode", getSyscode())
				.append("Status", getStatus())
				.append("CreateTime", getCreateTime())
				.append("UpdateTime", getUpdateTime())
				.append("BelongBzCode", getBelongBzCode())
				.append("Code", getCode())
				.toString();
	}

	public int hashCode() {
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	/**
	 * The instanceof test rejects null and other types first. The ids are then compared, and two
	 * null ids count as equal.
	 */
	public boolean equals(final Object obj) {
		if (!(obj instanceof UcEpgUserDevice))
			return false;
		if (this == obj)
			return true;
		UcEpgUserDevice other = (UcEpgUserDevice) obj;
		return new EqualsBuilder().append(getId(), other.getId()).isEquals();
	}

	/**
	 * No key object is built; getPk always returns null for this class.
	 */
	public Key getPk() {
		return null;
	}

}
