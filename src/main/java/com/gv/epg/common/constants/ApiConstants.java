/*
 * Holds the service configuration: a map of global settings and a map of per-bizline settings,
 * both filled from ConfigDao when the class is first loaded, plus key names and status codes used
 * elsewhere. getEpgConfig and getBizConfig read these maps and query ConfigDao again when the map,
 * or the requested bizline's entry, is null or empty. Typed getters parse numeric settings on top
 * of these readers. The other public static fields are either values read through PropertiesHelper
 * at class initialization or fixed key names passed to the readers.
 */
package com.gv.epg.common.constants;

import com.gv.epg.common.util.PropertiesHelper;
import com.gv.epg.model.config.dao.ConfigDao;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * api的常量类
 */
public class ApiConstants {

    /** epg配置 */
    public static Map<String, String> epgConfigMap = new HashMap<String, String>();
    /** 业务相关配置*/
    public static Map<String, Map<String, String>> bizConfigMap = new HashMap<String, Map<String, String>>();
    
    static  {
        // The static block runs after the two map fields above are created, since Java runs static
        // initializers in source order; declaring those fields below this block would let their
        // initializers replace the maps loaded here with empty ones.
        ConfigDao dao = new ConfigDao();
        // At this point epgConfigMap is the fresh empty map from its declaration, so this check
        // always passes and the global settings are loaded here once.
        if(epgConfigMap == null || epgConfigMap.size() == 0) {
            epgConfigMap = dao.getEpgConfig();
        }
        // Every bizline returned by the DAO is preloaded, so getBizConfig finds those bizlines
        // without another query.
        Map<String, String> bizlines = dao.getAllBizline();
        for (Map.Entry<String, String> entry : bizlines.entrySet()) {
            String blz = entry.getKey();
            // Each bizline's entry is whatever ConfigDao.getBizConfig returns for that bizline
            // name.
            Map<String, String> bizMap = dao.getBizConfig(blz);
            bizConfigMap.put(blz, bizMap);
        }
    }
    
    /**
     * Returns the global setting stored under name, or null when it is absent.
     */
    public static String getEpgConfig(String name) {
        // Both a null and an empty map trigger a reload: while the DAO yields nothing, each call
        // queries it again instead of keeping the empty result.
        if(epgConfigMap == null || epgConfigMap.size() == 0) {
            ConfigDao dao = new ConfigDao();
            epgConfigMap = dao.getEpgConfig();
        }
        return epgConfigMap.get(name);
    }

    /**
     * Returns the named setting of the given bizline, or null when that bizline's map has no such
     * key; ApiCache relies on that null to detect missing mail and QR settings.
     */
    public static String getBizConfig(String bizline,String name) {
        // A bizline that is not cached yet is loaded here; one without settings gets an empty map.
        if(bizConfigMap == null || bizConfigMap.size() == 0 || bizConfigMap.get(bizline) == null) {
            // Only the requested bizline is loaded and added; the entries already held for other
            // bizlines are kept.
            ConfigDao dao = new ConfigDao();
            Map<String, String> bizMap = dao.getBizConfig(bizline);
            bizConfigMap.put(bizline, bizMap);
        }
        // The lookup uses the exact key string, for example the LANG_SUPPORT constant
        // "language.support".
        return bizConfigMap.get(bizline).get(name);
    }
    
    /**
     * Brings the bizline's settings into bizConfigMap under the same condition as getBizConfig, so
     * a later getBizConfig call for that bizline is answered from memory.
     */
    public static void setBizConfig(String bizline,String name,String value) {
        if(bizConfigMap == null || bizConfigMap.size() == 0 || bizConfigMap.get(bizline) == null) {
            ConfigDao dao = new ConfigDao();
            Map<String, String> bizMap = dao.getBizConfig(bizline);
            bizConfigMap.put(bizline, bizMap);
        }
    }
    
    /** 长连接端口 */
    public static int getMinaPort() {
        // Integer.parseInt throws NumberFormatException when the mina.port setting is null or not
        // a whole number, so callers get an exception, not a default port.
        return Integer.parseInt(getEpgConfig(MINA_PORT));
    }

