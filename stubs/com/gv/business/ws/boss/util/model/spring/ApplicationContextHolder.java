/*
 * Stand-in for the BOSS client library's holder of the Spring application context. The host
 * application's context cannot be had here, so the holder loads the small context file
 * boss-context.xml (beside it in stubs/), which names accountCenterWs.
 */
package com.gv.business.ws.boss.util.model.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ApplicationContextHolder {

	private static ApplicationContext context;

	public static synchronized Object getBean(String name) {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("boss-context.xml");
		}
		return context.getBean(name);
	}
}
