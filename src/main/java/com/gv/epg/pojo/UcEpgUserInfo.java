/*
 * Holds a user's full profile: account fields, contact and address details, status, picture,
 * remark and four times. The create, birthday and login times are Dates, while the update time is
 * kept as epoch milliseconds and read back either as that number or as a Timestamp. The birthday
 * and login time can also be read as text in the class's own patterns through DateConvertUtils.
 * toString prints only the user code, email, nickname and user status.
 */
package com.gv.epg.pojo;

import com.gv.core.datastructure.Key;
import com.gv.core.datastructure.impl.BasePo;
import com.gv.core.util.DateConvertUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Serializable, so a profile can be stored as Java-serialized bytes.
 */
public class UcEpgUserInfo extends BasePo implements Serializable {
	private static final long serialVersionUID = -3187734325867043812L;

	/**格式化创建时间*/
	public static final String FORMAT_CREATE_TIME="yyyy-MM-dd HH:mm:ss";

	/**格式化更新时间*/
	public static final String FORMAT_UPDATE_TIME="yyyy-MM-dd HH:mm:ss";

	/**格式化生日*/
	public static final String FORMAT_BIRTHDAY="yyyy-MM-dd";

	/**格式化登陆时间*/
	public static final String FORMAT_LOGIN_TIME="yyyy-MM-dd HH:mm:ss";

	private String userCode;
	private String email;
	private String password;
	private String nickname;
	private Integer sex;
	private Date birthday;
	private String address;
	private String tel;
	private String country;
	private String province;
	private String city;
	private Integer userStatus;
	private String remark;
	private String pic;
	private Date createTime;
	/**
	 * Epoch milliseconds, null until set.
	 */
	private Long updateTime;
	private Date loginTime;
	private String qq;
	private String msn;
	private String name;
	private String postal;
	private String phone;

	public UcEpgUserInfo() {
	}

	public void setUserCode(String value) {
		this.userCode = value;
	}

	public String getUserCode() {
		return this.userCode;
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

	public void setNickname(String value) {
		this.nickname = value;
	}

	public String getNickname() {
		return this.nickname;
	}

	public void setSex(Integer value) {
		this.sex = value;
	}

	public Integer getSex() {
		return this.sex;
	}

	public void setBirthday(Date value) {
		this.birthday = value;
	}

	public Date getBirthday() {
		return this.birthday;
	}

	public void setAddress(String value) {
		this.address = value;
	}

	public String getAddress() {
		return this.address;
	}

	public void setTel(String value) {
		this.tel = value;
	}

	public String getTel() {
		return this.tel;
	}

	public void setCountry(String value) {
		this.country = value;
	}

	public String getCountry() {
		return this.country;
	}

	public void setProvince(String value) {
		this.province = value;
	}

	public String getProvince() {
		return this.province;
	}

	public void setCity(String value) {
		this.city = value;
	}

	public String getCity() {
		return this.city;
	}

	public void setUserStatus(Integer value) {
		this.userStatus = value;
	}

	public Integer getUserStatus() {
		return this.userStatus;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setPic(String value) {
		this.pic = value;
	}

	public String getPic() {
		return this.pic;
	}

	public void setCreateTime(Date value) {
		this.createTime = value;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	/**
	 * Takes milliseconds, unlike the Date setters beside it, and the getter below turns them back
	 * into a Date.
	 */
	public void setUpdateTime(Long value) {
		this.updateTime = value;
	}

	public void setLoginTime(Date value) {
		this.loginTime = value;
	}

	public Date getLoginTime() {
		return this.loginTime;
	}

	public void setQq(String value) {
		this.qq = value;
	}

	public String getQq() {
		return this.qq;
	}

	public void setMsn(String value) {
		this.msn = value;
	}

	public String getMsn() {
		return this.msn;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getName() {
		return this.name;
	}

	public void setPostal(String value) {
		this.postal = value;
	}

	public String getPostal() {
		return this.postal;
	}

	public void setPhone(String value) {
		this.phone = value;
	}

	public String getPhone() {
		return this.phone;
	}

	/**
	 * Builds a new Timestamp from the stored milliseconds on each call, so 0 reads as the epoch
	 * instant and null stays null.
	 */
	public Date getUpdateTime() {
		return this.updateTime == null ? null : new Timestamp(this.updateTime);
	}

	/**
	 * The raw milliseconds, for callers that store or compare the number rather than a Date.
	 */
	public Long getUpdateTimeNum() {
		return this.updateTime;
	}

	/**
	 * Uses the day-only pattern, so any time of day in the birthday is dropped from the text.
	 */
	public String getBirthdayString() {
		return DateConvertUtils.format(getBirthday(), FORMAT_BIRTHDAY);
	}

	/**
	 * Formats the login time to the second with its own pattern.
	 */
	public String getLoginTimeString() {
		return DateConvertUtils.format(getLoginTime(), FORMAT_LOGIN_TIME);
	}

	/**
	 * The password, contact and address fields, and all four times, are left out of the text.
	 */
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
				.append("UserCode", getUserCode())
				.append("Email", getEmail())
				.append("Nickname", getNickname())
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
