/*
 * Pulls incremental changes from a remote API and applies them one data kind at a time: configs,
 * then users, accounts, devices and friends. Each flush method posts paged requests to its own
 * endpoint, passing a "firsttime" just past the update time it last saved in Redis. It parses the
 * XML reply through XmlParse and writes each record to Redis directly or through UserDao or
 * EpgConfigService. Only after a record is written does it save that record's updatetime as the
 * new watermark. The methods share no in-memory state and meet only through Redis keys; an
 * uncaught parse exception in one skips those after it in flush.
 */
package com.gv.epg.common.cache;

import com.gv.core.datastructure.impl.BaseDto;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.common.util.XmlParse;
import com.gv.epg.model.config.service.EpgConfigService;
import com.gv.epg.model.user.dao.UserDao;
import com.gv.epg.pojo.UcEpgFriends;
import com.gv.epg.pojo.UcEpgUserAccount;
import com.gv.epg.pojo.UcEpgUserDevice;
import com.gv.epg.pojo.UcEpgUserInfo;

import java.io.IOException;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean, yet every member is static, so the bean instance holds no state and
 * calls need no injected instance.
 */
@Service("FlushCacheData")
public class FlushCacheData {
	/**
	 * Records asked for per page; it is sent as a form parameter, hence a string.
	 */
	private static final String PAGE_SIZE = "1000";
    /**
     * Expected text of result.status inside the reply body; this is the API's own status, and it
     * is checked only once the HTTP status is already 200.
     */
    private static final String STATUS_OK = "200";
    
    /**
     * Synchronized on the class, so two overlapping calls run one after the other rather than
     * interleaving writes to the same watermark keys. flushConfigCache is public and can also be
     * called alone, outside this lock.
     */
    public static synchronized void flush() {
        // Each step runs even if an earlier one stopped on a bad status or a network error,
        // because those cases end inside the step; only an exception not caught there, such as a
        // NumberFormatException, stops the rest.
        flushConfigCache();
        flushUserCache();
        flushAccountCache();
        flushDeviceCache();
        flushFriendCache();
    }
    
