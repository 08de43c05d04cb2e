/*
 * Application subclass holding a first-launch flag in memory, true until setFirst changes it.
 */
package com.telribex.icaresys;

import android.app.Application;

public class MyApp extends Application {

	// 存放第一次开启app的flag
	private boolean isFirst = true;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	// 保存标记
	public void setFirst(boolean b) {
		isFirst = b;
	}

	// 获取标记
	public boolean getFirst() {
		return isFirst;
	}

}
