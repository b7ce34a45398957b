/*
 * ProgressDialog whose show and dismiss calls swallow exceptions, with helpers that set a message
 * first. hide also dismisses, so a hidden dialog is closed rather than kept for reuse.
 */
package com.obrovex.android.views;

import android.app.ProgressDialog;
import android.content.Context;

public class ZjProgressDialog extends ProgressDialog {

	public ZjProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public ZjProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
	}

	public void showMsg() {
		show("加载中...");

	}

	public void show(String msg) {
		try {
			setMessage(msg);
			show();
		} catch (Exception ex) {
		}
	}

	@Override
	public void hide() {
		try {
			super.hide();
			dismiss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception ex) {
		}
	}
}
