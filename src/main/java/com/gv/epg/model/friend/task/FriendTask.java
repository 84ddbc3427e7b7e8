package com.gv.epg.model.friend.task;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.common.util.XmlParse;
import com.gv.epg.model.friend.dao.FriendDao;
import com.gv.epg.pojo.UcEpgFriends;
import com.gv.epg.ucapi.thread.BaseTask;

public class FriendTask extends BaseTask{
	FriendDao dao = new FriendDao();
	public String saveUrl="/api/friendadd";
	public String updateUrl="/api/friendedit";
	public String deleteUrl="/api/frienddelete";
	public void save(Dto dto){
		String xml = (String)dto.get("msg");
		XmlParse parse = new XmlParse(xml);
		String code = parse.getElementText("friend.code");
	    String createTime = parse.getElementText("friend.createtime");
	    String updatetime = parse.getElementText("friend.updatetime");
		// Only fields already in the stored record are changed here. A code with no stored record
		// (removed meanwhile) is left to the user centre's friend frame.
		UcEpgFriends friend = dao.get(code);
		if (friend == null) {
			return;
		}
		// createtime is parsed as a date-time string, but updatetime must be a numeric string, or
		// Long.parseLong throws.
		friend.setCreateTime(DateUtil.parseDateTime(createTime));
		friend.setUpdateTime(Long.parseLong(updatetime));
		dao.update(friend);
	}
	public void update(Dto dto){
		String xml = (String)dto.get("msg");
	}
	public void delete(Dto dto){
		String xml = (String)dto.get("msg");
	}
}
