/*
 * Turns a received byte message into a Dto and replays the event it carries against the
 * Redis-backed user store. getBodyObj parses the bytes, getModelData lifts "type" and "value" out
 * of the parsed "jsonObj", and byteToModel picks UserDao calls by type: activation token,
 * password-reset token, login sync, or QR-code login status. Each branch copies the fields its
 * UserDao call reads into the same Dto, which is returned.
 */
package com.gv.epg.model.user.bytedata;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.bytedata.BaseByteToModel;
import com.gv.epg.common.bytedata.ByteToModel;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.util.ValueUtil;
import com.gv.epg.model.user.dao.UserDao;

import net.sf.json.JSONObject;

public class TokenByteToModel extends BaseByteToModel implements ByteToModel{

	@Override
	public Dto byteToModel(byte[] bytes) throws Exception{
		// dto is the inherited field; the parsed body must hold "jsonObj" for getModelData. A type
		// matching no branch stores nothing and returns the Dto as parsed.
		dto = this.getBodyObj(bytes);
		UserDao dao = new UserDao();
		dto = getModelData(dto);
		String type  = dto.getAsString("type");
		JSONObject value = (JSONObject)dto.get("value");
		if(type.equals(ApiConstants.REPEAT_API_TYPE_ACTIVE)){
			String account = value.getString("account");
			String token = value.getString("code");
			dto.put("account", account);
			dto.put("code", token);
			dao.activateCode(dto);
		}else if(type.equals(ApiConstants.REPEAT_API_TYPE_PWD)){
			String account = value.getString("account");
			String token = value.getString("code");
			dto.put("account", account);
			dto.put("code", token);
			dao.findPwdCode(dto);
		}else if(type.equals(ApiConstants.REPEAT_API_TYPE_LOGIN)){
			// The value's own "type" picks the login-sync kind (login, session extension or
			// logout), separate from the outer message type.
			String login_info_type = value.getString("type");
			String sid = value.getString("sid");
			JSONObject object = value;
			if(login_info_type.equals(ApiConstants.SYNC_LOGIN_TYPE_SUCCESS)){
				// The whole value object goes in as logininfo; UserDao.login reads it as a Map and
				// writes sid, logintype and userCode back into it.
				dto.put("logininfo", object);
				dao.login(dto);
			}else if(login_info_type.equals(ApiConstants.SYNC_LOGIN_TYPE_DELAY)){
				String bizline = value.getString("bizline");
				dao.deferSid(bizline,sid);
			}else if(login_info_type.equals(ApiConstants.SYNC_LOGIN_TYPE_OUT)){
				String account = value.getString("account");
				dao.logout(sid,account);
			}
		}else if(type.equals(ApiConstants.REPEAT_API_TYPE_QR)){
			String lid = value.getString("lid");
			String status = value.getString("status");
			dto.put("lid", lid);
			dto.put("qrstatus", status);
			String bizline = value.getString("bizline");
			dto.put("bizline", bizline);
			// An in-progress status only creates the lid hash; any other status goes through
			// updateLid, and success also logs the user in through loginByAccount with the fields
			// copied below.
			if(status.equals(ApiConstants.STATUS_QR_CODE_ING)){
				dao.saveLid(dto);
			}else{
				dao.updateLid(dto);
				if(status.equals(ApiConstants.STATUS_SUCCEED)){
					String usercode= value.getString("usercode"); 
					String account= value.getString("account"); 
					String sid= value.getString("sid"); 
					String thtype= value.getString("thtype"); 
					String thcode= value.getString("thcode"); 
					String uacode= value.getString("uacode"); 
					String uaaccount= value.getString("uaaccount"); 
					dto.put("usercode", usercode);
					dto.put("account", account);
					dto.put("sid", sid);
					dto.put("thtype", thtype);
					dto.put("thcode", thcode);
					dto.put("uacode", uacode);
					dto.put("uaaccount", uaaccount);
					dao.loginByAccount(dto);
				}
			}
		}
		return dto;
	}
	/**
	 * Mutates and returns the same Dto; "value" must be a JSON object.
	 */
	public Dto getModelData(Dto dto){
		JSONObject json = (JSONObject)dto.get("jsonObj");
		JSONObject value = json.getJSONObject("value");
		String type = ValueUtil.getString(json.getString("type"));
		dto.put("type", type);
		dto.put("value", value);
		return dto;
	}
}
