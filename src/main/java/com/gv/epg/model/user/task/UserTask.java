/*
 * Callbacks that run after remote user-center calls finish: each receives a dto holding the XML
 * reply as "msg" and the original request as the TaskParam "param". Success is judged by comparing
 * result.status with STATUS_SUCCEED. On success, save may queue an account creation through
 * UcApiService, activate and findPwd delete the stored token, and biztoken and pwdtoken build a
 * mail from cached templates and send it. On a missing reply, biztoken and pwdtoken instead delete
 * the pending code. activate, findPwd, biztoken and pwdtoken pass their DAO keys through the
 * inherited taskDto.
 */
package com.gv.epg.model.user.task;

import com.gv.core.datastructure.Dto;
import com.gv.core.datastructure.impl.BaseDto;
import com.gv.core.util.cryption.DES;
import com.gv.epg.common.cache.api.ApiCache;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.util.EmailUtil;
import com.gv.epg.common.util.GvucepgUtil;
import com.gv.epg.common.util.XmlParse;
import com.gv.epg.model.account.dao.AccountDao;
import com.gv.epg.model.account.task.AccountTask;
import com.gv.epg.model.user.dao.UserDao;
import com.gv.epg.ucapi.UcApiService;
import com.gv.epg.ucapi.thread.BaseTask;
import com.gv.epg.ucapi.thread.TaskParam;

import java.io.Serializable;
import java.util.Map;

import net.sf.json.JSONObject;