    // 更新用户数据缓存
    private static void flushUserCache() {
        String url = ApiConstants.API_HOST + "/api/userlist";
        HttpClient client = new HttpClient();
        // Starts at 1 so the first page is always requested; each reply then overwrites it, and
        // the loop condition is checked again with the new value. For example, a reply with
        // totalpage 3 makes the loop fetch pages 2 and 3, while totalpage 0 ends it after page 1.
        int totalpage = 1;
        // 访问时间
        String lastUpdateTime = RedisClient.get("USER_TIME:");
        // With no saved watermark the request leaves out firsttime, so the first run fetches the
        // whole list.
        if (lastUpdateTime != null) {
            // Adds one so the request starts just after the last saved update time: a stored 1500
            // sends firsttime 1501, and the record saved at 1500 is not fetched again. A stored
            // value that is not a number throws NumberFormatException here, before any request is
            // sent.
            lastUpdateTime = String.valueOf(Long.parseLong(lastUpdateTime) + 1L);
        }
        // Created once and reused for every record of every page.
        UserDao userDao = new UserDao();
        // One HttpClient serves all pages of this cache. A page that fails (a non-200 reply or a
        // network error) stops this cache like a failed status, so the next run asks for it again.
        for (int i = 1; i <= totalpage; i++) {
            // A fresh PostMethod per page; the finally block gives its connection back whatever
            // the outcome.
            PostMethod post = new PostMethod(url);
            try {
                // Page numbers count from 1, matching the loop; bizline comes from ApiConstants
                // and is the same on every request.
                post.setParameter("pageno", String.valueOf(i));
                post.setParameter("pagesize", PAGE_SIZE);
                post.setParameter("bizline", ApiConstants.API_BIZ_LINE);
                if (lastUpdateTime != null) {
                    post.setParameter("firsttime", lastUpdateTime);
                }
                // Sends the form-encoded POST and returns the HTTP status; transport failures
                // surface as the HttpException or IOException caught below.
                int statusCode = client.executeMethod(post);
                if (HttpStatus.SC_OK == statusCode) {
                    String body = post.getResponseBodyAsString();
                    XmlParse parse = new XmlParse(body);
                    String resultStatus = parse.getElementText("result.status");
                    // A reply that is HTTP 200 but carries another result.status prints the body
                    // to stderr and stops this cache, leaving the watermark at the last record
                    // already applied.
                    if (!STATUS_OK.equals(resultStatus)) {
                        System.err.println("\n*************************************************");
                        System.err.println("更新用户数据缓存失败");
                        System.err.println(body);
                        System.err.println("*************************************************\n");
                        break;
                    }
                    // Read again from every page, so a change in the total between pages moves the
                    // loop's end. A missing or non-numeric totalpage throws NumberFormatException,
                    // which none of the catches below handles.
                    totalpage = Integer.parseInt(parse.getElementText("pageinfo.totalpage"));

                    List<Element> userlist = parse.getElement("userlist").selectNodes("user");
                    // An empty page ends the loop even if totalpage says more pages remain.
                    if (userlist == null || userlist.isEmpty()) {
                        break;
                    }
                    // One dto serves the whole page; each record replaces the "userinfo" entry
                    // before saveOrUpdate reads it.
                    BaseDto dto = new BaseDto();
                    System.out.print("用户缓存：共 " + totalpage + " 页 ----- 当前第 " + i + " 页 " + userlist.size() + " 条");
                    for (int j = 0; j < userlist.size(); j++) {
                        Element element = userlist.get(j);
                        
                        String sex = parse.getElementText(element, "sex");
                        String birthday = parse.getElementText(element, "birthday");
                        String status = parse.getElementText(element, "status");
                        String createTime = parse.getElementText(element, "createtime");
                        String updateTime = parse.getElementText(element, "updatetime");
                        String loginTime = parse.getElementText(element, "logindtime");
                        
                        UcEpgUserInfo userinfo = new UcEpgUserInfo();
                        userinfo.setUserCode(parse.getElementText(element, "code"));
                        userinfo.setEmail(parse.getElementText(element, "account"));
                        userinfo.setPassword(parse.getElementText(element, "password"));
                        userinfo.setNickname(parse.getElementText(element, "nickname"));
                        // Blank numeric and date fields become null rather than failing, here and
                        // in the lines below; a non-blank value that will not parse still throws.
                        userinfo.setSex(StringUtils.isBlank(sex) ? null : Integer.parseInt(sex));
                        userinfo.setBirthday(StringUtils.isBlank(birthday) ? null : DateUtil.parseDate(birthday));
                        userinfo.setAddress(parse.getElementText(element, "address"));
                        userinfo.setTel(parse.getElementText(element, "tel"));
                        userinfo.setCountry(parse.getElementText(element, "country"));
                        userinfo.setProvince(parse.getElementText(element, "province"));
                        userinfo.setCity(parse.getElementText(element, "city"));
                        userinfo.setUserStatus(StringUtils.isBlank(status) ? null : Integer.parseInt(status));
                        userinfo.setRemark(parse.getElementText(element, "remark"));
                        userinfo.setPic(parse.getElementText(element, "pic"));
                        userinfo.setCreateTime(StringUtils.isBlank(createTime) ? null : DateUtil.parseDateTime(createTime));
                        // updatetime is kept as a raw long, the same text that is saved below as
                        // the watermark and parsed with Long.parseLong on the next run.
                        userinfo.setUpdateTime(StringUtils.isBlank(updateTime) ? null : Long.parseLong(updateTime));
                        userinfo.setLoginTime(StringUtils.isBlank(loginTime) ? null : DateUtil.parseDateTime(loginTime));

                        // The record is stored first and its updatetime becomes the watermark
                        // second, one record at a time, so if a later record fails, the next run
                        // resumes just after the last one stored.
                        dto.put("userinfo", userinfo);
                        
                        // 更新缓存
                        userDao.saveOrUpdate(dto);
                        
                        // 更新访问时间
                        RedisClient.set("USER_TIME:", updateTime);
                    }
                } else {
                    // A non-200 HTTP reply stops this cache with no output at all.
                    break;
                }
            } catch (HttpException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } finally {
                // Runs after a break as well, so the connection is released on every exit from the
                // page.
                post.releaseConnection();
            }
        }
    }

