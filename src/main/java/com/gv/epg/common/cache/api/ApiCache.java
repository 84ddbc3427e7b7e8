/*
 * Keeps, per bizline, the activation-mail and find-password-mail settings and a QR-code login URL
 * for each supported language, built from the settings that ApiConstants returns. getInstance
 * creates the single instance on its first call and runs updateEmail for every bizline key from
 * ApiConstants.getAllBizlines(); updateEmail can be called again later to rebuild one bizline. All
 * maps are static, so every caller shares one copy, and the getters only read what updateEmail
 * last stored for a bizline.
 */
package com.gv.epg.common.cache.api;

import com.gv.epg.common.constants.ApiConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 激活、密码找回邮件及二维码登陆地址的cache.
 */
public class ApiCache {

    /** 缓存对象 */
    private static ApiCache apiCache = null;

    /** 激活和重发的相关信息map */
    private static Map<String, Map<String, String[]>> activeMap = new HashMap<String, Map<String, String[]>>();

    /** 忘记密码的相关信息map */
    private static Map<String, Map<String, String[]>> findPwdMap = new HashMap<String, Map<String, String[]>>();

    /** 二维码登陆地址map */
    private static Map<String, Map<String, String>> qrcodeLoginMap = new HashMap<String, Map<String, String>>();

    /** 默认语言 */
    private static Map<String, String> defaultLang = new HashMap<String, String>();

    /** 以|区分的标志 */
    private static String splitSign = "\\|";

    /**
     * 单例模式获取一个对象
     * @return 返回对象
     */
    public static synchronized ApiCache getInstance() {
        // The method is synchronized, so only one thread creates the instance and fills the maps
        // for the first time; every later call just returns it.
        if (apiCache == null) {
            apiCache = new ApiCache();
            Map<String, String> map = ApiConstants.getAllBizlines();
            Set<String> key = map.keySet();
            // Only the keys of the bizline map are used, and each key is one bizline name passed
            // to updateEmail.
            for (String s : key) {
                apiCache.updateEmail(s);
            }
        }
        return apiCache;
    }
    
