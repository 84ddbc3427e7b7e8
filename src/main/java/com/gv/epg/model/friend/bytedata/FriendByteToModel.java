/*
 * Turns an incoming byte message into a friend record and writes it to the Redis friend store. The
 * body is parsed into a Dto that holds a JSON object, and getModelData maps that object onto a
 * UcEpgFriends stored under "friend". FriendDao.saveOrUpdate then decides from its status whether
 * to store or remove it.
 */
package com.gv.epg.model.friend.bytedata;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.bytedata.BaseByteToModel;
import com.gv.epg.common.bytedata.ByteToModel;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.common.util.ValueUtil;
import com.gv.epg.model.friend.dao.FriendDao;
import com.gv.epg.pojo.UcEpgFriends;

import java.util.Date;

import net.sf.json.JSONObject;

public class FriendByteToModel  extends BaseByteToModel implements ByteToModel {
    
    public FriendByteToModel() {
        
    }

    @Override
    public Dto byteToModel(byte[] data) throws Exception {
        // dto is an inherited field, and getModelData expects the result to carry the parsed JSON
        // under "jsonObj".
        dto = getBodyObj(data);
        FriendDao friendDao = new FriendDao();
        // Mapping must run before saveOrUpdate, which returns without writing when the Dto has no
        // friend or the friend has no status.
        dto = getModelData(dto);
        friendDao.saveOrUpdate(dto);
        return dto;
    }
    
    public Dto getModelData(Dto dto){
        
        JSONObject json = (JSONObject) dto.get("jsonObj");
        
        String code = ValueUtil.getString(json.getString("code"));
        String usercode = ValueUtil.getString(json.getString("usercode"));
        String account= ValueUtil.getString(json.getString("account"));
        
        Long updatetime = ValueUtil.getLong(json.getString("updatetime"));
        String remarkname= ValueUtil.getString(json.getString("remarkname"));
        // Status drives saveOrUpdate: -1 deletes the record, any other value stores it, and a null
        // status makes the save do nothing.
        Integer status= ValueUtil.getInt(json.getString("status"));
        
        String createtimestr = ValueUtil.getString(json.getString("createtime"));
        Date createtime = DateUtil.parseDateTime(createtimestr);
        
        
        UcEpgFriends friend = new UcEpgFriends();
        
        friend.setCode(code);
        // The JSON "account" field becomes the friend email, which FriendDao uses as the field
        // name in the user's friend index hash.
        friend.setFriendEmail(account);
        friend.setUpdateTime(updatetime);
        friend.setStatus(status);
        friend.setUserCode(usercode);
        friend.setRemarkname(remarkname);
        friend.setCreateTime(createtime);
        
        dto.put("friend", friend);
        return dto;
    }
    
    
}