    // 更新账户数据缓存
    private static void flushAccountCache() {
        String url = ApiConstants.API_HOST + "/api/vbaccountlist";
        HttpClient client = new HttpClient();
        int totalpage = 1;
        // 访问时间
        String lastUpdateTime = RedisClient.get("VB_TIME:");
        // Same watermark scheme as the user cache under its own key, so each kind of data advances
        // on its own.
        if (lastUpdateTime != null) {
            lastUpdateTime = String.valueOf(Long.parseLong(lastUpdateTime) + 1L);
        }
        for (int i = 1; i <= totalpage; i++) {
            PostMethod post = new PostMethod(url);
            try {
                post.setParameter("pageno", String.valueOf(i));
                post.setParameter("pagesize", PAGE_SIZE);
                post.setParameter("bizline", ApiConstants.API_BIZ_LINE);
                if (lastUpdateTime != null) {
                    post.setParameter("firsttime", lastUpdateTime);
                }
                int statusCode = client.executeMethod(post);
                if (HttpStatus.SC_OK == statusCode) {
                    String body = post.getResponseBodyAsString();
                    XmlParse parse = new XmlParse(body);
                    String resultStatus = parse.getElementText("result.status");
                    if (!STATUS_OK.equals(resultStatus)) {
                        System.err.println("\n*************************************************");
                        System.err.println("更新账户数据缓存失败");
                        System.err.println(body);
                        System.err.println("*************************************************\n");
                        break;
                    }
                    totalpage = Integer.parseInt(parse.getElementText("pageinfo.totalpage"));

                    List<Element> vbaccountList = parse.getElement("vbaccounts").selectNodes("vbaccount");
                    if (vbaccountList == null || vbaccountList.isEmpty()) {
                        break;
                    }
                    System.out.print("账户缓存：共 " + totalpage + " 页 ----- 当前第 " + i + " 页 " + vbaccountList.size() + " 条");
                    for (int j = 0; j < vbaccountList.size(); j++) {
                        Element element = vbaccountList.get(j);
                        String createTime = parse.getElementText(element, "createtime");
                        String updateTime = parse.getElementText(element, "updatetime");
                        // status is only compared as text below; it is not copied onto the account
                        // object.
                        String status = parse.getElementText(element, "status");
                        
                        UcEpgUserAccount userAccount = new UcEpgUserAccount();
                        userAccount.setCode(parse.getElementText(element, "code"));
                        userAccount.setUserCode(parse.getElementText(element, "usercode"));
                        userAccount.setAccount(parse.getElementText(element, "account"));
                        userAccount.setCreateTime(StringUtils.isBlank(createTime) ? null : DateUtil.parseDateTime(createTime));
                        userAccount.setUpdateTime(StringUtils.isBlank(updateTime) ? null : Long.parseLong(updateTime));

                        // Three entries per account: the stored object keyed by account code, one
                        // shared hash mapping account name to code, and a per-user list of that
                        // user's account codes.
                        String k1 = "VB:" + userAccount.getCode();
                        String k2 = "VB_E:";
                        String k3 = "USER_VB_E:" + userAccount.getUserCode();
                        // Status -1 drops all three entries; any other status, blank included,
                        // writes them.
                        if ("-1".equals(status)) {
                            RedisClient.delObj(k1);
                            RedisClient.hdel(k2, userAccount.getAccount());
                            RedisClient.ldel(k3, userAccount.getCode());
                        } else {
                            RedisClient.setObj(k1, userAccount);
                            RedisClient.hset(k2, userAccount.getAccount(), userAccount.getCode());
                            // Removing the code before pushing it keeps each code in the user's
                            // list once, however many times the same account is updated.
                            RedisClient.ldel(k3, userAccount.getCode());
                            RedisClient.lpush(k3, userAccount.getCode());
                        }
                        // 更新访问时间
                        RedisClient.set("VB_TIME:", updateTime);
                    }
                } else {
                    break;
                }
            } catch (HttpException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } finally {
                post.releaseConnection();
            }
        }
    }

