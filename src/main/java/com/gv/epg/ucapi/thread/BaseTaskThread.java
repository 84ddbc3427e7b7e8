/*
 * Sends one HTTP POST to the API host plus a module path, with the shared bizline and the
 * TaskParam values as form fields. On a 200 reply it keeps the body and calls
 * UcApiService.removeWaitRepeatQueue with its tid. In every case it then invokes, by reflection,
 * the BaseTask method named by setMethod, passing a Dto with the body under "msg" and the
 * TaskParam under "param". setTaskParam, setBaseTask and setMethod need to be called before start.
 */
package com.gv.epg.ucapi.thread;

import com.gv.core.datastructure.Dto;
import com.gv.core.datastructure.impl.BaseDto;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.util.GvucepgUtil;
import com.gv.epg.ucapi.UcApiService;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 通用任务线程
 */
public class BaseTaskThread extends Thread implements Serializable {

	private static final long serialVersionUID = 8503222876435981421L;

	/**
	 * 任务标识
	 */
	private String tid;

	/**
	 * Set to 0 by the constructor and otherwise changed only through setSendTime.
	 */
	private Integer sendTime;

	/**
	 * api url
	 */
	private static final String hostUrl = ApiConstants.API_HOST;// 基础url

	/**
	 * api url
	 */
	private String modelUrl;// 模块url

	/**
	 * 接口参数
	 */
	private static final String bizline = ApiConstants.API_BIZ_LINE;// 统一参数

	private TaskParam taskParam;// 请求参数

	private BaseTask baseTask;// 返回类

	private Dto dto = new BaseDto();// 返回dto

	private String method;// 返回方法

	public BaseTaskThread(String model) {
		this.tid = GvucepgUtil.createCode();
		this.sendTime = 0;
		this.modelUrl = model;
	}

	public void run() {
		// Stays empty unless the server answers 200, so a failed or non-200 call still reaches the
		// handler, with an empty "msg".
		String body = "";
		String url = hostUrl + modelUrl;
		// 连接对象
		HttpClient client = new HttpClient();
		// 初始化Post对象
		PostMethod post = new PostMethod(url);

		try {
			post.setRequestHeader("User-Agent", ApiConstants.USER_AGENT);
			post.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// 传入统一参数
			post.setParameter("bizline", bizline);
			// 传入请求参数
			taskParam.setParam(post);
			// 执行
			int statusCode = client.executeMethod(post);

			if (HttpStatus.SC_OK == statusCode) {
				body = post.getResponseBodyAsString();
				// 将当前线程从重发队列中删除
				UcApiService.removeWaitRepeatQueue(this.getTid());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the connection even on error, before the handler runs.
			post.releaseConnection();
			// 返回结果
			try {
				Class<? extends BaseTask> hand = baseTask.getClass();
				// The handler must be a public method taking exactly one Dto; otherwise getMethod
				// throws and the exception is only printed.
				Method hd = hand.getMethod(this.method, Dto.class);

				dto.put("msg", body);// 返回包体
				dto.put("param", taskParam);// 返回当前请求参数
				// 返回结果
				hd.invoke(baseTask, dto);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setBaseTask(BaseTask baseTask) {
		this.baseTask = baseTask;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setTaskParam(TaskParam taskParam) {
		this.taskParam = taskParam;
	}

	public String getTid() {
		return tid;
	}

	public Integer getSendTime() {
		return this.sendTime;
	}

	public void setSendTime(Integer sendTime) {
		this.sendTime = sendTime;
	}

}