    /** 重发的时间段(秒), 也是重发队列的桶数 */
    public static Integer getVisitApiRepeatOverTime() {
        // Integer.valueOf parses like parseInt: "60" gives 60, while a missing or non-numeric
        // setting throws NumberFormatException.
        return Integer.valueOf(getEpgConfig(VISIT_API_REPEAT_OVER_TIME));
    }

    /** 二维码登陆的超时时间(秒) */
    public static int getQrCodeOverTime(String bizline) {
        // Read per bizline and parsed the same way, so "120" gives 120 seconds and a missing
        // qr.code.over.time setting throws NumberFormatException.
        return Integer.parseInt(getBizConfig(bizline, QR_OVER_TIME));
    }

    /**
     * Queries the DAO on every call instead of reading bizConfigMap, so the result includes
     * bizlines added after the class was loaded; ApiCache uses only its keys.
     */
    public static Map<String, String> getAllBizlines() {
        ConfigDao dao = new ConfigDao();
        return dao.getAllBizline();
    }
        
    /** 分隔符*/
    public static String SPLITE_SIGN = "\\|";
    
     /** API地址*/
    public static String API_HOST = PropertiesHelper.getProperty("api.host");
    
    /** 业务线*/
    public static String API_BIZ_LINE = PropertiesHelper.getProperty("epg.biz.line");
    
    /** mq的队列*/
    public static String MQ_QUEUE_URL = PropertiesHelper.getProperty("mq.queue.url");
    
    /** mq的队列*/
    public static String MQ_QUEUE_USER_NAME = PropertiesHelper.getProperty("mq.queue.user.name");
    
    /** mq的队列*/
    public static String MQ_QUEUE_PWD = PropertiesHelper.getProperty("mq.queue.user.pwd");
    
    /** mq的队列*/
    public static String MQ_QUEUE_TOP_NAME = PropertiesHelper.getProperty("mq.queue.name");
    
    /** user_agent*/
    public static String USER_AGENT = PropertiesHelper.getProperty("https.user.agent");
    
     /** 信任库地址*/
    public static String HTTPS_TRUST_DIR = PropertiesHelper.getProperty("https.trustStore.dir");

    /** 信任库密码*/
    public static String HTTPS_TRUST_PWD = PropertiesHelper.getProperty("https.trustStore.pwd");

    /** Server证书地址*/
    public static String HTTPS_SERVER_KEY_DIR =  PropertiesHelper.getProperty("https.server.keyStore.dir");

    /** Server证书密码*/
    public static String HTTPS_SERVER_KEY_PWD = PropertiesHelper.getProperty("https.server.keyStore.pwd");

     /** 注册和激活的终端*/
    public static String[] REGISTER_AND_ACTIVE_TERMIMAL = null;
    
     /** 终端类型*/
    public static String[] TERMINAL_VALUES = null;
    
    /** 加密的密钥*/
    public static final String BOSS_AES_KEY = "boss.aes.key";
    
    /** 注册和激活的终端*/
    public static final String REG_ACTIVE_TERMIMAL = "register.and.active.termimal";
    
    /** 激活url*/
    public static final String WEB_ACTIVE_URL = "uc.web.active.url";
    
    /** 忘记密码url*/
    public static final String FIND_PWD_URL = "uc.web.findpwd.url";
    
    /** 登陆后继续登陆的时间*/
    public static final String LOGIN_OUT_TIME = "login.outtime.by.second";
    
     /** 同时并发的最大数*/
    public static final String EPG_MAX_TASE = "epg.max.tase";
    
     /** 长连接ip*/
    public static final String MINA_IP = "mina.ip";
    
    /** 长连接端口*/
    public static final String MINA_PORT = "mina.port";
    
    /** 短时间内重复访问次数*/
    public static final String VISIT_API_REPEAT_NUMBER = "visit.api.repeat.time";
    
