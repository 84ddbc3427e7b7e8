/*
 * Carries three text values, type, thType and thCode, through plain bean accessors, and prints all
 * three in a multi-line toString.
 */
package com.gv.epg.pojo;

import com.gv.core.datastructure.Key;
import com.gv.core.datastructure.impl.BasePo;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Serializable, so it can be stored as Java-serialized bytes.
 */
public class UcEpgLoginInfo extends BasePo implements Serializable {
	private static final long serialVersionUID = 4476920434419436286L;

	private String type;
	private String thType;
	private String thCode;

	public UcEpgLoginInfo() {
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getType() {
		return this.type;
	}

	public void setThType(String value) {
		this.thType = value;
	}

	public String getThType() {
		return this.thType;
	}

	public void setThCode(String value) {
		this.thCode = value;
	}

	public String getThCode() {
		return this.thCode;
	}

	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
				.append("Type", getType())
				.append("ThType", getThType())
				.append("ThCode", getThCode())
				.toString();
	}

	/**
	 * Always null: this object gives no key.
	 */
	public Key getPk() {
		return null;
	}
}
