/*
 * Keeps users, login sessions, one-time tokens and QR-code logins in Redis through RedisClient's
 * static calls, with no instance fields. Keys: "USER:"+code holds the user object; "USER_E:"+email
 * and "USER_NICK_INDEX:"+lowercased nickname map to a code; "ACTIVATE:" and "FINDPWD:" hold
 * tokens; "LOGIN_E:"+account holds a sid; "LOGIN_INFO:"+sid and "QRCODE_LID_INFO:"+lid are hashes;
 * "USER_VB_E:"+code lists codes read under "VB:". Writers keep the indexes alongside the user
 * object so that email and nickname lookups resolve to a stored record.
 */
package com.gv.epg.model.user.dao;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.util.GvucepgUtil;
import com.gv.epg.model.account.dao.AccountDao;
import com.gv.epg.pojo.UcEpgUserAccount;
import com.gv.epg.pojo.UcEpgUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public  class UserDao implements Serializable {
	private static final long serialVersionUID = 4408105151859081680L;
	/**
	 * Serves only as the monitor checkEmailAndIndex synchronizes on.
	 */
	private static Boolean isCheckEmail = false;
	public UcEpgUserInfo get(String code){
		String key = "USER:"+code;
		return (UcEpgUserInfo) RedisClient.getObj(key);
		
	}
	public void update(UcEpgUserInfo userInfo){
		String key = "USER:"+userInfo.getUserCode();
		RedisClient.setObj(key, userInfo);
		
	}
	/**
	 * Reads "userInfo" with a capital I; writes the object and the email index, and the lowercased
	 * nickname index only when the nickname is non-blank. Earlier index entries for this user are
	 * left in place.
	 */
	public void save(Dto dto) {
		UcEpgUserInfo userinfo = (UcEpgUserInfo)dto.get("userInfo");
		String usercode = userinfo.getUserCode();
		String email = userinfo.getEmail();
		String key = "USER:"+userinfo.getUserCode();
		RedisClient.setObj(key, userinfo);
		String emailkey = "USER_E:"+email;
		RedisClient.set(emailkey, usercode);
		String nickName = userinfo.getNickname();
		if(nickName!=null&&!nickName.trim().equals("")){
			nickName = nickName.toLowerCase();
			String nickkey = "USER_NICK_INDEX:"+nickName;
			RedisClient.set(nickkey, usercode);
		}
	}

	/**
	 * True whenever the email index has an entry, whether or not the "USER:" record for that code
	 * exists.
	 */
	public Boolean checkEmail(String email) {
		String checkkey = "USER_E:"+email;
		String indexedCode = RedisClient.get(checkkey);
		Boolean isExist= true;
		if(indexedCode==null){
			isExist = false;
		}
		return isExist;
	}
	public Boolean checkBindAccount(String userCode) {
		String key1 = "USER_VB_E:"+userCode;
		// Range 0..0 fetches at most the first element, enough to test whether the list is
		// non-empty.
		List<String> codeList = RedisClient.lrange(key1, 0, 0);
		boolean isExist= false;
		if(codeList!=null&&codeList.size()>0){
			isExist = true;
		}
		return isExist;
	}

	public void saveOrUpdate(Dto dto) {
		UcEpgUserInfo userinfo = (UcEpgUserInfo)dto.get("userinfo");
		if(userinfo!=null){
			String usercode = userinfo.getUserCode();
			String email = userinfo.getEmail();
			String nickName = userinfo.getNickname();
			String key = "USER:"+usercode;
			String emailkey = "USER_E:"+email;
			// Status -1 marks a deleted user: the record, its email index and its nickname index
			// are removed.
			if(userinfo.getUserStatus()  == -1){
				RedisClient.delObj(key);
				RedisClient.delete(emailkey);
				if(nickName!=null&&!nickName.trim().equals("")){
					nickName = nickName.toLowerCase();
					String nickNamekey = "USER_NICK_INDEX:"+nickName;
					RedisClient.delete(nickNamekey);
				}
			}
			else{
				UcEpgUserInfo olduserinfo = (UcEpgUserInfo)RedisClient.getObj(key);
				// Written when there is no stored record or either update time is missing;
				// otherwise only a strictly newer time wins, e.g. stored 1000 drops an incoming
				// 1000 and accepts 1001.
				if(olduserinfo==null||olduserinfo.getUpdateTimeNum()==null||userinfo.getUpdateTimeNum()==null||olduserinfo.getUpdateTimeNum()<userinfo.getUpdateTimeNum()){
					RedisClient.setObj(key, userinfo);
					String oldcode = RedisClient.get(emailkey);
					if(oldcode==null||oldcode.equals("")){
						RedisClient.set(emailkey,usercode);
					}else{
						// The email now belongs to a different code, so that code's user record is
						// deleted and the index repointed, leaving one stored user per email.
						if(!oldcode.equals(usercode)){
							String oldUserKey = "USER:"+oldcode;
							RedisClient.delete(oldUserKey);
							RedisClient.set(emailkey,usercode);
						}
					}
					// A changed nickname frees the old one.
					if(olduserinfo!=null&&olduserinfo.getNickname()!=null&&!olduserinfo.getNickname().equalsIgnoreCase(nickName)){
						RedisClient.delete("USER_NICK_INDEX:"+olduserinfo.getNickname().toLowerCase());
					}
					// Lowercased to match the key checkNickName builds.
					if(nickName!=null&&!nickName.trim().equals("")){
						nickName = nickName.toLowerCase();
						String nickNamekey = "USER_NICK_INDEX:"+nickName;
						RedisClient.set(nickNamekey, usercode);
					}
				}
			}
		}
	}
	

	public UcEpgUserInfo getByEmail(String email) {
		String key = "USER_E:"+email;
		String code = RedisClient.get(key);
		if(code!= null){
			String objkey = "USER:"+code;
			return (UcEpgUserInfo)RedisClient.getObj(objkey);
		}
		return null;
	}
	public Boolean checkEmailAndIndex(String email,String newcode) {
		boolean isexist = true;
		// Serializes callers in this process only; the get and set are separate RedisClient calls.
		synchronized (UserDao.isCheckEmail) {
			String key = "USER_E:"+email;
			String code = RedisClient.get(key);
			// Claims the unclaimed email for newcode and reports false; an existing claim is left
			// untouched and reports true.
			if(code==null){
				RedisClient.set(key, newcode);
				isexist = false;
			}
		}
		return isexist;
	}
	public void activateCode(Dto dto) {
		String account = (String)dto.get("account");
		String token = (String)dto.get("code");
		String objkey = "ACTIVATE:"+account;
		// 3600*24 = 86400 is passed as the token's expiry.
		int time = 3600*24;
		RedisClient.setByTime(objkey, token, time);
	}
	public void deleteActive(Dto dto) {
		String account = (String)dto.get("account");
		String objkey = "ACTIVATE:"+account;
		RedisClient.delete(objkey);
		
	}
	public String getActivate(String email){
		String objkey = "ACTIVATE:"+email;
		return RedisClient.get(objkey);
		
	}
	public void updateActivateCode(Dto dto) {
		String account = (String)dto.get("account");
		String code = (String)dto.get("code");
		String objkey = "ACTIVATE:"+account;
		// Unlike activateCode, this write sets no expiry.
		RedisClient.set(objkey,code);
	}
	public List<UcEpgUserAccount> getUserAccountList(String usercode){
		List<UcEpgUserAccount> list = new ArrayList<UcEpgUserAccount>();
		String key = "USER_VB_E:"+usercode;
		List<String> codes = RedisClient.lrange(key, 0, -1);
		if(codes!=null){
			String key2 = null;
			// Every code in the list is looked up in order and whatever getObj returns is added,
			// so the result has one entry per listed code.
			for(String code:codes){
				key2 = "VB:"+code;
				UcEpgUserAccount userAccount = (UcEpgUserAccount)RedisClient.getObj(key2);
				list.add(userAccount);
			}
			return list;
		}
		return list;
	}
	public Dto activate(Dto dto) {
		String email = (String)dto.get("account");
		String emailkey = "USER_E:"+email;
		// An unindexed email gives the key "USER:null"; with no record found, status is false.
		String usercode = RedisClient.get(emailkey);
		String key  = "USER:"+usercode;
		UcEpgUserInfo info = (UcEpgUserInfo)RedisClient.getObj(key);
		if(info!=null){
			info.setUserStatus(1);
			RedisClient.setObj(key, info);
			dto.put("usercode",usercode);
			dto.put("status",true);
		}else{
			dto.put("status",false);
		}
		return dto;
	}
	public void findPwdCode(Dto dto) {
		String account = (String)dto.get("account");
		String token = (String)dto.get("code");
		String objkey = "FINDPWD:"+account;
		int time = 3600*24;
		RedisClient.setByTime(objkey, token, time);
		
	}
	public void deletefindPwdCode(Dto dto) {
		String account = (String)dto.get("account");
		String objkey = "FINDPWD:"+account;
		RedisClient.delete(objkey);
		
	}
	public String getfindPwdCode(String email){
		String objkey = "FINDPWD:"+email;
		return RedisClient.get(objkey);
	}
	public Dto findPwd(Dto dto) {
		String email = (String)dto.get("account");
		String password = (String)dto.get("password");
		String emailkey = "USER_E:"+email;
		String usercode = RedisClient.get(emailkey);
		String key  = "USER:"+usercode;
		UcEpgUserInfo info = (UcEpgUserInfo)RedisClient.getObj(key);
		if(info!=null){
			// The password is stored exactly as passed in the Dto.
			info.setPassword(password);
			RedisClient.setObj(key, info);
			dto.put("usercode",usercode);
			dto.put("status",true);
		}else{
			dto.put("status",false);
		}
		return dto;
	}
	public void updateFindPwdCode(Dto dto) {
		String account = (String)dto.get("account");
		String code = (String)dto.get("code");
		String objkey = "FINDPWD:"+account;
		RedisClient.set(objkey,code);
	}
	/**
	 * Mutates the caller's logininfo map, adding sid, userCode and a default logintype. An account
	 * that already has a live sid keeps it; otherwise the passed sid, or else a new code, is used.
	 * Both keys get the bizline's LOGIN_OUT_TIME as expiry, so logging in again resets an existing
	 * session's lifetime.
	 */
	public String login(Dto dto) {
		Map<String ,String> logininfo = (Map<String ,String >)dto.get("logininfo");
		String bizline = logininfo.get("bizline");
		String email = logininfo.get("account");
		String sidParam = logininfo.get("sid");
		String email2SidKey =  "LOGIN_E:"+email;
		String oldSid = RedisClient.get(email2SidKey);
		int time = Integer.valueOf(ApiConstants.getBizConfig(bizline, ApiConstants.LOGIN_OUT_TIME));
		String sid = "" ;
		if(oldSid!=null&&!oldSid.equals("")){
			sid = oldSid;
		}else if(sidParam!=null&&!sidParam.equals("")){
			sid = sidParam;
		}else{
			sid = GvucepgUtil.createCode();
		}
		String sid2LoginInfoKey = "LOGIN_INFO:"+sid;
		if(logininfo.get("logintype")==null){
			logininfo.put("logintype", ApiConstants.LOGIN_NORMAL_TYPE);
		}
		logininfo.put("sid", sid);
		String email2UserCodeKey =  "USER_E:"+email;
		// Null when the email is not indexed, and stored in the hash as such.
		String userCode = RedisClient.get(email2UserCodeKey);
		logininfo.put("userCode", userCode);
		RedisClient.setMapByTime(sid2LoginInfoKey, logininfo,time);
		RedisClient.setByTime(email2SidKey, sid, time);
		return sid;
	}
	/**
	 * For an email with no index entry and a non-blank usercode, first creates a minimal active
	 * user and, if it has no bound accounts, a UcEpgUserAccount through AccountDao; then logs in
	 * and records the sid and account on the QR lid hash.
	 */
	public String  loginByAccount(Dto dto) {
		String account = dto.getAsString("account");
		String bizline = dto.getAsString("bizline");
		String sid = dto.getAsString("sid");
		String thtype = dto.getAsString("thtype");
		String lid = dto.getAsString("lid");
		String usercode = dto.getAsString("usercode");
		Boolean isExist = checkEmail(account);
		if(!isExist){
			if(usercode!=null&&!usercode.equals("")){
				UcEpgUserInfo userinfo = new UcEpgUserInfo();
				userinfo.setUserCode(usercode);
				userinfo.setEmail(account);
				userinfo.setUserStatus(1);
				dto.put("userinfo", userinfo);
				this.saveOrUpdate(dto);
				String uacode = dto.getAsString("uacode");
				String uaaccount = dto.getAsString("uaaccount");
				Boolean isBossExist = this.checkBindAccount(usercode);
				if(!isBossExist){
					UcEpgUserAccount uaccount = new UcEpgUserAccount();
					uaccount.setAccount(uaaccount);
					uaccount.setCode(uacode);
					Date d = new Date();
					uaccount.setCreateTime(d);
					uaccount.setStatus(1);
					uaccount.setUpdateTime(d.getTime());
					uaccount.setUserCode(usercode);
					AccountDao adao = new AccountDao();
					// The "account" string was read into a local above, so overwriting the Dto
					// entry with the account object leaves the login info below correct.
					dto.put("account", uaccount);
					adao.saveOrUpdate(dto);
				}
			}
		}
		Map<String ,String> logininfo=new HashMap<String ,String>();
		logininfo.put("account", account);
		logininfo.put("bizline", bizline);
		logininfo.put("sid", sid);
		// A non-blank thtype marks a third-party login and copies thcode into the session.
		if(thtype!=null&&!thtype.equals("")){
			String thcode = dto.getAsString("thcode");
			logininfo.put("thcode", thcode);
			logininfo.put("thtype", thtype);
			logininfo.put("logintype", ApiConstants.LOGIN_TH_TYPE);
		}else{
			logininfo.put("logintype", ApiConstants.LOGIN_NORMAL_TYPE);
		}
		dto.put("logininfo", logininfo);
		// login may return an existing session's sid instead of the one passed in; the lid hash
		// records the sid actually used.
		sid = this.login(dto);
		String  lidkey = "QRCODE_LID_INFO:"+lid;
		RedisClient.setMapByTime(lidkey, "sid", sid, ApiConstants.getQrCodeOverTime(bizline));
		RedisClient.setMapByTime(lidkey, "account", account, ApiConstants.getQrCodeOverTime(bizline));
		return sid;
	}
	
	public void logout(String  sid,String account) {
		// Deletes by the passed account rather than the one stored in the session hash.
		RedisClient.delete( "LOGIN_INFO:"+sid);
		RedisClient.delete(  "LOGIN_E:"+account);
	}
	public Boolean deferSid(String bizline, String sid) {
		boolean isChange = false;
		int time = Integer.valueOf(ApiConstants.getBizConfig(bizline, ApiConstants.LOGIN_OUT_TIME));
		String sid2LoginInfoKey = "LOGIN_INFO:"+sid;
		int lesstime = RedisClient.getOverTime(sid2LoginInfoKey);
		int  mintime = time/10;
		// Extends only after a tenth of the full lifetime has elapsed: with time 1800, mintime is
		// 180; 1700 seconds remaining means 100 elapsed, so nothing changes, while 1500 remaining
		// means 300 elapsed and both keys are reset to 1800.
		if((time-lesstime) < mintime){
			return isChange;
		}
		String   account = RedisClient.hget(sid2LoginInfoKey, "account");
		// A session hash without "account" is not extended and reports false.
		if(account!=null){
			
			long overtime = RedisClient.getOverTime(sid2LoginInfoKey);
			RedisClient.setOverTime(sid2LoginInfoKey, time);
			String email2SidKey = "LOGIN_E:"+account;
			RedisClient.setOverTime(email2SidKey, time);
			isChange = true;
		}
		return isChange;
	}
	/**
	 * Case-insensitive; a nickname already held by the same userCode counts as free, so users can
	 * keep their own nickname.
	 */
	public Boolean checkNickName(String nickName,String userCode) {
		nickName = nickName.toLowerCase();
		String checkkey = "USER_NICK_INDEX:"+nickName;
		String indexedCode = RedisClient.get(checkkey);
		Boolean isExist= true;
		if(indexedCode==null){
			isExist = false;
		}else if(userCode!=null&&userCode.equals(indexedCode)){
			isExist= false;
		}
		return isExist;
	}
	public String saveLid(Dto dto) {
		String lid = dto.getAsString("lid");
		String bizline = dto.getAsString("bizline");
		String lidkey = "QRCODE_LID_INFO:"+lid;
		// Creates or refreshes the lid hash with the in-progress status and the bizline's QR-code
		// expiry.
		RedisClient.setMapByTime(lidkey, "status", ApiConstants.STATUS_QR_CODE_ING, ApiConstants.getQrCodeOverTime(bizline));
		return lid;
	}
	@SuppressWarnings("unused")
	public String updateLid(Dto dto) {
		String lid = dto.getAsString("lid");
		String bizline = dto.getAsString("bizline");
		String status = dto.getAsString("qrstatus");
		String lidkey = "QRCODE_LID_INFO:"+lid;
		String oldstatus =this.getLidStatus(lid);
		if(oldstatus==null)return ApiConstants.STATUS_QR_CODE_OVER;
		// Only a stored status of in-progress, on or cancel may move on; any other status returns
		// the over code without writing.
		if(oldstatus.equals(ApiConstants.STATUS_QR_CODE_ING)||oldstatus.equals(ApiConstants.STATUS_QR_CODE_ON)||oldstatus.equals(ApiConstants.STATUS_QR_CODE_CANCEL)){
			
		}else{
			return ApiConstants.STATUS_QR_CODE_OVER;
		}
		RedisClient.setMapByTime(lidkey, "status", status, ApiConstants.getQrCodeOverTime(bizline));
		String updateTime = System.currentTimeMillis()+"";
		// Millisecond stamp of this change, read back by getLidUpdateTime.
		RedisClient.hset(lidkey, "time",updateTime);
		return ApiConstants.STATUS_SUCCEED;
	}
	public String getLidStatus(String lid) {
		String oldstatus = this.getLidInfo(lid, "status");
		// A missing status, such as an expired or unknown lid, reads as over.
		if(oldstatus==null)return ApiConstants.STATUS_QR_CODE_OVER;
		return oldstatus;
	}
	public String getLidUpdateTime(String lid) {
		return this.getLidInfo(lid, "time");
	}
	public String getSidByLid(String lid) {
		return this.getLidInfo(lid, "sid");
	}
	public String getLidInfo(String  lid,String field) {
		String lidkey = "QRCODE_LID_INFO:"+lid;
		return RedisClient.hget(lidkey, field);
	}
	public Map<String,String> getLoginInfo(String  sid) {
		String sid2LoginInfoKey = "LOGIN_INFO:"+sid;
		return RedisClient.hgetAll(sid2LoginInfoKey);
	}
	public String getLoginInfo(String  sid,String field) {
		String sid2LoginInfoKey = "LOGIN_INFO:"+sid;
		return RedisClient.hget(sid2LoginInfoKey, field);
	}

	
}
