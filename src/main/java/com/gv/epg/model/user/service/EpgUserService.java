/*
 * Runs the user-account operations behind an API: email and nickname checks, login and logout,
 * registration, activation, password recovery and change, profile edits, and QR-code login. Most
 * public methods read their inputs from a Dto, write results and a "status" code back into that
 * same Dto, and return it. A typical call first checks the local store through UserDao or
 * AccountDao. It may then sync with the account-center web service taken from the Spring context,
 * write locally, dispatch a named UserTask or AccountTask through UcApiService, and push a packet
 * with sendBizByte. sendBizByte and sendEmail take their data from keys already on the Dto ("map",
 * "type", "code", "account"), so callers set those keys first.
 */
package com.gv.epg.model.user.service;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.gv.business.ws.boss.accountcenter.ResponseDto;
import com.gv.business.ws.boss.accountcenter.WSAccountCenterService;
import com.gv.business.ws.boss.util.model.spring.ApplicationContextHolder;
import com.gv.core.datastructure.Dto;
import com.gv.core.exception.ServiceException;
import com.gv.core.util.ObjectUtils;
import com.gv.core.util.cryption.DES;
import com.gv.core.util.cryption.MD5;
import com.gv.epg.common.cache.api.ApiCache;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.common.util.EmailUtil;
import com.gv.epg.common.util.GvucepgUtil;
import com.gv.epg.common.util.ValueUtil;
import com.gv.epg.model.account.dao.AccountDao;
import com.gv.epg.model.account.task.AccountTask;
import com.gv.epg.model.user.dao.UserDao;
import com.gv.epg.model.user.task.UserTask;
import com.gv.epg.pojo.UcEpgLoginInfo;
import com.gv.epg.pojo.UcEpgUserAccount;
import com.gv.epg.pojo.UcEpgUserInfo;
import com.gv.epg.syncdata.socket.SocketController;
import com.gv.epg.syncdata.socket.bytepakage.BizDataByte;
import com.gv.epg.ucapi.UcApiService;
import com.gv.epg.ucapi.thread.TaskParam;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

/**
 * The DAOs and UcApiService are created once per service instance and reused by every method;
 * accountCenterWs is the only field any method assigns.
 */
public class EpgUserService {

	/**
	 * Only editBossPwd assigns this field, looking the bean up on each call; register and activate
	 * use a local variable of the same name, so this field stays null until editBossPwd has run.
	 */
	private WSAccountCenterService accountCenterWs;
	
	private UserDao userDao = new UserDao();
	
	private AccountDao accountDao =  new AccountDao();
	
	/**
	 * Dispatches a named operation ("save", "update", "activate", "findPwd") of UserTask or
	 * AccountTask with a TaskParam; it is how every change is passed on after the local write.
	 */
	private UcApiService api = new UcApiService();

