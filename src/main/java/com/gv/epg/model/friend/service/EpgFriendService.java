/*
 * Handles a user's friend requests: adding, editing, removing, listing, fetching one friend and
 * pre-checking an account. Each method reads its inputs from the request Dto, reports the outcome
 * as an ApiConstants code under "status" and returns the same Dto. Reads and writes go through
 * FriendDao's Redis cache. The write methods then pass a TaskParam describing the change to
 * UcApiService.execute, with FriendTask and an action name: save, update or delete. Ownership is
 * checked by comparing a stored friend's user code with the caller's.
 */
package com.gv.epg.model.friend.service;

import com.gv.core.datastructure.Dto;
import com.gv.core.exception.ServiceException;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.model.friend.dao.FriendDao;
import com.gv.epg.model.friend.task.FriendTask;
import com.gv.epg.pojo.UcEpgFriends;
import com.gv.epg.pojo.UcEpgUserInfo;
import com.gv.epg.ucapi.UcApiService;
import com.gv.epg.ucapi.thread.TaskParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EpgFriendService{
    /**
     * Both collaborators are created with each service instance rather than injected.
     */
    private UcApiService api = new UcApiService();
    private FriendDao   friendDao= new FriendDao();
    
    public EpgFriendService() {
    }

    public Dto save(Dto dto) throws ServiceException
    {
        String bizline = (String) dto.get("bizline");
        String terminal = (String) dto.get("terminal");
        // The caller must fill in at least the user code and the friend email; code, remark name
        // and status are passed on unchanged.
        UcEpgFriends friends = (UcEpgFriends) dto.get("friends");

        // The caller's own record must be cached under USER:<userCode>, because its user code is
        // read below.
        String  friendAccount = friends.getFriendEmail();
        //从缓存取用户
        UcEpgUserInfo user = friendDao.getUser(friends.getUserCode());

        // 好友帐号是否可用
        UcEpgUserInfo friendUser =friendDao.getUserByAccount(friendAccount);

        // The checks run in order and the first failure wins: unknown account, own account,
        // account status other than 1, then an existing index entry.
        if (friendUser==null ){
            dto.put("status", ApiConstants.STATUS_FRIEND_INVALIDATION);
            return dto;
        }

        // Adding yourself gets the same invalid-friend status as an unknown account.
        if (friendUser.getUserCode().equals(user.getUserCode())){
            dto.put("status", ApiConstants.STATUS_FRIEND_INVALIDATION);
            return dto;
        }

        // 账户是否有效
        if (friendUser.getUserStatus()!=1){
            dto.put("status", ApiConstants.STATUS_FRIEND_INVALIDATION);
            return dto;
        }

        //好友是否重复添加
       boolean isExist = friendDao.checkFriendExist(user.getUserCode(),friendUser.getEmail());

        // The duplicate check uses the email from the resolved user record, the same value that
        // FriendDao.save writes as the index field.
        if (isExist){
            dto.put("status", ApiConstants.STATUS_FRIEND_ALREADY_EXIST);
            return dto;
        }

        // friendCode must be set before save, which reads the friend user's record by this code to
        // get the index field.
        friends.setFriendCode(friendUser.getUserCode());
        friendDao.save(friends);

        TaskParam param = new TaskParam();
        param.set("code", friends.getCode());
        param.set("friendaccount", friendAccount);
        param.set("remarkname", friends.getRemarkname());
        param.set("usercode", friends.getUserCode());
        param.set("status", friends.getStatus());
        param.set("bizline",bizline);
        param.set("terminal", terminal);
        // The cache is written before the task is dispatched, and the task gets the account as the
        // caller typed it, not the resolved email.
        api.execute(FriendTask.class, "save", param);
        dto.put("friends", friends);
        dto.put("friendUser", friendUser);
        dto.put("status", ApiConstants.STATUS_SUCCEED);
        return dto;
    }

    public Dto update(Dto dto) throws ServiceException{
        String bizline = (String)dto.get("bizline");
        String usercode = (String)dto.get("usercode");
        String code = (String)dto.get("code");
        String remarkname = (String)dto.get("remarkname");
        Integer status = dto.getAsInteger("status");
        String terminal = (String)dto.get("terminal");
        UcEpgFriends friend= friendDao.get(code);
        // A missing friend and a friend owned by another user both get the not-exist status.
        if(friend == null || !friend.getUserCode().equals(usercode))
        {
            dto.put("status", ApiConstants.STATUS_FRIEND_NOT_EXIST);
            return dto;
        }
        // Null fields mean "leave unchanged", but the task still receives them as null.
        if(remarkname != null)
            friend.setRemarkname(remarkname);
        if(status != null)
            friend.setStatus(status);
        // Only the object is rewritten and the account index is kept as it was.
        friendDao.update(friend);
        TaskParam param = new TaskParam();
        param.set("remarkname", remarkname);
        param.set("status", status);
        param.set("code", code);
        param.set("usercode", usercode);
        param.set("bizline",bizline);
        param.set("terminal", terminal);
        api.execute(FriendTask.class, "update", param);
        dto.put("status", ApiConstants.STATUS_SUCCEED);
        return dto;
    }

    public Dto delete(Dto dto) throws ServiceException
    {
        String bizline = (String)dto.get("bizline");
        String codes = (String)dto.get("codes");
        String usercode = (String)dto.get("usercode");
        String terminal = (String)dto.get("terminal");
        // codes is a semicolon-separated list, so "F1;F2" gives two codes, and it must not be
        // null.
        String codesArray[] = codes.split(";");
        UcEpgFriends friend= null;
        // Every code is checked before any is deleted, so one missing or foreign code ends the
        // request with nothing removed.
        for(String code : codesArray)
        {
            friend = friendDao.get(code);
            if(friend == null || !friend.getUserCode().equals(usercode))
            {
                dto.put("status", ApiConstants.STATUS_FRIEND_NOT_EXIST);
                return dto;
            }
        }
        for(String code : codesArray)
        {
            // Each friend is fetched again because the first loop kept only the last one it read.
            friend = friendDao.get(code);
            friendDao.delete(friend);
        }
        TaskParam param = new TaskParam();
        param.set("codes", codes);
        param.set("usercode", usercode);
        param.set("bizline",bizline);
        param.set("terminal", terminal);
        // The task receives the original joined string, not the split codes.
        api.execute(FriendTask.class, "delete", param);
        dto.put("status", ApiConstants.STATUS_SUCCEED);
        return dto;
    }


    public Dto list(Dto dto) throws ServiceException
    {
        String usercode = (String)dto.get("usercode");
        String keyword = (String)dto.get("keyword");
        // Status is fixed at 1, so the filter below always runs and returns only friends with
        // status 1, whatever the request holds.
        Integer status = 1;
        String bizline = (String)dto.get("bizline");
        List list = friendDao.list(usercode);
        if(StringUtils.isNotBlank(keyword) || status != null){
            List newList = new ArrayList();
            Iterator iterator = list.iterator();
            while(iterator.hasNext())
            {
                UcEpgFriends friend = (UcEpgFriends)iterator.next();
                // The keyword is a case-sensitive substring match on the remark name, and friends
                // with no remark name are dropped whenever a keyword is given. Example: keyword
                // "Li" keeps "Li Wei" but drops "li wei".
                if(StringUtils.isNotBlank(keyword) && (friend.getRemarkname() == null || friend.getRemarkname().indexOf(keyword) == -1))
                    continue;
                if(status != null && (friend.getStatus() == null || friend.getStatus().intValue() != status.intValue()))
                    continue;
                newList.add(friend);
            }
            list = newList;
        }
        dto.put("list", list);
        dto.put("status", ApiConstants.STATUS_SUCCEED);
        return dto;
    }

    public Dto info(Dto dto) throws ServiceException
    {
        String usercode = (String)dto.get("usercode");
        String code = (String)dto.get("code");
        UcEpgFriends friend = friendDao.get(code);
        // The ownership check stops one user from reading another user's friend by code.
        if(friend == null || !friend.getUserCode().equals(usercode))
        {
            dto.put("status", ApiConstants.STATUS_FRIEND_NOT_EXIST);
            return dto;
        } else
        {
            dto.put("friend", friend);
            dto.put("status", ApiConstants.STATUS_SUCCEED);
            return dto;
        }
    }

    public Dto accountverify(Dto dto) throws ServiceException
    {
        String usercode = (String)dto.get("usercode");
        String friendAccount = (String)dto.get("friendAccount");

        // 好友帐号是否可用
        UcEpgUserInfo user = friendDao.getUserByAccount(friendAccount);
        // Unlike save, this uses the account and caller code straight from the Dto, with no need
        // for the caller's cached record.
        if (user==null || user.getUserCode().equals(usercode)){
            dto.put("status", ApiConstants.STATUS_FRIEND_INVALIDATION);
            return dto;
        }

        // 账户是否有效
        if (user.getUserStatus()!=1){
            // A status of 0 gets its own account-stopped code, and every other status apart from 1
            // is reported as invalid.
            if (user.getUserStatus()==0){
                dto.put("status", ApiConstants.STATUS_ACCOUNT_STOP);
            }else{
                dto.put("status", ApiConstants.STATUS_FRIEND_INVALIDATION);
            }
            return dto;
        }

        //好友是否重复添加
       boolean isExist = friendDao.checkFriendExist(usercode,friendAccount);

        // The duplicate check uses the account as given, so it matches only when it equals the
        // stored index field exactly.
        if (isExist){
            dto.put("status", ApiConstants.STATUS_FRIEND_ALREADY_EXIST);
            return dto;
        }else{
            // On success the resolved user record is handed back to the caller.
            dto.put("user", user);
            dto.put("status", ApiConstants.STATUS_SUCCEED);
            return dto;
        }
    }

}