    // 更新设备数据缓存
    private static void flushDeviceCache() {
        String url = ApiConstants.API_HOST + "/api/devicelist";
        HttpClient client = new HttpClient();
        int totalpage = 1;
        // 访问时间
        String lastUpdateTime = RedisClient.get("DEVICE_TIME:");
        // Same watermark scheme again, under DEVICE_TIME.
        if (lastUpdateTime != null) {
            lastUpdateTime = String.valueOf(Long.parseLong(lastUpdateTime) + 1L);
        }
        for (int i = 1; i <= totalpage; i++) {
            PostMethod post = new PostMethod(url);
            try {
                post.setParameter("pageno", String.valueOf(i));
                post.setParameter("pagesize", PAGE_SIZE);
                post.setParameter("bizline", ApiConstants.API_BIZ_LINE);
                if (lastUpdateTime != null) {
                    post.setParameter("firsttime", lastUpdateTime);
                }
                int statusCode = client.executeMethod(post);
                if (HttpStatus.SC_OK == statusCode) {
                    String body = post.getResponseBodyAsString();
                    XmlParse parse = new XmlParse(body);
                    String resultStatus = parse.getElementText("result.status");
                    if (!STATUS_OK.equals(resultStatus)) {
                        System.err.println("\n*************************************************");
                        System.err.println("更新设备数据缓存失败");
                        System.err.println(body);
                        System.err.println("*************************************************\n");
                        break;
                    }
                    totalpage = Integer.parseInt(parse.getElementText("pageinfo.totalpage"));

                    List<Element> deviceList = parse.getElement("devices").selectNodes("device");
                    if (deviceList == null || deviceList.isEmpty()) {
                        break;
                    }
                    System.out.print("设备缓存：共 " + totalpage + " 页 ----- 当前第 " + i + " 页 " + deviceList.size() + " 条");
                    for (int j = 0; j < deviceList.size(); j++) {
                        Element element = deviceList.get(j);
                        
                        String status = parse.getElementText(element, "status");
                        String createTime = parse.getElementText(element, "createtime");
                        String updateTime = parse.getElementText(element, "updatetime");

                        UcEpgUserDevice userDevice = new UcEpgUserDevice();
                        userDevice.setCode(parse.getElementText(element, "code"));
                        userDevice.setUserCode(parse.getElementText(element, "usercode"));
                        userDevice.setDevicename(parse.getElementText(element, "name"));
                        // The device's "type" element fills the bizline field, which in turn forms
                        // part of the DEVICE_NUM key below.
                        userDevice.setBizline(parse.getElementText(element, "type"));
                        userDevice.setSyscode(parse.getElementText(element, "syscode"));
                        userDevice.setStatus(StringUtils.isBlank(status) ? null : Integer.parseInt(status));
                        userDevice.setCreateTime(StringUtils.isBlank(createTime) ? null : DateUtil.parseDateTime(createTime));
                        userDevice.setUpdateTime(StringUtils.isBlank(updateTime) ? null : Long.parseLong(updateTime));
                        
                        // Three entries per device: the object keyed by device code, a per-user
                        // list of device codes, and a key per bizline and syscode that points at
                        // one device code.
                        String k1 = "DEVICE:" + userDevice.getCode();
                        String k2 = "USER_DEVICE:" + userDevice.getUserCode();
                        String k3 = "DEVICE_NUM:" + userDevice.getBizline() + ":" + userDevice.getSyscode();
                        // Status -1 drops the object and the user's list entry; any other status
                        // writes all three entries.
                        if ("-1".equals(status)) {
                            RedisClient.delObj(k1);
                            RedisClient.ldel(k2, userDevice.getCode());
                            // The syscode is freed only while it still points to this device.
                            if (userDevice.getCode().equals(RedisClient.get(k3))) {
                                RedisClient.delete(k3);
                            }
                        } else {
                            RedisClient.setObj(k1, userDevice);
                            // Removing the code before pushing it keeps each device code in the
                            // user's list once.
                            RedisClient.ldel(k2, userDevice.getCode());
                            RedisClient.lpush(k2, userDevice.getCode());
                            // Overwrites any earlier value, so a syscode points at whichever
                            // device was most recently written with a status other than -1.
                            RedisClient.set(k3, userDevice.getCode());
                        }
                        // 更新访问时间
                        RedisClient.set("DEVICE_TIME:", updateTime);
                    }
                } else {
                    break;
                }
            } catch (HttpException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } finally {
                post.releaseConnection();
            }
        }
    }