    /**
     * 更新业务线的邮件及二维码登陆配置
     * @param bizline 业务线
     */
    public void updateEmail(String bizline) {
        /** 激活和重发的相关信息map */
        Map<String, String[]> bizActiveMap = new HashMap<String, String[]>();
        /** 忘记密码的相关信息map */
        Map<String, String[]> bizFindPwdMap = new HashMap<String, String[]>();
        /** 默认语言 */
        defaultLang.put(bizline, ApiConstants.getBizConfig(bizline, ApiConstants.LANG_DEFAULT));
        // 获取支持的语言
        String langsstr = ApiConstants.getBizConfig(bizline, ApiConstants.LANG_SUPPORT);
        // 激活邮件配置信息
        String activTitlestr = ApiConstants.getBizConfig(bizline, ApiConstants.EMAIL_ACTIVATE_TITLE);
        String activConstr = ApiConstants.getBizConfig(bizline, ApiConstants.EMAIL_ACTIVATE_CONTENT);
        String activUrl = ApiConstants.getBizConfig(bizline, ApiConstants.WEB_ACTIVE_URL);
        // 忘记密码邮件配置信息
        String findTitlestr = ApiConstants.getBizConfig(bizline, ApiConstants.EMAIL_FINDPWD_TITLE);
        String findConstr = ApiConstants.getBizConfig(bizline, ApiConstants.EMAIL_FINDPWD_CONTENT);
        String pwdUrl = ApiConstants.getBizConfig(bizline, ApiConstants.FIND_PWD_URL);
        // All seven settings must be present; if any is missing, the two mail maps for this
        // bizline stay empty, yet they are still stored below.
        if (langsstr != null && activConstr != null && activTitlestr != null && activUrl != null && findTitlestr != null
                && findConstr != null && pwdUrl != null) {
            // split takes a regular expression, hence the escaped pipe in splitSign; String.split
            // also drops trailing empty strings, so "zh|en|" yields two parts.
            String[] langs = langsstr.split(splitSign);
            String[] activCons = activConstr.split(splitSign);
            String[] activTitles = activTitlestr.split(splitSign);
            String[] activUrls = activUrl.split(splitSign);
            String[] findTitle = findTitlestr.split(splitSign);
            String[] findCons = findConstr.split(splitSign);
            String[] pwdUrls = pwdUrl.split(splitSign);
            int len = langs.length;
            // Values are paired with languages by position, so every list needs as many parts as
            // the language list, or no language is added. Example: langs "zh|en" and titles
            // "T1|T2" give zh index 0 and en index 1.
            if (len == activTitles.length && len == activCons.length && len == activUrls.length && len == findTitle.length
                    && len == findCons.length && len == pwdUrls.length) {
                for (int i = 0; i < langs.length; i++) {
                    String lang = langs[i];
                    // Each array holds the title at index 0, the content at 1 and the link URL at
                    // 2; readers of getActiveMap and getFindPwdMap depend on this order.
                    String activeemail[] = new String[3];
                    activeemail[0] = activTitles[i];
                    activeemail[1] = activCons[i];
                    activeemail[2] = activUrls[i];
                    bizActiveMap.put(lang, activeemail);
                    String findpwdmail[] = new String[3];
                    findpwdmail[0] = findTitle[i];
                    findpwdmail[1] = findCons[i];
                    findpwdmail[2] = pwdUrls[i];
                    bizFindPwdMap.put(lang, findpwdmail);
                }
            }
        }
       
        // QR URLs do not depend on the mail settings; they are built whenever both the language
        // list and the QR setting are present.
        String qrUrl = ApiConstants.getBizConfig(bizline, ApiConstants.QR_LOGIN_URL);
        Map<String, String> qrcodeMap = new HashMap<String, String>();
        if (qrUrl != null && langsstr != null) { 
            String[] langs = langsstr.split(splitSign);
            String[] qrUrls = qrUrl.split(splitSign);
            // qrleng is the last valid index of qrUrls. Example: langs "zh|en|fr" with qrUrl
            // "q1|q2" gives qrleng 1, so zh gets q1, en gets q2, and fr (index 2 > 1) gets q1.
            int qrleng = qrUrls.length -1;
            int len = langs.length;
            for(int i=0;i<len;i++) {
                String url = "";
                // 地址不足时使用第一个地址
                if(i>qrleng) {
                    url = qrUrls[0];
                } else {
                    url = qrUrls[i];
                }
                qrcodeMap.put(langs[i], url);
            }
        }
        // The maps are stored even when empty, so a bizline with incomplete settings ends up with
        // empty maps instead of keeping values from an earlier call.
        qrcodeLoginMap.put(bizline, qrcodeMap);
        activeMap.put(bizline, bizActiveMap);
        findPwdMap.put(bizline, bizFindPwdMap);
    }
    
    /**
     * 获取激活的map
     * @param bizline bizline
     * @return  激活的map
     */
    public Map<String, String[]> getActiveMap(String bizline) {
        // Gives null for a bizline never passed to updateEmail; otherwise a map from language to
        // the three-element array built there.
        return activeMap.get(bizline);
    }

    /**
     * 获取忘记密码的map
     * @param bizline 获取忘记密码的map
     * @return 忘记密码的map
     */
    public Map<String, String[]> getFindPwdMap(String bizline) {
        return findPwdMap.get(bizline);
    }
    
    /**
     * 根据选择的语言获取对应的语言
     * @param bizline bizlinr
     * @param lang lang
     * @return 对应的语言
     */
    public String getLang(String bizline, String lang) {
        // A language counts as supported only if it has an activation entry; otherwise the
        // bizline's own default language is used.
        if (lang != null && activeMap.get(bizline) != null && activeMap.get(bizline).get(lang) != null) {
            return lang;
        } else {
            // 使用默认语言
            return defaultLang.get(bizline);
        }
    }
    
    /**
     * 获取二维码登陆地址
     * @param bizline bizline
     * @param lang lang
     * @return 二维码地址
     */
    public String getQrcodeLoginMap(String bizline,String lang) {
        Map<String, String> bizqrmap = qrcodeLoginMap.get(bizline);
        // An empty map, as left by missing settings, is treated like an unknown bizline and gives
        // null.
        if(bizqrmap != null &&bizqrmap.size()>0) {
            String url = null;
            if (lang != null && !lang.equals("") && bizqrmap.get(lang) != null) {
                url = bizqrmap.get(lang);
            } else{
                // With no usable language, the URL under the key met first in HashMap iteration is
                // returned; that order is not the order in which the languages were configured.
                Iterator iterator =bizqrmap.keySet().iterator();
                // 使用默认语言
                if(iterator.hasNext()){
                    String dataKey = (String) iterator.next();
                    url =bizqrmap.get(dataKey);
                }
            }
            return url;
        } else {
            return null;
        }
    }
}
