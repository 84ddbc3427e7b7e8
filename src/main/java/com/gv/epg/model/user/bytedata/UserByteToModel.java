/*
 * Converts a user-sync message into user records and writes them to the store. byteToModel parses
 * the bytes into a Dto, getModelData builds a full UcEpgUserInfo and a UcEpgUser from the
 * "jsonObj" fields, and UserDao.saveOrUpdate persists the info, deleting the user or dropping a
 * stale update as its rules decide.
 */
package com.gv.epg.model.user.bytedata;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.bytedata.BaseByteToModel;
import com.gv.epg.common.bytedata.ByteToModel;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.common.util.ValueUtil;
import com.gv.epg.model.user.dao.UserDao;
import com.gv.epg.pojo.UcEpgUser;
import com.gv.epg.pojo.UcEpgUserInfo;

import java.util.Date;

import net.sf.json.JSONObject;

public class UserByteToModel extends BaseByteToModel implements ByteToModel{

	@Override
	public Dto byteToModel(byte[] bytes) throws Exception{
		dto = this.getBodyObj(bytes);
		UserDao dao = new UserDao();
		dto = getModelData(dto);
		dao.saveOrUpdate(dto);
		return dto;
	}
	/**
	 * Each field is read with json.getString and normalised through ValueUtil; the three date
	 * strings are parsed by DateUtil.parseDateTime.
	 */
	public Dto getModelData(Dto dto){
		JSONObject json = (JSONObject)dto.get("jsonObj");
		String code = ValueUtil.getString(json.getString("code"));
		// The JSON "account" field becomes the email, which UserDao uses for the "USER_E:" email
		// index.
		String email = ValueUtil.getString(json.getString("account"));
		String password = ValueUtil.getString(json.getString("password"));
		Long updatetime = ValueUtil.getLong(json.getString("updatetime"));
		// A status of -1 makes saveOrUpdate delete the user and its indexes instead of storing
		// this record.
		Integer status = ValueUtil.getInt(json.getString("status"));
		String nickname = ValueUtil.getString(json.getString("nickname"));
		Integer sex = ValueUtil.getInt(json.getString("sex"));
		String birthdaystr = ValueUtil.getString(json.getString("birthday"));
		Date birthday =DateUtil.parseDateTime(birthdaystr);
		String address= ValueUtil.getString(json.getString("address"));
		String tel= ValueUtil.getString(json.getString("tel"));
		String country= ValueUtil.getString(json.getString("country"));
		String province= ValueUtil.getString(json.getString("province"));
		String city= ValueUtil.getString(json.getString("city"));
		String remark= ValueUtil.getString(json.getString("remark"));
		String pic= ValueUtil.getString(json.getString("pic"));
		String createtimestr = ValueUtil.getString(json.getString("createtime"));
		Date createtime =DateUtil.parseDateTime(createtimestr);
		String logintimeStr = ValueUtil.getString(json.getString("logintime"));
		Date  logintime =DateUtil.parseDateTime(logintimeStr);
		String qq= ValueUtil.getString(json.getString("qq"));
		String msn= ValueUtil.getString(json.getString("msn"));
		String name= ValueUtil.getString(json.getString("name"));
		String postal= ValueUtil.getString(json.getString("postal"));
		String phone= ValueUtil.getString(json.getString("phone"));
		// The profile object is what UserDao stores under "USER:" plus the code; updatetime here
		// is what saveOrUpdate compares against the stored record.
		UcEpgUserInfo usr = new UcEpgUserInfo();
		usr.setUserCode(code);
		usr.setEmail(email);
		usr.setPassword(password);
		usr.setUpdateTime(updatetime);
		usr.setUserStatus(status);
		usr.setNickname(nickname);
		usr.setSex(sex);
		usr.setBirthday(birthday);
		usr.setAddress(address);
		usr.setTel(tel);
		usr.setCountry(country);
		usr.setProvince(province);
		usr.setCity(city);
		usr.setRemark(remark);
		usr.setPic(pic);
		usr.setCreateTime(createtime);
		usr.setLoginTime(logintime);
		usr.setQq(qq);
		usr.setMsn(msn);
		usr.setName(name);
		usr.setPostal(postal);
		usr.setPhone(phone);
		
		// UcEpgUser carries only the account fields and is not read by saveOrUpdate; it reaches
		// the caller through the returned Dto.
		UcEpgUser user = new UcEpgUser();
		user.setCode(code);
		user.setEmail(email);
		user.setPassword(password);
		user.setUserStatus(status);
		
		// saveOrUpdate reads the key "userinfo" in lower case, while UserDao.save reads
		// "userInfo".
		dto.put("user", user);
		dto.put("userinfo", usr);
		return dto;
	}
}
