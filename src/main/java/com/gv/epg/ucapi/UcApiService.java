package com.gv.epg.ucapi;

import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.ucapi.repeat.keyIndex.WaitRepeatkeyList;
import com.gv.epg.ucapi.repeat.thread.WaitRepaertQueueThreadPool;
import com.gv.epg.ucapi.thread.BaseTask;
import com.gv.epg.ucapi.thread.BaseTaskThread;
import com.gv.epg.ucapi.thread.TaskParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户中心API调用: 任务在后台线程中提交, 未得到200应答的任务在重发队列中等待重发
 */
public class UcApiService {

	/** 等待应答的任务, key: 任务标识 */
	private static final Map<String, WaitTask> waitQueue = new ConcurrentHashMap<String, WaitTask>();

	/**
	 * One bucket per second of a wait round, so size() is the round length in seconds. Example:
	 * with size 30, a task entered at second 65 goes in bucket 5.
	 */
	private static final WaitRepeatkeyList keyList = new WaitRepeatkeyList();

	/**
	 * Posts the task to the API path of its public field "&lt;method&gt;Url" in the background and
	 * calls the task's callback "&lt;method&gt;(Dto)" with the answer.
	 */
	public void execute(Class<? extends BaseTask> taskClass, String method, TaskParam param) {
		try {
			// Needs a public no-argument constructor and a public field method + "Url". If either
			// is missing, the error is printed and nothing is sent.
			BaseTask task = taskClass.getDeclaredConstructor().newInstance();
			String url = (String) taskClass.getField(method + "Url").get(task);
			send(new WaitTask(task, url, method, param), 0);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enters the task in the wait-repeat queue under the bucket of this second, runs it and keeps the
	 * checker awake while it waits.
	 */
	private static void send(WaitTask waitTask, int sendTime) {
		BaseTaskThread thread = new BaseTaskThread(waitTask.url);
		thread.setBaseTask(waitTask.task);
		thread.setMethod(waitTask.method);
		thread.setTaskParam(waitTask.param);
		thread.setSendTime(sendTime);
		waitTask.thread = thread;
		waitTask.enterTime = System.currentTimeMillis() / 1000;
		// enterTime is in seconds, so tasks entered in the same second share a bucket.
		waitTask.bucket = (int) (waitTask.enterTime % keyList.size());
		// Entered in both structures before the thread starts, so an answer arriving at once can
		// already be removed.
		waitQueue.put(thread.getTid(), waitTask);
		keyList.put(waitTask.bucket, thread.getTid());
		thread.start();
		WaitRepaertQueueThreadPool.noticeCheckOverTime(ApiConstants.getVisitApiRepeatOverTime());
	}

	/** 应答成功, 从重发队列中删除 */
	public static void removeWaitRepeatQueue(String tid) {
		WaitTask waitTask = waitQueue.remove(tid);
		if (waitTask != null) {
			keyList.remove(waitTask.bucket, tid);
		}
	}

	/**
	 * Takes the bucket of the current second and sends each task in it that has waited a whole
	 * round once more, up to visit.api.repeat.time resends; after that the task is dropped.
	 */
	public static void checkOverTimeDate() {
		// Each call handles only the bucket of the current second.
		int overtime = keyList.size();
		long now = System.currentTimeMillis() / 1000;
		int bucket = (int) (now % overtime);
		// A missing or non-numeric setting throws NumberFormatException here.
		int repeatTime = Integer.parseInt(ApiConstants.getEpgConfig(ApiConstants.VISIT_API_REPEAT_NUMBER));
		for (String tid : keyList.get(bucket).keySet()) {
			WaitTask waitTask = waitQueue.get(tid);
			if (waitTask == null) {
				continue;
			}
			// entered in this very second: it waits for the next round
			if (now - waitTask.enterTime < overtime) {
				keyList.put(bucket, tid);
				continue;
			}
			// Removed before resending. send enters the task again under its new thread's tid and
			// the current second.
			waitQueue.remove(tid);
			int sendTime = waitTask.thread.getSendTime();
			// sendTime counts resends, starting at 0 for the first post, so repeatTime 3 allows
			// four posts in all.
			if (sendTime < repeatTime) {
				send(waitTask, sendTime + 1);
			} else {
				System.err.println("API任务重发" + sendTime + "次未成功, 放弃: " + waitTask.url);
			}
		}
	}

	/** 一个等待应答的任务 */
	private static class WaitTask {
		private final BaseTask task;
		private final String url;
		private final String method;
		private final TaskParam param;
		/**
		 * The thread of the latest send. Its send count decides whether another resend is allowed.
		 */
		private BaseTaskThread thread;
		private long enterTime;
		/**
		 * Kept so removeWaitRepeatQueue can find the task's entry in keyList.
		 */
		private int bucket;

		private WaitTask(BaseTask task, String url, String method, TaskParam param) {
			this.task = task;
			this.url = url;
			this.method = method;
			this.param = param;
		}
	}
}
