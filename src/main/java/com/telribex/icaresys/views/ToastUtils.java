/*
 * Instances wrap a CustomProgressDialog used as a loading indicator, shown with showToastAlong and
 * dismissed by cancel or after a delay; the static methods show plain short or long toasts
 * centered vertically. The constructors differ only in the message, which defaults to a fixed
 * loading text, and in whether the dialog is cancelable, which defaults to not.
 */
package com.telribex.icaresys.views;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtils {
	private static final String TAG = "ToastUtils";
	private CustomProgressDialog mProgress;

	public ToastUtils(Context context, String text, boolean onCancel) {
		// mProgress is always null in a new instance, so this branch always runs.
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(context);
			mProgress.setCancelable(onCancel);
			mProgress.setMessage(text);
		}
	}

	public ToastUtils(Context context, String text) {
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(context);
			mProgress.setCancelable(false);
			mProgress.setMessage(text);
		}
	}

	public ToastUtils(Context context, boolean onCancel) {
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(context);
			mProgress.setCancelable(onCancel);
			mProgress.setMessage("努力加载中...");
		}
	}

	public ToastUtils(Context context) {
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(context);
			mProgress.setCancelable(false);
			mProgress.setMessage("努力加载中...");
		}
	}

	public boolean isRunning() {
		if (mProgress == null) {
			return false;
		}
		return mProgress.isShowing();
	}

	public void cancel() {
		if (mProgress != null) {
			try {
				// Dismiss is skipped when the dialog is not showing, and any exception from
				// dismiss is logged and ignored.
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
			} catch (Exception e) {
				Log.w(TAG, "Ignoring exception while dismissing dialog: "
						+ e.toString());
			}
		}
	}

	// 不知道执行时间,不适合自动结束
	public void showToastAlong() {
		if (mProgress != null) {
			mProgress.show();
		}
	}

	public void showToastAlong(long time) {
		// 显示后延时自动结束
		showToastAlong();
		// The delay is in milliseconds. The task runs on the Timer's own thread, dismisses the
		// dialog and then cancels the timer so that thread ends.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				ToastUtils.this.cancel();
				timer.cancel();
			}
		};
		timer.schedule(task, time);

	}

	public static void showToast(Context activity, String str) {
		Toast toast;
		toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	/**
	 * @param activity
	 *            当前activity
	 * @param str
	 *            弹出toast内容
	 */
	public static void showLongToast(Context activity, String str) {
		Toast toast;
		toast = Toast.makeText(activity, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
}
