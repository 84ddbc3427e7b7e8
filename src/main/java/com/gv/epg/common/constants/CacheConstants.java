package com.gv.epg.common.constants;

/**
 * 
 * cache常量类.
 */
public class CacheConstants {

    /** 缓存用户 key : email valus:个人信息*/
    public static final String CACHE_USER = "USER:";
    
    /** 缓存用户email key : email valus:个人信息*/
    public static final String CACHE_USER_EMAIL = "USER_E:";
    
    /** 缓存用户nick ikey : nick valus:id个人信息*/
    public static final String CACHE_USER_NICK_INDEX = "USER_NICK_INDEX:";
    
    /**缓存用户登陆效验的cache */
    public static final String CACHE_USER_LOGIN_SID_INFO="LOGIN_INFO:";
    
    /**缓存用户登陆效验的cache */
    public static final String CACHE_USER_LOGIN_EMAIL_SID="LOGIN_E:";  
    
    /**缓存好友的cache */
    public static final String CACHE_FRIEND = "FRIEND:";  
    
    /**缓存好友的通过email索引*/
    public static final String CACHE_FRIEND_EMAIL = "USER_FRIEND_E:";  
    
    /**缓存设备信息的cache */
    public static final String CACHE_DEVICE = "DEVICE:";  
    
    /**缓存用户设备列表的cache */
    public static final String CACHE_DEVICE_LIST_BY_USER = "USER_DEVICE:"; 
    
     /**缓存数据同步的设备是否有效的cache */
    public static final String CACHE_DEVICE_BY_BIZLINE = "DEVICE_NUM:"; 
    
     /**缓存账号*/
    public static final String CACHE_ACCOUNT = "VB:";
    
     /**缓存用户账号索引*/
    public static final String CACHE_ACCOUNT_OF_USER = "USER_VB_E:";
    
     /**缓存账号邮箱索引*/
    public static final String CACHE_ACCOUNT_EMAIL = "VB_E:";
    
     /** key : email valus:code*/
    public static final String CACHE_ACTIVATE = "ACTIVATE:";
    
    /** key : email valus:code*/
    public static final String CACHE_FINDPWD = "FINDPWD:";
    
    /** key : lid valus:qrcode登陆信息*/
    public static final String CACHE_QRCODE_LID_INFO = "QRCODE_LID_INFO:";

    /** 缓存配置信息 key : 配置名称 */
    public static final String CACHE_CONFIG_OF_EPG = "EPG_CONFIG:";
    
     /** 缓存配置信息 key : bizline:key */
    public static final String CACHE_CONFIG_OF_BIZLINE = "BIZLINE_CONFIG:";
    
     /** 缓存业务线索引 */
    public static final String CACHE_BIZLINES = "BIZLINE_INDEX:";
    
     /** 缓存epg业务线 */
    public static final String CACHE_EPG_BIZLINE = "EPG_BIZLINES";
    
      /** 用户更新时间缓存 */
    public static final String CACHE_USER_UPDATE = "USER_TIME:";
    
     /** 设备更新时间缓存 */
    public static final String CACHE_DEVICE_UPDATE = "DEVICE_TIME:";
    
      /** 好友更新时间缓存 */
    public static final String CACHE_FRIEND_UPDATE = "FRIEND_TIME:";
    
      /** 账号更新时间缓存 */
    public static final String CACHE_ACCOUNT_UPDATE = "VB_TIME:";
    
      /** 用户更新时间缓存 */
    public static final String CACHE_USER_UPDATE_TIME = "USER_TIME:";
    
     /** 设备更新时间缓存 */
    public static final String CACHE_DEVICE_UPDATE_TIME = "DEVICE_TIME:";
    
      /** 好友更新时间缓存 */
    public static final String CACHE_FRIEND_UPDATE_TIME = "FRIEND_TIME:";
    
      /** 账号更新时间缓存 */
    public static final String CACHE_ACCOUNT_UPDATE_TIME = "VB_TIME:";
    
      /** 配置更新时间缓存 */
    public static final String CACHE_CONFIG_UPDATE_TIME = "CONFIG_TIME:";
    
     /** 短时间内的访问缓存 key: api_sign valus: time*/
    public static final String CACHE_API_VISIT_QUEUE = "VISIT_API_QUEUE_INDEX:";
}
