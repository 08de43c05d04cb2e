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
		if (mProgress == null) {
			CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(context);
			progressDialog.setCancelable(onCancel);
			progressDialog.setMessage(text);
			mProgress = progressDialog;
		}
	}

	public ToastUtils(Context context, String text) {
		if (mProgress == null) {
			CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(text);
			mProgress = progressDialog;
		}
	}

	public ToastUtils(Context context, boolean onCancel) {
		if (mProgress == null) {
			CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(context);
			progressDialog.setCancelable(onCancel);
			progressDialog.setMessage("努力加载中...");
			mProgress = progressDialog;
		}
	}

	public ToastUtils(Context context) {
		if (mProgress == null) {
			CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("努力加载中...");
			mProgress = progressDialog;
		}
	}

	public boolean isRunning() {
		CustomProgressDialog progressDialog = mProgress;
		if (progressDialog == null) {
			return false;
		}
		return progressDialog.isShowing();
	}

	public void cancel() {
		CustomProgressDialog progressDialog = mProgress;
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				Log.w(TAG, "Ignoring exception while dismissing dialog: "
						+ e.toString());
			}
		}
	}

	// 不知道执行时间,不适合自动结束
	public void showToastAlong() {
		CustomProgressDialog progressDialog = mProgress;
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public void showToastAlong(long time) {
		// 显示后延时自动结束
		showToastAlong();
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