	/**
	 * 验证是否有相同邮箱
	 * 
	 * @param dto
	 *            email
	 * @return status,isexist 
	 */
	public Dto checkUser(Dto dto) throws ServiceException {
		// isexist depends only on whether getByEmail found a row; userInfo is put on the Dto even
		// when it is null.
		String email = (String) dto.get("email");
		boolean isexist = false;
		UcEpgUserInfo userInfo = userDao.getByEmail(email);
		if (userInfo != null) {
			isexist = true;
		}
		dto.put("isexist", isexist);
		dto.put("userInfo", userInfo);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

	/**
	 * 验证昵称
	 * 
	 * @param dto
	 * @return
	 */
	public Dto checkNickName(Dto dto) throws ServiceException {
		String nickName = (String) dto.get("nickName");
		String userCode = (String) dto.get("userCode");
		// Only a true result blocks the name; any other result leaves status as SUCCEED.
		Boolean isexist = userDao.checkNickName(nickName, userCode);
		if (isexist) {
			dto.put("status", ApiConstants.STATUS_USER_NICK_EXIST);
			return dto;
		}
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

	/**
	 * 登陆接口
	 * 
	 * @param dto
	 *            ： account,password,bizline,terminal
	 * @return
	 * @throws ServiceException
	 */
	public Dto login(Dto dto) throws ServiceException {
		String account = (String) dto.get("account");
		String password = (String) dto.get("password");
		String bizline = (String) dto.get("bizline");
		String terminal = (String) dto.get("terminal");
		// ip and os go through ValueUtil.getString instead of a cast like the other fields.
		String ip = ValueUtil.getString(dto.get("ip"));
		String os = ValueUtil.getString(dto.get("os"));
		// 判断用户是否存在
		UcEpgUserInfo userInfo = userDao.getByEmail(account);
		if (userInfo == null) {
			dto.put("status", ApiConstants.STATUS_USER_NOT_FIND);
			return dto;
		}
		// 判断用户在本地库中是否被禁用
		if (userInfo.getUserStatus() == 0) {
			dto.put("status", ApiConstants.STATUS_ACCOUNT_STOP);
			return dto;
		}
		// 本地库中状态 2，为未激活用户，不允许登陆
		if (userInfo.getUserStatus() == 2) {
			dto.put("status", ApiConstants.STATUS_USER_EXIST_NOT_ACTIVE);
			return dto;
		}

		// 判断用户密码是否正确
		String encryptPassword = MD5.convert32(password);
		if (!userInfo.getPassword().equals(encryptPassword)) {
			dto.put("status", ApiConstants.STATUS_ACCOUNT_OR_PASSWORD_ERROR);
			return dto;
		}
		// 记录用户登录时间
		userInfo.setLoginTime(DateUtil.getCurrentTime());
		String login_time = userInfo.getLoginTimeString();
		userDao.update(userInfo);

		// 生成sid
		Map<String, String> loginInfo = new HashMap<String, String>();
		loginInfo.put("bizline", bizline);
		loginInfo.put("account", account);
		dto.put("logininfo", loginInfo);
		String sid = userDao.login(dto);

		// The packet for a login event has "type" REPEAT_API_TYPE_LOGIN on the Dto and
		// SYNC_LOGIN_TYPE_SUCCESS inside "map"; logout and deferSid reuse the same outer type with
		// a different inner one.
		Map sendmap = new HashMap();
		sendmap.put("account", account);
		sendmap.put("sid", sid);
		sendmap.put("terminal", terminal);
		sendmap.put("ip", ip);
		sendmap.put("os", os);
		sendmap.put("time", login_time);
		sendmap.put("type", ApiConstants.SYNC_LOGIN_TYPE_SUCCESS);
		sendmap.put("bizline", bizline);
		dto.put("map", sendmap);
		dto.put("type", ApiConstants.REPEAT_API_TYPE_LOGIN);
		sendBizByte(dto);

		// 通知缓存库进行同步
		String usercode = userInfo.getUserCode();
		TaskParam param = new TaskParam();
		param.set("code", usercode);
		param.set("logintime", login_time);
		param.set("bizline", bizline);
		param.set("terminal", terminal);
		// Passes the new login time to the other stores under the user's code.
		api.execute(UserTask.class, "update", param);

		// The response carries the sid, the user record and the user's account list.
		List<UcEpgUserAccount> accounts = accountDao.list(usercode, null);
		dto.put("sid", sid);
		dto.put("userInfo", userInfo);
		dto.put("accountList", accounts);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;

	}

	/**
	 * 注销接口
	 * 
	 * @param dto
	 *            sid,usercode
	 * @return
	 * @throws ServiceException
	 */
	public Dto logout(Dto dto) throws ServiceException {
		// 判断用户编码是否为空
		String sid = (String) dto.get("sid");
		String usercode = (String) dto.get("usercode");
		// Only a missing usercode is rejected here; an empty string goes on to the lookup.
		if (usercode == null) {
			dto.put("status", ApiConstants.STATUS_USER_NOT_LOGIN);
			return dto;
		}

		// The email is needed because userDao.logout removes login data by both sid and account.
		UcEpgUserInfo userInfo = userDao.get(usercode);
		String account = userInfo.getEmail();
		// 删除登录信息
		userDao.logout(sid, account);

		Map sendmap = new HashMap();
		sendmap.put("type", ApiConstants.SYNC_LOGIN_TYPE_OUT);
		sendmap.put("sid", sid);
		sendmap.put("account", account);
		dto.put("map", sendmap);
		dto.put("type", ApiConstants.REPEAT_API_TYPE_LOGIN);
		sendBizByte(dto);

		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

	/**
	 * 用户注册接口
	 * 
	 * @param dto
	 *            ： account,password,bizline,terminal
	 * @return status code(userInfo)
	 */
	public Dto register(Dto dto) {
		// These four use getAsString, while the optional profile fields below are cast directly,
		// so those must arrive as the exact types (Integer for sex, Date for birthday).
		String account = dto.getAsString("account");
		String password = dto.getAsString("password");
		String bizline = dto.getAsString("bizline");
		String terminal = dto.getAsString("terminal");

		String nickname = (String) dto.get("nickname");
		Integer sex =  (Integer) dto.get("sex");
		Date birthday =  (Date) dto.get("birthday");
		String address  = (String) dto.get("address");
		String phone = (String) dto.get("phone");
		String country = (String) dto.get("country");
		String province = (String) dto.get("province");
		String city = (String) dto.get("city");
		String qq = (String) dto.get("qq");
		String msn = (String) dto.get("msn");
		String name = (String) dto.get("name");
		String postal = (String) dto.get("postal");
		String tel = (String) dto.get("tel");
		
		
		// The record is fully built before any check, but nothing is written until the nickname,
		// email and account-center checks all pass.
		UcEpgUserInfo userInfo = new UcEpgUserInfo();
		Date currentTime = DateUtil.getCurrentTime();
		userInfo.setCreateTime(currentTime);
		// The code is generated before checkEmailAndIndex because that check takes the new code as
		// its second argument.
		String code = GvucepgUtil.createCode();
		userInfo.setUserCode(code);
		// The local store and the account center get this MD5 hash; the TaskParam below carries
		// the plain password.
		String encryptPassword = MD5.convert32(password);
		
		//新参数
		userInfo.setEmail(account);
		userInfo.setNickname(nickname);
		userInfo.setSex(sex);
		userInfo.setBirthday(birthday);
		userInfo.setAddress(address);
		userInfo.setPhone(phone);
		userInfo.setCountry(country);
		userInfo.setProvince(province);
		userInfo.setCity(city);
		userInfo.setQq(qq);
		userInfo.setMsn(msn);
		userInfo.setName(name);
		userInfo.setPostal(postal);
		userInfo.setTel(tel);
		userInfo.setPassword(encryptPassword);

		// 判断昵称是否已经存在
		if (nickname != null && !nickname.trim().equals("")) {
			boolean nickIsExist = userDao.checkNickName(nickname, null);
			if (nickIsExist) {
				dto.put("status", ApiConstants.STATUS_USER_NICK_EXIST);
				return dto;
			}
		}
		// 判断本地库中是否有相同账号
		boolean isexist = userDao.checkEmailAndIndex(account, code);
		if (isexist) {
			dto.put("status", ApiConstants.STATUS_EMAIL_ALREADY_USE);
			UcEpgUserInfo oldUser = userDao.getByEmail(account);
			if (oldUser != null && oldUser.getUserStatus() == 2) // 未激活用户
				dto.put("status", ApiConstants.STATUS_USER_EXIST_NOT_ACTIVE);
			return dto;
		}
		
		// When registerAndActive returns true the user starts active (status 1) and the account
		// center gets 1; otherwise the user waits for activation (status 2) and the account center
		// gets 0.
		boolean isNotNeedActive = GvucepgUtil.registerAndActive(dto);
		int bossActive = 0;
		// 判断注册后是否无需激活
		if(isNotNeedActive){
			bossActive = 1;
			userInfo.setUserStatus(1);
		}else{
			userInfo.setUserStatus(2);
		}

		// The account center is called only when the password is longer than five characters:
		// "abc123" (6) is synced, "abc12" (5) skips the call and the user is saved locally only.
		if (!ObjectUtils.isNullOrEmptyString(password) && password.length()>5) {
			WSAccountCenterService accountCenterWs = (WSAccountCenterService) ApplicationContextHolder
					.getBean("accountCenterWs");
			ResponseDto resdto = accountCenterWs.syncregister(account, encryptPassword,bossActive);
			// 如果用户已经存在，只需要修改密码信息即可(3)
			int status = resdto.getStatus();
			// Status 0 and 3 both count as success, 3 meaning the account already exists there;
			// any other value returns SYSTEM_ERROR before anything is saved.
			if (status != 0 && status != 3) {
				// 返回账号错误
				dto.put("status", ApiConstants.STATUS_SYSTEM_ERROR);
				dto.put("message","boss提示:邮箱错误，或者未知错误");
				return dto;
			}
		}

		// userDao.save reads the record from the Dto's "userInfo" key, so it is put there first.
		dto.put("userInfo", userInfo);
		userDao.save(dto);
		// Only users active at once get a default account here, and only if none exists for the
		// email; pending users get one in activate.
		if(isNotNeedActive){//注册不需要激活则直接插入默认账号。
				String accountCode = accountDao.getCodeByAccount(account);
				if(accountCode == null ){
					UcEpgUserAccount userAccount = new UcEpgUserAccount();
					userAccount.setAccount(account);
					userAccount.setCode(GvucepgUtil.createCode());
					Date now = new Date();
					userAccount.setCreateTime(now);
					userAccount.setStatus(1);
					userAccount.setUpdateTime(now.getTime());
					userAccount.setUserCode(code);
					accountDao.save(userAccount);
				}
		}
		// 通知其他程序
		TaskParam param = new TaskParam();
		param.set("code", code);
		param.set("account", userInfo.getEmail());
		param.set("password", password);
		param.set("nickname", userInfo.getNickname());
		param.set("sex", userInfo.getSex());
		param.set("birthday",userInfo.getBirthdayString());
		param.set("address", userInfo.getAddress());
		param.set("tel", userInfo.getTel());
		param.set("country", userInfo.getCountry());
		param.set("province", userInfo.getProvince());
		param.set("city", userInfo.getCity());
		param.set("status", userInfo.getUserStatus());
		param.set("qq", userInfo.getQq());
		param.set("msn", userInfo.getMsn());
		param.set("phone", userInfo.getPhone());
		param.set("postal", userInfo.getPostal());
		param.set("name", userInfo.getName());
		param.set("bizline", bizline);
		param.set("terminal", terminal);

		api.execute(UserTask.class, "save", param);
		dto.put("userInfo", userInfo);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

	/**
	 * 验证激活邮箱、标识，并生成验证码，发邮件
	 * 
	 * @param dto
	 *            ： account,lang
	 * @return
	 */
	public Dto activateCode(Dto dto) throws ServiceException {
		
		String bizline = (String) dto.get("bizline");
		String email = dto.getAsString("account");

		// 判断是否存在此用户，能否找到用户信息
		UcEpgUserInfo oldUser = userDao.getByEmail(email);
		if (oldUser == null) {
			dto.put("status", ApiConstants.STATUS_USER_NOT_FIND);
			return dto;
		}
		// 存在的话，判断用户是否已经激活
		if (oldUser.getUserStatus() != 2) {
			dto.put("status", ApiConstants.STATUS_ALREADY_ACTIVATION);
			return dto;
		}

		// findPwdCode makes its token the same way with REPEAT_API_TYPE_PWD and 30.
		String token = GvucepgUtil.createToken(ApiConstants.REPEAT_API_TYPE_ACTIVE, 10);
		// The token travels on the Dto as "code", the key both userDao.activateCode and sendEmail
		// take it from.
		dto.put("code",token);
		
		// 存入缓存库
		userDao.activateCode(dto);
		
		Map sendmap = new HashMap();
		sendmap.put("account", email);
		sendmap.put("code", token);
		dto.put("map", sendmap);
		// Setting type to ACTIVE also makes sendEmail pick the activation template, so it must
		// happen before sendEmail.
		dto.put("type", ApiConstants.REPEAT_API_TYPE_ACTIVE);
		sendBizByte(dto);
		
		// 发送激活邮件
		sendEmail(dto);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

	/**
	 * 发email接口
	 * @param dto
	 */
	private void sendEmail(Dto dto) {
		// Reads "type" to choose the template (ACTIVE or PWD) and "code" for the link, so both
		// must already be on the Dto.
		String type = dto.getAsString("type");
		String code = dto.getAsString("code");
		
		String email = dto.getAsString("account");
		String lang = dto.getAsString("lang");
		String bizline = dto.getAsString("bizline");
		
		//获取本地语言
		String localstr = ApiCache.getInstance().getLang(bizline, lang);
		// The email goes into the link DES-encrypted, as the #account value.
		String account = DES.encrypt(email);
			
		String[] emails = null;
		// Each template is an array of title, content and link at indexes 0, 1 and 2.
		if(type.equals(ApiConstants.REPEAT_API_TYPE_ACTIVE)){
			emails = ApiCache.getInstance().getActiveMap(bizline).get(localstr);
		}else if(type.equals(ApiConstants.REPEAT_API_TYPE_PWD)){
			emails = ApiCache.getInstance().getFindPwdMap(bizline).get(localstr);
		}
		String title = emails[0];
		String content = emails[1];
		String url = emails[2];
		
		//url替换
		url = url.replace("#account", account);
		url = url.replace("#code", code);
		url = url.replace("#lang", localstr);
		
		//content替换
		content = content.replace("#url", url);
		
		// EmailUtil takes the recipient, title and body from these Dto keys.
		dto.put("bizline", bizline);
		dto.put("userEmail", email);
		dto.put("title", title);
		dto.put("content", content);
		
		EmailUtil eutil = new EmailUtil ();
		eutil.sendEmailNoticePub(dto);
	}

	/**
	 * 用户激活接口
	 * 
	 * @param dto
	 *            ： account,bizline,terminal
	 * @return
	 */
	public Dto activate(Dto dto) {
		String bizline = (String) dto.get("bizline");
		String terminal = (String) dto.get("terminal");
		String email = (String) dto.get("account");
		String code = (String) dto.get("code");

		// 判断用户是否存在且未激活
		UcEpgUserInfo oldUser = userDao.getByEmail(email);
		if (oldUser == null) {
			dto.put("status", ApiConstants.STATUS_USER_NOT_FIND);
			return dto;
		}
		if (oldUser.getUserStatus() != 2) {
			dto.put("status", ApiConstants.STATUS_ALREADY_ACTIVATION);
			return dto;
		}
		// A missing stored code and a wrong code both end in ACTIVATION_OVERDUE.
		String oldCode = userDao.getActivate(email);
		if (oldCode != null && code.equals(oldCode)) {
			// 通知boss激活用户
			WSAccountCenterService accountCenterWs = (WSAccountCenterService) ApplicationContextHolder
					.getBean("accountCenterWs");
			// Asks the account center to set status 1 with no password; only a returned 1 counts
			// as success here, unlike register, which accepts 0 or 3.
			ResponseDto resdto = accountCenterWs.syncudtaccount(email, null, 1);
			int bossstatus = resdto.getStatus();
			if (bossstatus == 1) {
				// 更新本地库
				Dto result = userDao.activate(dto);
				boolean isok = (Boolean) result.get("status");
				if (isok) { // 激活成功，发通知--本地库，boss库，缓存库
					String usercode = (String) result.get("usercode");
					TaskParam param = new TaskParam();
					param.set("account", email);
					param.set("bizline", bizline);
					param.set("terminal", terminal);
					param.set("code", usercode);
					param.set("token", code);
					param.set("status", "1");
					api.execute(UserTask.class, "activate", param);
					dto.put("status", ApiConstants.STATUS_SUCCEED);
					
					//如果默认账号为空，则插入默认账号
					String accountCode = accountDao.getCodeByAccount(email);
					if(accountCode==null){
						UcEpgUserAccount userAccount = new UcEpgUserAccount();
						userAccount.setAccount(email);
						userAccount.setCode(GvucepgUtil.createCode());
						Date now = new Date();
						userAccount.setCreateTime(now);
						userAccount.setStatus(1);
						userAccount.setUpdateTime(now.getTime());
						userAccount.setUserCode(usercode);
						accountDao.save(userAccount);
						
						
						//账号同步到缓存服务器
						TaskParam accountparam = new TaskParam();
						accountparam.set("code", userAccount.getCode());
						accountparam.set("usercode", userAccount.getUserCode());
						accountparam.set("account", userAccount.getAccount());
						accountparam.set("bizline", ApiConstants.API_BIZ_LINE);
						accountparam.set("terminal", terminal);
						api.execute(AccountTask.class, "save", accountparam);
					}
				} else {
					dto.put("status", ApiConstants.STATUS_SYSTEM_ERROR);
					return dto;
				}
			} else {
				// 返回，bosss端激活失败
				dto.put("status", ApiConstants.STATUS_SYSTEM_ERROR);
				dto.put("message","boss提示:"+bossstatus);
				return dto;
			}
		} else {
			// 激活码不存在或不正确
			dto.put("status", ApiConstants.STATUS_ACTIVATION_OVERDUE);
			return dto;
		}
		return dto;
	}

	/**
	 * 按类型更新激活码或找回密码码的状态
	 * 
	 * @param dto
	 */
	public void updateToken(Dto dto) {
		// Types other than ACTIVE and PWD are ignored.
		String type = (String) dto.get("type");
		if (type.equals(ApiConstants.REPEAT_API_TYPE_ACTIVE)) {
			userDao.updateActivateCode(dto);
		} else if (type.equals(ApiConstants.REPEAT_API_TYPE_PWD)) {
			userDao.updateFindPwdCode(dto);
		}
	}

	/**
	 * 找回密码接口：校验账号是否存在、是否已激活，生成验证码并发送邮件
	 */
	public Dto findPwdCode(Dto dto) {
		
		String bizline = (String) dto.get("bizline");
		String email = dto.getAsString("account");

		UcEpgUserInfo oldUser = userDao.getByEmail(email);
		if (oldUser == null) {
			dto.put("status", ApiConstants.STATUS_USER_NOT_FIND);
			return dto;
		}
		// Only pending users (status 2) are refused; disabled users can still request a recovery
		// code.
		if (oldUser.getUserStatus() == 2) // 未激活用户
		{
			dto.put("status", ApiConstants.STATUS_USER_EXIST_NOT_ACTIVE);
			return dto;
		}
		// 生成验证码
		String token = GvucepgUtil.createToken(ApiConstants.REPEAT_API_TYPE_PWD, 30);
		dto.put("code",token);
		
		// 存入缓存库
		userDao.findPwdCode(dto);
		
		Map sendmap = new HashMap();
		sendmap.put("account", email);
		sendmap.put("code", token);
		dto.put("map", sendmap);
		dto.put("type", ApiConstants.REPEAT_API_TYPE_PWD);
		sendBizByte(dto);
		
		// 发送找回密码邮件
		sendEmail(dto);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

	/**
	 * 忘记密码接口，账号是否存在，验证码是否存在，验证码是否正确，更新账号，返回账号信息，缓存库更新
	 */
	public Dto findPwd(Dto dto) throws ServiceException {
		String bizline = (String) dto.get("bizline");
		String password = dto.getAsString("password");
		String terminal = dto.getAsString("terminal");
		String email = dto.getAsString("account");
		String code = dto.getAsString("code");

		UcEpgUserInfo oldUser = userDao.getByEmail(email);
		if (oldUser == null) {
			dto.put("status", ApiConstants.STATUS_USER_NOT_FIND);
			return dto;
		}

		// No stored code gives PASSWORD_MODIFY_OVERDUE, while a wrong code gives
		// ACCOUNT_INVALIDATION, so the client can tell an expired code from a mistyped one.
		String oldCode = userDao.getfindPwdCode(email);
		if (oldCode == null) {
			dto.put("status", ApiConstants.STATUS_PASSWORD_MODIFY_OVERDUE);
			return dto;
		}
		if (!code.equals(oldCode)) {
			dto.put("status", ApiConstants.STATUS_ACCOUNT_INVALIDATION);
			return dto;
		}

		// 首先同步boss密码
		int bossstatus = editBossPwd(email, password);
		if (bossstatus == 1) {
			String encryptPassword = MD5.convert32(password);
			// The Dto's password is replaced by its hash for userDao.findPwd; the TaskParam still
			// gets the plain value from the local variable.
			dto.put("password", encryptPassword);
			Dto result = userDao.findPwd(dto);
			boolean isok = (Boolean) result.get("status");
			if (isok) { // 修改成功，发通知--本地库，boss库，缓存库
				String usercode = (String) result.get("usercode");
				TaskParam param = new TaskParam();
				param.set("account", email);
				param.set("bizline", bizline);
				param.set("terminal", terminal);
				param.set("code", usercode);
				param.set("token", code);
				param.set("password", password);
				api.execute(UserTask.class, "findPwd", param);
				dto.put("status", ApiConstants.STATUS_SUCCEED);
			} else {
				dto.put("status", ApiConstants.STATUS_SYSTEM_ERROR);
				return dto;
			}
		} else {
			dto.put("status", ApiConstants.STATUS_SYSTEM_ERROR);
			dto.put("message","boss提示:"+bossstatus);
		}
		return dto;
	}

	/**
	 * 修改密码接口，密码是否对，boss更新，更新本地库，缓存库
	 */
	public Dto pwdedit(Dto dto) throws ServiceException {
		String bizline = (String) dto.get("bizline");
		String usercode = (String) dto.get("usercode");
		String oldpwd = (String) dto.get("oldpwd");
		String newpwd = (String) dto.get("newpwd");
		String terminal = (String) dto.get("terminal");

		// Both passwords are hashed up front, so the old one is compared as a hash with the stored
		// value.
		String oldpwdEncrypt = MD5.convert32(oldpwd);
		String newpwdEncrypt = MD5.convert32(newpwd);

		UcEpgUserInfo userInfo = userDao.get(usercode);
		if (!userInfo.getPassword().equals(oldpwdEncrypt)) {
			dto.put("status", ApiConstants.STATUS_OLD_PASSWORD_ERROR);
			return dto;
		}
		// The new hash is set on the object here but persisted only after the account center
		// returns 1.
		userInfo.setPassword(newpwdEncrypt);

		// editBossPwd gets the plain new password and hashes it itself.
		int bossstatus = editBossPwd(userInfo.getEmail(), newpwd);
		if (bossstatus == 1) {
			userDao.update(userInfo);
			// 通知
			TaskParam param = new TaskParam();
			param.set("code", usercode);
			param.set("password", newpwd);
			param.set("bizline", bizline);
			param.set("terminal", terminal);
			api.execute(UserTask.class, "update", param);
			dto.put("status", ApiConstants.STATUS_SUCCEED);
			return dto;
		} else {
			// 返回,失败
			dto.put("status", ApiConstants.STATUS_SYSTEM_ERROR);
			dto.put("message","boss提示:"+bossstatus);
			return dto;
		}
	}

	/**
	 * 查看用户信息,查看本地库
	 */
	public Dto userinfo(Dto dto) throws ServiceException {
		String usercode = (String) dto.get("usercode");
		UcEpgUserInfo userInfo = userDao.get(usercode);
		// Reads the accounts through userDao.getUserAccountList, while login and qrCodeStatus use
		// accountDao.list.
		List<UcEpgUserAccount> accountList = userDao.getUserAccountList(usercode);
		dto.put("userInfo", userInfo);
		dto.put("accountList", accountList);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

	/**
	 * 修改boss账号库中的密码
	 * 
	 * @param email
	 * @param password
	 * @return
	 */
	public int editBossPwd(String email, String password) {
		// -1 is returned when the service gives no response; callers treat any value other than 1
		// as failure and show it, e.g. "boss提示:-1".
		int status = -1;
		accountCenterWs = (WSAccountCenterService) ApplicationContextHolder
				.getBean("accountCenterWs");
		String encryptPassword = MD5.convert32(password);
		// Sends the hashed password with a null third argument, the reverse of activate, which
		// sends a null password and 1.
		ResponseDto resdto = accountCenterWs.syncudtaccount(email,
				encryptPassword, null);
		if (resdto != null) {
			status = resdto.getStatus();
		}
		return status;
	}

	/**
	 * 修改用户信息
	 * 
	 * @param dto
	 *            （usercode,nickname,address,phone,country,province,city,
	 *            birthday,bizline,terminal）
	 */
	public Dto update(Dto dto) throws ServiceException {
		String usercode = (String) dto.get("usercode");
		String nickname = (String) dto.get("nickname");
		String address = (String) dto.get("address");
		String phone = (String) dto.get("phone");
		String country = (String) dto.get("country");
		String province = (String) dto.get("province");
		String city = (String) dto.get("city");
		String birthday = (String) dto.get("birthday");
		String bizline = (String) dto.get("bizline");
		String terminal = (String) dto.get("terminal");
		
		String qq = (String) dto.get("qq");
		String msn = (String) dto.get("msn");
		String name = (String) dto.get("name");
		String postal = (String) dto.get("postal");
		String tel = (String) dto.get("tel");
		
		// sex and status are parsed from their string form, so a numeric string or an Integer both
		// work; non-numeric text throws NumberFormatException.
		Integer sex = dto.get("sex") == null ? null : Integer
				.parseInt(dto.getAsString("sex"));
		Integer status = dto.get("status") == null ? null : Integer
				.parseInt(dto.getAsString("status"));

		TaskParam param = new TaskParam();
		UcEpgUserInfo userInfo = userDao.get(usercode);
		// A nickname can be set only once: if the user already has a different non-blank one the
		// call returns NICK_NOT_UPDATE, while sending the same nickname again passes and is
		// rechecked.
		if (nickname != null && !nickname.trim().equals("")) {
			if (userInfo.getNickname() != null
					&& !userInfo.getNickname().trim().equals("")
					&& !userInfo.getNickname().equals(nickname)) {
				dto.put("status", ApiConstants.STATUS_USER_NICK_NOT_UPDATE);
				return dto;
			}
			boolean nickIsExist = userDao.checkNickName(nickname, usercode);
			if (nickIsExist) {
				dto.put("status", ApiConstants.STATUS_USER_NICK_EXIST);
				return dto;
			}
			param.set("nickname", nickname);
			userInfo.setNickname(nickname);
		}
		// Only non-null fields are changed and sent on, so an omitted field keeps its value while
		// an empty string overwrites it.
		if (address != null) {
			param.set("address", address);
			userInfo.setAddress(address);
		}
		if (tel != null) {
			param.set("tel", tel);
			userInfo.setTel(tel);
		}
		if (country != null) {
			param.set("country", country);
			userInfo.setCountry(country);
		}
		if (province != null) {
			param.set("province", province);
			userInfo.setProvince(province);
		}
		if (city != null) {
			param.set("city", city);
			userInfo.setCity(city);
		}
		// The task gets the birthday as the given string; the record stores it parsed by DateUtil.
		if (birthday != null) {
			param.set("birthday", birthday);
			userInfo.setBirthday(DateUtil.parseDate(birthday));
		}
		if (sex != null) {
			param.set("sex", sex);
			userInfo.setSex(sex);
		}
		if (status != null) {
			param.set("status", status);
			userInfo.setUserStatus(status);
		}
		if (qq != null) {
			param.set("qq", qq);
			userInfo.setQq(qq);
		}
		if (msn != null) {
			param.set("msn", msn);
			userInfo.setMsn(msn);
		}
		if (postal != null) {
			param.set("postal", postal);
			userInfo.setPostal(postal);
		}
		if (phone != null) {
			param.set("phone", phone);
			userInfo.setPhone(phone);
		}
		if (name != null) {
			param.set("name", name);
			userInfo.setName(name);
		}
		userDao.update(userInfo);
		// Identity and routing keys are added after the changed fields so the task always has
		// them.
		param.set("code", usercode);
		param.set("bizline", bizline);
		param.set("terminal", terminal);

		api.execute(UserTask.class, "update", param);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

	/**
	 * 二维码扫描后，修改二维码状态
	 * 
	 * */
	public Dto qrCodeStatusUpdate(Dto dto){
		String bizline = dto.getAsString("bizline");
		String lid = dto.getAsString("lid");
		// qrstatus is the scanning client's result; updateLid answers with its own status string.
		String status = dto.getAsString("qrstatus");
		Map sendmap = new HashMap();
		sendmap.put("lid", lid);
		sendmap.put("bizline", bizline);
		sendmap.put("status", status);
		String ustatus = userDao.updateLid(dto);
		// A login is created only when both the client's status and the store update are SUCCEED;
		// loginByAccount makes the sid for the scanned account.
		if(status.equals(ApiConstants.STATUS_SUCCEED) && ustatus.equals(ApiConstants.STATUS_SUCCEED)){
			String sid = userDao.loginByAccount(dto);
			String account = dto.getAsString("account");
			String thcode = dto.getAsString("thcode");
			String thtype = dto.getAsString("thtype");
			sendmap.put("sid", sid);
			sendmap.put("bizline", bizline);
			sendmap.put("account", account);
			sendmap.put("thtype", thtype);
			sendmap.put("thcode", thcode);
			// The user code is taken back from the stored login data of the new sid.
			String userCode = userDao.getLoginInfo(sid,"userCode");
			sendmap.put("usercode", userCode);
			
			//查询默认账号
			
			UcEpgUserAccount userAccount =accountDao.getDefault(account);
			if(userAccount!=null){
				sendmap.put("uaaccount", userAccount.getAccount());
				sendmap.put("uacode", userAccount.getCode());
				sendmap.put("uausercode", userAccount.getUserCode());
			}
		}
		//发送状态修改给web端
		if(ustatus.equals(ApiConstants.STATUS_SUCCEED)){
			dto.put("map", sendmap);
			dto.put("type",ApiConstants.REPEAT_API_TYPE_QR);
			sendBizByte(dto);
			dto.put("status", ApiConstants.STATUS_SUCCEED);
		}else{
			dto.put("status", ustatus);
		}
		return dto;
	}
	
	/**
	 * 将业务数据打包后通过socket发送
	 * 
	 **/
	private void sendBizByte(Dto dto){
		// The whole Dto is packed, so whatever "type" and "map" hold at call time decide the
		// packet's content.
		BizDataByte bizbyteobj = new BizDataByte();
		byte[] datas = bizbyteobj.createData(dto);
		SocketController.getInstance().send(datas);
	}
	/**
	 * 生成二维码
	 * 
	 * */
	
	public Dto qrLoginCreate(Dto dto){
		String bizline = dto.getAsString("bizline");
		// Preset to SYSTEM_ERROR and overwritten only on the paths that finish.
		dto.put("status", ApiConstants.STATUS_SYSTEM_ERROR);
		String lid = GvucepgUtil.createCode();
		// The configured login URL only proves the bizline is set up; the returned link comes from
		// the caller's imgurl.
		String url = ApiCache.getInstance().getQrcodeLoginMap(bizline, null);
		if(url==null){
			dto.put("status", ApiConstants.STATUS_CONFIG_LESS);
			dto.put("message", bizline + "业务线的二维码地址没配置");
			return dto;
		}
		String imgurl = (String) dto.get("imgurl");
		// Every #lid in the caller's link becomes the new code, e.g. "img?lid=#lid" points at this
		// login's image.
		imgurl = imgurl.replace("#lid",lid);
		int width = 300;
		int height = 300;
		String format = "png";
		Hashtable hints = new Hashtable();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//定义二维码的参数
		hints.put(EncodeHintType.MARGIN, 0);
		dto.put("lid", lid);
		// The lid is stored before the notice so later scans and polls find it.
		userDao.saveLid(dto);
		
		//发送lid通知
		Map sendmap = new HashMap();
		sendmap.put("lid", lid);
		sendmap.put("bizline", bizline);
		// Announces the new lid as waiting for a scan.
		sendmap.put("status", ApiConstants.STATUS_QR_CODE_ING);
		dto.put("map", sendmap);
		dto.put("type", ApiConstants.REPEAT_API_TYPE_QR);
		sendBizByte(dto);
		
		dto.put("url", imgurl);
		dto.put("lid", lid);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}
	/**
	 * 生成二维码图片
	 * @param dto
	 */
	public void qrCodeLoginImg(Dto dto){
		String lid = dto.getAsString("lid");
		String bizline = dto.getAsString("bizline");
		HttpServletResponse response = (HttpServletResponse) dto.get("response");
		// Encodes the configured URL, with #lid replaced, as a 300 by 300 QR code with no margin
		// and writes it as JPEG to the response; encoding or write errors are only printed.
		String url = ApiCache.getInstance().getQrcodeLoginMap(bizline, null);
		url=url.replace("#lid",lid);
		int width = 300;
		int height = 300;
		String format = "jpg";
		Hashtable hints = new Hashtable();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//定义二维码的参数
		hints.put(EncodeHintType.MARGIN, 0);
		BitMatrix bitMatrix;
		try {
			bitMatrix = new MultiFormatWriter().encode(url,
					BarcodeFormat.QR_CODE, width, height, hints);
			BufferedImage imagebuf = MatrixToImageWriter.toBufferedImage(bitMatrix);
			ImageIO.write(imagebuf, format, response.getOutputStream());
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 轮询查看状态接口
	 * 
	 * @param dto
	 *			lid
	 * */
	public Dto qrCodeStatus(Dto dto){
		// The SYSTEM_ERROR preset is replaced at once by the stored lid status.
		dto.put("status", ApiConstants.STATUS_SYSTEM_ERROR);
		String lid = dto.getAsString("lid");
		String qrstatus = dto.getAsString("qrstatus");
		String status = userDao.getLidStatus(lid);
		dto.put("status", status);
		boolean isUpdate = false;
		// isupdate is true when the stored status differs from the client's last known qrstatus,
		// so a poller can react only to changes.
		if(!qrstatus.equals(status)){
			isUpdate = true;
		}
		dto.put("isupdate", isUpdate);
		// On success the sid is found from the lid, and the login data from the sid, so the poller
		// gets the session without logging in itself.
		if(status.equals(ApiConstants.STATUS_SUCCEED)){ // 通知登陆成功，获取用户信息。
			String sid = userDao.getSidByLid(lid);
			Map<String, String> loginMap = userDao.getLoginInfo(sid);
			//赋值到实体对象
			UcEpgLoginInfo loginInfo = new UcEpgLoginInfo();
			String type = loginMap.get("logintype");
			String account = loginMap.get("account");
			loginInfo.setType(type);  // log_type  0为第三方
			// Third-party type and code are copied only for LOGIN_TH_TYPE logins.
			if(type!=null && type.equals(ApiConstants.LOGIN_TH_TYPE)){
				loginInfo.setThType(loginMap.get("thtype"));
				loginInfo.setThCode(loginMap.get("thcode"));
			}
			dto.put("sid", sid);
			dto.put("loginInfo", loginInfo);
			
			//查询重要信息。用户信息，帐号列表
			UcEpgUserInfo userInfo = userDao.getByEmail(account);
			dto.put("userInfo", userInfo);
			if(userInfo!=null){
				List<UcEpgUserAccount> accounts = accountDao.list(userInfo.getUserCode(),null);
				dto.put("accountList", accounts);
			}
		}
		return dto;
	}
	/**
	 * Extends a session: the DAO updates the sid, and only on success a login packet with
	 * SYNC_LOGIN_TYPE_DELAY tells the other side to extend it too.
	 */
	public void deferSid(Dto dto){
		String sid = dto.getAsString("sid");
		String bizline = dto.getAsString("bizline");
		
		boolean issuccess = userDao.deferSid(bizline,sid);
		if(issuccess){
			Map sendmap = new HashMap();
			sendmap.put("type", ApiConstants.SYNC_LOGIN_TYPE_DELAY); // 表明是sid,不是destroy
			sendmap.put("sid", sid);
			sendmap.put("bizline", bizline);
			dto.put("map", sendmap);
			dto.put("type", ApiConstants.REPEAT_API_TYPE_LOGIN);
			sendBizByte(dto);
		}
	}
}
