/*
 * Stand-in for the host web application that loads this library (it cannot be had here): it does
 * the host's part once. It flushes the cache, starts the sync connection and the monitor, then
 * registers and logs in the account given on its command line through EpgUserService, with a
 * terminal that the settings let register without activation, and prints each status and the sid.
 * Last it asks for a password-recovery mail, which the stand-in's SMTP server prints.
 */
package com.gv.stub;

import com.gv.core.datastructure.Dto;
import com.gv.core.datastructure.impl.BaseDto;
import com.gv.epg.common.cache.FlushCacheData;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.model.user.service.EpgUserService;
import com.gv.epg.syncdata.socket.SocketController;
import com.gv.monitor.UEMonitorController;

public class HostExample {

	public static void main(String[] args) throws Exception {
		FlushCacheData.flush();
		SocketController.getInstance();
		UEMonitorController.getInstance();
		System.out.println("sync connected: " + SocketController.getIsConnect());

		EpgUserService users = new EpgUserService();
		Dto dto = new BaseDto();
		dto.put("account", args[0]);
		dto.put("password", args[1]);
		dto.put("bizline", ApiConstants.API_BIZ_LINE);
		dto.put("terminal", "tv");
		System.out.println("register: " + users.register(dto).get("status"));

		dto.remove("status");
		Dto login = users.login(dto);
		System.out.println("login: " + login.get("status") + ", sid " + login.get("sid"));
		dto.remove("status");
		System.out.println("password-recovery mail: " + users.findPwdCode(dto).get("status"));
		// the registration's /api/useradd runs in the background and comes back as a user frame
		Thread.sleep(3000);
		System.exit(0);
	}
}