    // 更新好友数据缓存
    private static void flushFriendCache() {
        String url = ApiConstants.API_HOST + "/api/friendlist";
        HttpClient client = new HttpClient();
        int totalpage = 1;
        // 访问时间
        String lastUpdateTime = RedisClient.get("FRIEND_TIME:");
        // Same watermark scheme again, under FRIEND_TIME.
        if (lastUpdateTime != null) {
            lastUpdateTime = String.valueOf(Long.parseLong(lastUpdateTime) + 1L);
        }
        for (int i = 1; i <= totalpage; i++) {
            PostMethod post = new PostMethod(url);
            try {
                post.setParameter("pageno", String.valueOf(i));
                post.setParameter("pagesize", PAGE_SIZE);
                post.setParameter("bizline", ApiConstants.API_BIZ_LINE);
                if (lastUpdateTime != null) {
                    post.setParameter("firsttime", lastUpdateTime);
                }
                int statusCode = client.executeMethod(post);
                if (HttpStatus.SC_OK == statusCode) {
                    String body = post.getResponseBodyAsString();
                    XmlParse parse = new XmlParse(body);
                    String resultStatus = parse.getElementText("result.status");
                    if (!STATUS_OK.equals(resultStatus)) {
                        System.err.println("\n*************************************************");
                        System.err.println("更新好友数据缓存失败");
                        System.err.println(body);
                        System.err.println("*************************************************\n");
                        break;
                    }
                    totalpage = Integer.parseInt(parse.getElementText("pageinfo.totalpage"));

                    List<Element> friendList = parse.getElement("friendlist").selectNodes("friend");
                    if (friendList == null || friendList.isEmpty()) {
                        break;
                    }
                    System.out.print("好友缓存：共 " + totalpage + " 页 ----- 当前第 " + i + " 页 " + friendList.size() + " 条");
                    for (int j = 0; j < friendList.size(); j++) {
                        Element element = friendList.get(j);
                        
                        String status = parse.getElementText(element, "status");
                        String createTime = parse.getElementText(element, "createtime");
                        String updateTime = parse.getElementText(element, "updatetime");

                        UcEpgFriends friend = new UcEpgFriends();
                        friend.setCode(parse.getElementText(element, "code"));
                        friend.setUserCode(parse.getElementText(element, "usercode"));
                        friend.setFriendEmail(parse.getElementText(element, "account"));
                        friend.setRemarkname(parse.getElementText(element, "remarkname"));
                        friend.setStatus(StringUtils.isBlank(status) ? null : Integer.parseInt(status));
                        friend.setCreateTime(StringUtils.isBlank(createTime) ? null : DateUtil.parseDateTime(createTime));
                        friend.setUpdateTime(StringUtils.isBlank(updateTime) ? null : Long.parseLong(updateTime));
                        
                        // Two entries per friend: the object keyed by friend code, and a per-user
                        // hash from friend account to friend code; no list is kept here.
                        String k1 = "FRIEND:" + friend.getCode();
                        String k2 = "USER_FRIEND_E:" + friend.getUserCode();
                        // Status -1 drops both entries; any other status writes them, replacing
                        // the hash field for the same friend account.
                        if ("-1".equals(status)) {
                            RedisClient.delObj(k1);
                            RedisClient.hdel(k2, friend.getFriendEmail());
                        } else {
                            RedisClient.setObj(k1, friend);
                            RedisClient.hset(k2, friend.getFriendEmail(), friend.getCode());
                        }
                        // 更新访问时间
                        RedisClient.set("FRIEND_TIME:", updateTime);
                    }
                } else {
                    break;
                }
            } catch (HttpException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } finally {
                post.releaseConnection();
            }
        }
    }