public class UserTask extends BaseTask implements Serializable {
    private static final long serialVersionUID = 2584414793086452392L;
    /**
     * Relative endpoint paths, one field per callback name. activate and findPwd use the same
     * user-edit path as updateUrl, and biztoken and pwdtoken share the business-data path. They
     * are public and not final, so callers can reassign them.
     */
    public String saveUrl      = "/api/useradd";          
    public String updateUrl    = "/api/useredit";        
    public String biztokenUrl  = "/api/bizdata";        
    public String pwdtokenUrl  = "/api/bizdata";          
    public String activateUrl  = "/api/useredit";        
    public String findPwdUrl   = "/api/useredit";
    /**
     * 添加回调函数
     * 
     * @param dto
     */
    public void save(Dto dto){
        // A null msg means no reply text arrived, and save then does nothing.
        String msg = (String)dto.get("msg");
        if(msg != null){
            XmlParse parse = new XmlParse(msg);
            String statusstr = parse.getElementText("result.status");
            // statusstr is null-checked before the comparison, so a reply without result.status is
            // treated as a failure, not as an error.
            if(statusstr != null && statusstr.equals(ApiConstants.STATUS_SUCCEED)){
                TaskParam param = (TaskParam) dto.get("param");
                String terminal = param.get("terminal");
                String account = param.get("account");
                String usercode = param.get("code");
                String bizline = param.get("bizline");
                //激活账户是否需要激活
                BaseDto acdto = new BaseDto();
                acdto.put("bizline", bizline);
                acdto.put("terminal", terminal);
                // registerAndActive decides from bizline and terminal whether the account can be
                // created straight away; the account task is queued only when it returns true.
                boolean isNotNeedActive = GvucepgUtil.registerAndActive(acdto);
                if(isNotNeedActive){
                    AccountDao accountDao = new AccountDao();
                    // When no account code matches the account name, no account task is sent.
                    String accountCode = accountDao.getCodeByAccount(account);
                    if(accountCode != null){
                        TaskParam accountparam = new TaskParam();
                        accountparam.set("code", accountCode);
                        accountparam.set("usercode", usercode);
                        accountparam.set("account", account);
                        accountparam.set("bizline", bizline);
                        accountparam.set("terminal", terminal);
                        UcApiService api = new UcApiService();
                        // The queued AccountTask save gets both the account code and this
                        // request's user code, which links the account to the user just added.
                        api.execute( AccountTask.class, "save", accountparam);
                    }
                }
            }
        }

    }

    
    /**
     * 更新回调函数
     * 
     * @param dto
     */
	public void update(Dto dto) {

	}

	
    /**
     * 激活回调函数 
     * 
     * @param dto
     */
	public void activate(Dto dto) {
	    UserDao dao = new UserDao();
	    
		String msg = (String)dto.get("msg");
		
	    TaskParam param = (TaskParam) dto.get("param");
	    String token = param.get("token");
	    String email = param.get("account");
		
		if (msg != null) {
            XmlParse parse = new XmlParse(msg);
            String statusstr = parse.getElementText("result.status");
            if(statusstr != null && statusstr.equals(ApiConstants.STATUS_SUCCEED)){
            	// The taskDto field inherited from BaseTask carries token and account to
            	// deleteActive, which removes the stored activation record once the remote edit
            	// succeeded.
            	taskDto.put("token", token);
            	taskDto.put("account", email);
            	dao.deleteActive(taskDto);
            }
		}
	}

	
    /**
     * 找回密码激活回调函数 
     * 
     * @param dto
     */
	public void findPwd(Dto dto) {
		UserDao dao = new UserDao();
		
	    String msg = (String)dto.get("msg");
	    TaskParam param = (TaskParam) dto.get("param");
	    String token = param.get("token");
	    String email = param.get("account");
	    
		if (msg != null) {
            XmlParse parse = new XmlParse(msg);
            String statusstr = parse.getElementText("result.status");
            if(statusstr != null && statusstr.equals(ApiConstants.STATUS_SUCCEED)){
            	// Same flow as activate, but deletefindPwdCode removes the stored
            	// password-recovery code instead.
            	taskDto.put("account", email);
            	taskDto.put("token", token);
            	dao.deletefindPwdCode(taskDto);
            }
		}
	}

    
	/**
	 * 业务线用户激活邮件发送
	 * @param dto 
	 */
	public void biztoken(Dto dto) {
		UserDao dao = new UserDao();
		
	    String msg = (String)dto.get("msg");		
        TaskParam param = (TaskParam) dto.get("param");
        String code = param.get("code");
        String email = param.get("account");
        String lang = param.get("lang");
        
		// A null or empty reply deletes the pending activation record by code and account;
		// activate deletes by token instead.
		if (msg == null || msg.equals("")){
        	taskDto.put("code", code);
        	taskDto.put("account", email);
        	dao.deleteActive(taskDto);
		}else{
			XmlParse parse = new XmlParse(msg);
            String statusstr = parse.getElementText("result.status");
            if (statusstr != null && statusstr.equals(ApiConstants.STATUS_SUCCEED)) {
                String bizline = param.get("bizline");
                // getLang turns the requested lang for this bizline into the locale key that picks
                // the template and is also put into the link.
                String localstr = ApiCache.getInstance().getLang(bizline, lang);
                String account = DES.encrypt(email);
                // The template array holds title, body and link pattern at indexes 0, 1 and 2.
                String[] emails = ApiCache.getInstance().getActiveMap(bizline).get(localstr);
                String title = emails[0];
                String content = emails[1];
                String url = emails[2];
                // The placeholders are filled first, then the finished link replaces #url in the
                // body. For example, with code ab12 and locale en, the pattern ?c=#code&l=#lang
                // becomes ?c=ab12&l=en, and #account becomes the DES-encrypted email.
                url = url.replace("#account", account);
                url = url.replace("#code", code);
                url = url.replace("#lang", localstr);
                content = content.replace("#url", url);
                // The incoming dto is cleared and reused as the mail request, so msg and param are
                // gone after this line.
                dto.clear();
                dto.put("bizline",bizline);
                dto.put("userEmail",email);
                dto.put("title",title);
                dto.put("content",content);
                EmailUtil eutil = new EmailUtil();
                eutil.sendEmailNoticePub(dto);
            }
		}

	}

	
	/**
	 * 找回密码邮件发送
	 * @param dto 
	 */
	public void pwdtoken(Dto dto) {
		UserDao dao = new UserDao();
		
	    String msg = (String)dto.get("msg");		

		TaskParam param = (TaskParam) dto.get("param");
        String code = param.get("code");
        String email = param.get("account");
        String lang = param.get("lang");		
		
		// Only a null msg counts as a missing reply here; an empty string goes on to parsing.
		if (msg == null){
        	taskDto.put("code", code);
        	taskDto.put("account", email);
        	dao.deletefindPwdCode(taskDto);
		}else{
			XmlParse parse = new XmlParse(msg);
            String statusstr = parse.getElementText("result.status");
			if(statusstr != null && statusstr.equals(ApiConstants.STATUS_SUCCEED)){
                String bizline = param.get("bizline");
                String localstr = ApiCache.getInstance().getLang(bizline, lang);
                String account = DES.encrypt(email);
                String[] emails = ApiCache.getInstance().getFindPwdMap(bizline).get(localstr);
                String title = emails[0];
                String content = emails[1];
                String url = emails[2];
                url = url.replace("#account", account);
                url = url.replace("#code", code);
                url = url.replace("#lang", localstr);
                content = content.replace("#url", url);
                dto.clear();
                dto.put("bizline",bizline);
                dto.put("userEmail",email);
                dto.put("title",title);
                dto.put("content",content);
                EmailUtil eutil = new EmailUtil();
                eutil.sendEmailNoticePub(dto);			
			}
		}

	}
	
	/**
	 * Serializes the map to a JSON object string with json-lib; for example, a map with code=ab12
	 * becomes {"code":"ab12"}.
	 */
	public String getRepeatData(Map<String, String> map){
	    JSONObject data = JSONObject.fromObject(map);
		return data.toString();
	}

}
