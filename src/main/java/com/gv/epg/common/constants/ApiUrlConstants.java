package com.gv.epg.common.constants;

/**
 * api调用的url配置
 *
 */
public class ApiUrlConstants {

    /** 设备添加 */
    public static final String DEVICE_SAVE = "/api/devicebindadd";
    
    /** 更新设备 */
    public static final String DEVICE_UPDATE = "/api/devicebindedit";
    
    /** 好友添加 */
    public static final String FRIEND_SAVE = "/api/friendadd";
    
     /** 好友更新*/
    public static final String FRIEND_UPDATE = "/api/friendedit";
    
     /** 好友删除*/
    public static final String FRIEND_DELETE = "/api/frienddelete";
    
    /** 业务账户关联*/
    public static final String ACCOUNT_SAVE = "/api/vbaccountadd";
    
    /** 用户添加*/
    public static final String USER_SAVE = "/api/useradd";
    
     /** 更新用户*/
    public static final String USER_UPDATE = "/api/useredit";
    
    /** 业务token*/
    public static final String BIZ_TOKEN = "/api/bizdata";
}
