/*
 * Keeps friend records and their lookup indexes in Redis. Each friend object lives under
 * FRIEND:<code>, and each user has a hash USER_FRIEND_E:<userCode> that maps a friend's account
 * email to that friend record's code. User, account-to-user-code and device data are read from the
 * USER:, USER_E:, DEVICE: and USER_DEVICE: keys. The write methods update the object and the hash
 * together, and list removes hash entries whose object is gone.
 */
package com.gv.epg.model.friend.dao;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.pojo.UcEpgFriends;
import com.gv.epg.pojo.UcEpgUserDevice;
import com.gv.epg.pojo.UcEpgUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class FriendDao implements Serializable{
    private static final long serialVersionUID = 2925744173857010906L;

    public void save(UcEpgFriends friends) {
        String key1  = "FRIEND:" + friends.getCode();
        RedisClient.setObj(key1, friends);

        // The index field is the friend user's email, read from that user's cached record, so
        // friendCode must be set before save is called.
        String  friendAccount = getUser(friends.getFriendCode()).getEmail();

        String key2 = "USER_FRIEND_E:" + friends.getUserCode();
        RedisClient.hset(key2, friendAccount, friends.getCode());

    }

    /**
     * Only the object is rewritten and the account index is left as is, so a changed email would
     * not reach the hash.
     */
    public void update(UcEpgFriends friend) {
        String key = "FRIEND:" + friend.getCode();
        RedisClient.setObj(key, friend);
    }

    public void delete(UcEpgFriends friend) {
        String key = "FRIEND:" + friend.getCode();
        RedisClient.delObj(key);

        String key2 = "USER_FRIEND_E:" + friend.getUserCode();
        // The hash field is found by the email on the passed object, so it must match the email
        // written when the friend was saved.
        RedisClient.hdel(key2, friend.getFriendEmail());
    }


    public UcEpgUserInfo getUser(String userCode) {
        String key = "USER:" + userCode;
        return (UcEpgUserInfo) RedisClient.getObj(key);
    }

    public UcEpgUserInfo getUserByAccount(String friendAccount) {
        // Two lookups: the account gives a user code through USER_E:, and that code gives the user
        // record.
        String userCode  = RedisClient.get("USER_E:" + friendAccount);
        return getUser(userCode);
    }

    public boolean checkFriendExist(String userCode , String friendAccount) {
        String key2 = "USER_FRIEND_E:" + userCode;
        // Any stored value counts as an existing friend, whatever the code it holds.
        if (RedisClient.hget(key2, friendAccount)!= null){
            return true;
        }
        return false;
    }

    public List getUserDeviceCodeList(String userCode) {
        String key = "USER_DEVICE:" + userCode;
        // The range 0 to -1 asks Redis for the whole list.
        return RedisClient.lrange(key,0L,-1L);
    }

    public UcEpgUserDevice getDevice(String deviceCode) {
        String key = "DEVICE:" + deviceCode;
        return (UcEpgUserDevice) RedisClient.getObj(key);

    }

    public UcEpgFriends get(String code) {
        String key = "FRIEND:" + code;
        return (UcEpgFriends) RedisClient.getObj(key);
    }

    /**
     * Lists the user's friends; index entries whose friend object is gone are removed.
     */
    public List list(String userCode) {
        List list = new ArrayList();
        String key2 = "USER_FRIEND_E:" + userCode;
        // In each entry the key is the friend's account and the value is the friend record code.
        Map<String,String> map = RedisClient.hgetAll(key2);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String friendCode = entry.getValue();
            String key  = "FRIEND:" + friendCode;
            UcEpgFriends friend = (UcEpgFriends) RedisClient.getObj(key);
            if (friend!=null){
                list.add(friend);
            }else{
                String frikey = entry.getKey();
                // The stale hash field is removed so that later listings no longer meet it.
                RedisClient.delObj(key);
                RedisClient.hdel(key2, frikey);
            }
        }

        return list;
    }

    /**
     * Status -1 removes the friend; any other status stores it and updates the account index.
     */
    public void saveOrUpdate(Dto dto) {

        UcEpgFriends friendObj = (UcEpgFriends) dto.get("friend");
        // Without a friend or a status nothing is written.
        if (friendObj==null || friendObj.getStatus()==null){
            return;
        }

        String friendcode   =friendObj.getCode();

        String key = "FRIEND:" + friendcode;
        String usercode= friendObj.getUserCode();
        String userKey = "USER_FRIEND_E:" + usercode;

        if (friendObj.getStatus().intValue()==-1){
            // Deletion finds the hash field by the stored copy's email, not the incoming one, and
            // does nothing if no object is stored.
            UcEpgFriends delobj=(UcEpgFriends)RedisClient.getObj(key);
            if (delobj!=null){
                RedisClient.hdel(userKey, delobj.getFriendEmail());
                RedisClient.delObj(key);
            }
        }else {
            RedisClient.setObj(key, friendObj);
            String email = friendObj.getFriendEmail();
            String oldcode = RedisClient.hget(userKey, email);

            // Example: the hash maps a@x to F1 and a message arrives for code F2 with the same
            // email, so FRIEND:F1 is deleted and the field is repointed to F2. A missing or empty
            // entry is simply set, and an equal code leaves the hash unchanged.
            if (oldcode==null || oldcode.equals("")){
                RedisClient.hset(userKey, email, friendcode);
            }else{
                if (!oldcode.equals(friendcode)){
                    String oldKey = "FRIEND:" + oldcode;
                    RedisClient.delete(oldKey);
                    RedisClient.hset(userKey, email, friendcode);
                }
            }
        }
    }

}