    /** 短时间内重复访问的时间段*/
    public static final String VISIT_API_REPEAT_OVER_TIME = "visit.api.repeat.overtime";
    
    /** 默认语言*/
    public static final String LANG_DEFAULT = "language.default";
    
    /** 支持的语言*/
    public static final String LANG_SUPPORT = "language.support";
    
    /** 激活邮件标题*/
    public static final String EMAIL_ACTIVATE_TITLE = "language.email.activate.title";
    
    /** 激活邮件内容*/
    public static final String EMAIL_ACTIVATE_CONTENT = "language.email.activate.content";
    
    /** 忘记密码邮件标题*/
    public static final String EMAIL_FINDPWD_TITLE = "language.email.findpwd.title";
    
    /** 忘记密码邮件内容*/
    public static final String EMAIL_FINDPWD_CONTENT = "language.email.findpwd.content";
    
      /** 邮箱服务器地址 */
    public static final String EMAIL_HOST = "lshop.email.send.many.smtpHost";
    /** 邮箱账号 */
    public static final String EMAIL_USER_NAME = "lshop.email.send.many.userName";
    /** 邮箱密码 */
    public static final String EMAIL_USER_PWD = "lshop.email.send.many.password";
    /** 发件人名称 */
    public static final String EMAIL_FROM_NAME = "lshop.email.mailfromname";
    
    /** 终端类型配置*/
    public static final String TREMINAL_VALUES = "terminal.values";
    
     /** 激活的终端*/
    public static final String REG_ACTIVE_TERMINAL = "register.and.active.termimal";
    
     /** 队列配置*/
    public static final String MQ_URL = "mq.url";
    
    /** 队列配置*/
    public static final String MQ_USER_NAME = "mq.user.name";
    
     /** 队列配置*/
    public static final String MQ_PWD = "mq.user.pwd";
    
     /** 队列配置*/
    public static final String MQ_TOP_NAME = "mq.top.name";
    
      /** 二维码登陆的配置*/
    public static final String QR_LOGIN_URL = "qr.code.login.url";
    
     /** 二维码登陆的超时时间*/
    public static final String QR_OVER_TIME = "qr.code.over.time";
    
     /** 长连接监听后长时间后断开*/
    public static final String VISIT_LONG_BLOCK_TIME = "visit.long.block.time";
    
      /** 长连接监听时间间隔*/
    public static final String VISIT_LONG_SLEEP_TIME = "visit.long.sleep.time";
    
      /** 监控ip*/
    public static final String MONITOR_IP = "monitor.ip";
    
     /** 监控端口*/
    public static final String MONITOR_PORT = "monitor.port";
    
    /** 错误码状态key */
    public static final String KEY_STATUS = "status";
    
    /** 错误码描述key */
    public static final String KEY_MESSAGE = "message";
    
    
    /** 成功处理完请求，并获得了期望的结果*/
    public static final String STATUS_SUCCEED="200"; 
    
    /** 服务器端系统的异常*/
    public static final String STATUS_SYSTEM_ERROR="300";
    
    /** 参数错误*/
    public static final String STATUS_PARAM_ERROR="301";
    
    /** 缺少权限*/
    public static final String STATUS_LACK_POWER="302";
    
    /** 缺少配置，智能系统级别 */
    public static final String STATUS_CONFIG_LESS="303";
    
    /** 邮箱对应的记录没有找到*/
    public static final String STATUS_USER_NOT_FIND="401";
    
    /** 账号或者密码错误*/
    public static final String  STATUS_ACCOUNT_OR_PASSWORD_ERROR="402";
    
    /** 账号被停用*/
    public static final String  STATUS_ACCOUNT_STOP="403";
    
   /** 账号被撤销*/
    public static final String  STATUS_ACCOUNT_REVOKE="404";
    
   /** 状态为删除*/
    public static final String  STATUS_ACCOUNT_DELETE="405";
    
    /** 邮箱格式不对*/
    public static final String  STATUS_EMAIL_FORMAT_ERROR="406";
    
