/*
 * Does startup work on a background thread: it clears the image loader cache, ignoring failures,
 * and sets up the data database. It then sleeps so the launch screen stays up at least one second
 * in total. mHandler belongs to the thread that built this runnable, so the jump to login runs
 * there, and only while the context, which must be a LaunchActivity, is not finishing.
 */
package net.zalvavik.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

import net.zalvavik.ZalvavikApplication;
import net.zalvavik.appcommons.loader.ImageLoaderUtils;

/**
 * 
 * 描述：启动进入应用的过程中开启本线程进行初始化工作
 */
public class InitRunnable implements Runnable {

	public static final String TAG = "InitRunnable";

	private Context mContext;

	public InitRunnable(Context context) {
		this.mContext = context;
	}

	@Override
	public void run() {

		long start_time = Calendar.getInstance().getTimeInMillis();

		try {
			ImageLoaderUtils.getInstance().cleanupSimple();
		} catch (Exception e) {
		}
		ZalvavikApplication.getDataHelper().initDataDB(mContext.getContentResolver());
		
		long sleepTime = 0;
		long end_time = Calendar.getInstance().getTimeInMillis();
		end_time = end_time - start_time;

		int launchSleepTime = 1000;// 启动页最短停留时间
		if (launchSleepTime <= 0) {
			launchSleepTime = 250;
		}
		// Example: if setup took 300 ms the thread sleeps 700 ms, and if it took 1200 ms it does
		// not sleep.
		if (end_time < launchSleepTime) {
			sleepTime = launchSleepTime - end_time;
		}
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e1) {
		}
		mHandler.sendEmptyMessage(HANDLER_JUMP_MAIN);// 准备跳转
	}

	// 启动初始化完毕，发消息通知跳转
	private static final int HANDLER_JUMP_MAIN = 5;

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (((Activity) mContext).isFinishing() == false) {
				switch (msg.what) {
				case HANDLER_JUMP_MAIN:
					((LaunchActivity) mContext).toLoginActivity();
					break;

				default:
					break;
				}
			}
		}
	};
}
