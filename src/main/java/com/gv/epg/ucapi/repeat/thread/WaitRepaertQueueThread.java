package com.gv.epg.ucapi.repeat.thread;

import com.gv.epg.ucapi.UcApiService;

public class WaitRepaertQueueThread extends Thread {

	private static long sleepTime = 1000; // 睡眠时间
	private static long overTime = 45000; // 超时设置

	private static Boolean resource = true; // 锁资源
	private static Boolean isNotice = false;// 唤醒标志
	private static int checknum; // 检测间隔数
	private static int num; // 当前检测数

	/**
	 * Timing is held in static fields, so constructing a second thread resets the countdown for
	 * every instance.
	 */
	public WaitRepaertQueueThread(int overtime) {
		overTime = overtime * 1000;

		// One extra tick past the timeout: with overtime 45 and 1000 ms sleeps, checknum is 46.
		checknum = (int) (overTime / sleepTime) + 1;

		num = checknum;
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(sleepTime);
				// 执行同步操作
				UcApiService.checkOverTimeDate();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// After checknum ticks with no notice the thread parks on resource until notice()
			// wakes it. The countdown and the flag change only under that lock, so a notice cannot
			// slip in between the last tick and the wait.
			try {
				synchronized (resource) {
					num--;
					if (num == 0) {// wait住
						System.out.println("睡眠中。。。");
						isNotice = false;
						resource.wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Resets the countdown on every call; notify is only sent once per wait, guarded by isNotice.
	 */
	public synchronized void notice() {
		synchronized (resource) {
			num = checknum;
			if (!isNotice) {// 再次唤醒
				isNotice = true;
				resource.notify();
				System.out.println("唤醒。。。");
			}
		}
	}
}