    /** 新邮箱已经被其他账号使用 */
    public static final String STATUS_EMAIL_ALREADY_USE = "407"; 
    
    /** 旧密码错误*/
    public static final String STATUS_OLD_PASSWORD_ERROR="408";
    
    /** 业务线非法*/
    public static final String  STATUS_BZLINE_INVALIDATION="409";
    
    /** 好友非法*/
    public static final String  STATUS_FRIEND_INVALIDATION="410";
    
    /** 标签分隔不对*/
    public static final String  STATUS_LABEL_INVALIDATION="411";
    
    /** 账号非法*/
    public static final String  STATUS_ACCOUNT_INVALIDATION="412";
    
     /** 修改密码链接过期*/
    public static final String  STATUS_PASSWORD_MODIFY_OVERDUE="413";
    
     /** 密码已经修改了*/
    public static final String  STATUS_PASSWORD_ALREADY_MODIFY="414"; 
    
    /** 验证码错误*/
    public static final String  STATUS_VERIFYCODE_ERROR="415";
    
     /** 激活失败*/
    public static final String  STATUS_ACTIVATION_FAIL="416";
    
     /** 激活链接失效*/
    public static final String  STATUS_ACTIVATION_OVERDUE="417";
    
     /** 账号已激活*/
    public static final String  STATUS_ALREADY_ACTIVATION="418"; 
    
    /** 用户中心无响应*/
    public static final String  STATUS_USER_CENTER_NOT_RESPONSE="419"; 
    
    /** 好友已存在*/
    public static final String  STATUS_FRIEND_ALREADY_EXIST="420"; 
    
     /** 好友不存在*/
    public static final String  STATUS_FRIEND_NOT_EXIST="421"; 
    
     /** 外部账号已绑定*/
    public static final String  STATUS_VBACCOUNT_ALREADY_BIND="422"; 
    
    /** 设备无效*/
    public static final String  STATUS_DEVICE_INVALIDATION="423"; 
    
    /** 设备已存在*/
    public static final String STATUS_DEVICE_ALREADY_EXIST="424"; 
    
    /** 账户已存在还未激活*/
    public static final String  STATUS_USER_EXIST_NOT_ACTIVE="425"; 
    
    /** 用户未登陆*/
    public static final String  STATUS_USER_NOT_LOGIN="426"; 
    
    /** 昵称已存在*/
    public static final String  STATUS_USER_NICK_EXIST="427";
    
    /** 用户名未生成*/
    public static final String  STATUS_USER_NICK_NOT_UPDATE="428";
    
    /** 二维码登陆正在进行中*/
    public static final String  STATUS_QR_CODE_ING="429";
    
     /** 二维码登陆超时*/
    public static final String  STATUS_QR_CODE_OVER="430";
    
     /** 二维码已经确认登陆*/
    public static final String  STATUS_QR_CODE_ON="431";
    
     /** 二维码已经取消登陆*/
    public static final String  STATUS_QR_CODE_CANCEL="432";
    
    /** 重复调用token激活的类型 */
    public static final String REPEAT_API_TYPE_ACTIVE = "0";
    
    /** 重复调用token修改密码的类型 */
    public static final String REPEAT_API_TYPE_PWD = "1";
    
    /** 重复调用token登陆的类型*/
    public static final String REPEAT_API_TYPE_LOGIN = "2";
    
    /** 重复调用token二维码的类型*/
    public static final String REPEAT_API_TYPE_QR = "3";
    
    /** 同步登陆的状态成  功*/
    public static final String SYNC_LOGIN_TYPE_SUCCESS = "1";
    
    /** 同步登陆的状态等待*/
    public static final String SYNC_LOGIN_TYPE_DELAY = "2";
    
    /** 同步登陆的状态超时*/
    public static final String SYNC_LOGIN_TYPE_OUT = "0";
    
     /** 普通登陆类型*/
    public static final String LOGIN_NORMAL_TYPE = "1";
    
    /** 登陆类型*/
    public static final String LOGIN_TH_TYPE = "0";
}