    /**
     * 更新配置数据缓存
     */
    public static void flushConfigCache() {
        // Same paging and watermark scheme as the other caches, but records go to EpgConfigService
        // rather than straight into Redis.
        String url = ApiConstants.API_HOST + "/api/configlist";
        HttpClient client = new HttpClient();
        int totalpage = 1;
        // 访问时间
        String lastUpdateTime = RedisClient.get("CONFIG_TIME:");
        if (lastUpdateTime != null) {
            lastUpdateTime = String.valueOf(Long.parseLong(lastUpdateTime) + 1L);
        }
        // Created once and used for every record of every page.
        EpgConfigService configService = new EpgConfigService();

        for (int i = 1; i <= totalpage; i++) {
            PostMethod post = new PostMethod(url);
            try {
                post.setParameter("pageno", String.valueOf(i));
                post.setParameter("pagesize", PAGE_SIZE);
                post.setParameter("bizline", ApiConstants.API_BIZ_LINE);
                if (lastUpdateTime != null) {
                    post.setParameter("firsttime", lastUpdateTime);
                }
                int statusCode = client.executeMethod(post);
                if (HttpStatus.SC_OK == statusCode) {
                    String body = post.getResponseBodyAsString();
                    XmlParse parse = new XmlParse(body);
                    String resultStatus = parse.getElementText("result.status");
                    if (!STATUS_OK.equals(resultStatus)) {

                        System.err.println("\n*************************************************");
                        System.err.println("更新配置数据缓存失败");
                        System.err.println(body);
                        System.err.println("*************************************************\n");
                        // Unlike the other methods this returns rather than breaking, so the
                        // closing line at the end is not printed on this path; the same holds for
                        // the empty page below.
                        return;
                    }
                    totalpage = Integer.parseInt(parse.getElementText("pageinfo.totalpage"));

                    List<Element> configList = parse.getElement("configs").selectNodes("config");
                    if (configList == null || configList.isEmpty()) {
                        return;
                    }

                    System.out.print("配置缓存：共 " + totalpage + " 页 ----- 当前第 " + i + " 页 " + configList.size() + " 条");
                    // A new dto is made for each record, so no field from one config carries into
                    // the next.
                    BaseDto dto = null;
                    for (int j = 0; j < configList.size(); j++) {
                        Element element = configList.get(j);

                        String status = parse.getElementText(element, "status");
                        String type = parse.getElementText(element, "type");
                        String bizline = parse.getElementText(element, "bizline");
                        String name = parse.getElementText(element, "name");
                        String value = parse.getElementText(element, "value");
                        String updateTime = parse.getElementText(element, "updatetime");

                        dto = new BaseDto();
                        dto.put("type", type);
                        dto.put("status", status);
                        dto.put("bizline", bizline);
                        dto.put("name", name);
                        dto.put("value", value);
                        // Every record goes to update, with status, type, bizline, name and value
                        // as strings. There is no -1 branch here; status is passed through to the
                        // service as it stands.
                        configService.update(dto);
                        
                        // 更新访问时间
                        RedisClient.set("CONFIG_TIME:", updateTime);
                    }
                } else {
                    // A non-200 reply or a network error breaks instead of returning, so the
                    // closing line still prints.
                    break;
                }
            } catch (HttpException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } finally {
                post.releaseConnection();
            }
        }
        // Printed when the loop runs out of pages or ends by break, but not after either return
        // above.
        System.out.println("--------------flushConfigCache-------------");
    }

    /**
     * Runs one full refresh from the command line and ends when all five steps have returned.
     */
    public static void main(String[] args) {
        FlushCacheData.flush();
    }
}
