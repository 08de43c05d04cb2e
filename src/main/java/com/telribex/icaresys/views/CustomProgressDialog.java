/*
 * Builds a loading dialog. createDialog applies the CustomProgressDialog style and the toast_view
 * layout, and setMessage looks up the message TextView in that layout, so the layout must be set
 * first. setMessage returns the dialog, so calls can be chained.
 */
package com.telribex.icaresys.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.telribex.icaresys.R;

/**
 * 说明:加载中提示框,使用布局toast_view
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.toast_view);
		return dialog;
	}

	/** 设置提示文字 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
		return this;
	}
}
