package com.gv.monitor.util;

/** 
 * 监控相关常量
 */
public class MonitorConstants {
	/*
	 * 发送监控状态的间隔时间(毫秒)，默认60秒钟!
	 */
	public static Integer TIME_NUM =60*1000;
}
