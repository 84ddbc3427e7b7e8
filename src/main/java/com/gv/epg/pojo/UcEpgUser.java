/*
 * Holds a user's code, email, password and status as a bean. toString prints the code, email and
 * status and leaves the password out.
 */
package com.gv.epg.pojo;

import com.gv.core.datastructure.Key;
import com.gv.core.datastructure.impl.BasePo;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Serializable, so a user can be stored as Java-serialized bytes.
 */
public class UcEpgUser extends BasePo implements Serializable {
	private static final long serialVersionUID = 6093536458532520263L;

	private String code;
	private String email;
	private String password;
	private Integer userStatus;

	public UcEpgUser() {
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getCode() {
		return this.code;
	}

	public void setEmail(String value) {
		this.email = value;
	}

	public String getEmail() {
		return this.email;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public String getPassword() {
		return this.password;
	}

	public void setUserStatus(Integer value) {
		this.userStatus = value;
	}

	public Integer getUserStatus() {
		return this.userStatus;
	}

	/**
	 * The password is not appended, so printing or logging this object never shows it.
	 */
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
				.append("Code", getCode())
				.append("Email", getEmail())
				.append("UserStatus", getUserStatus())
				.toString();
	}

	/**
	 * Always null: this object gives no key.
	 */
	public Key getPk() {
		return null;
	}
}
