/*
 * Keeps at most one non-cancelable loading dialog in a static field: show returns early while one
 * is visible, and hide dismisses it and forgets it. Because every caller shares this one dialog, a
 * hide from any screen closes a dialog that another screen opened.
 */
package cn.callaren.jmt.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.callaren.jmt.R;

/**
 * 加载中对话框，同一时间只显示一个
 */
public class LoadingDialog {

	private static Dialog mDialog = null;

	private LoadingDialog() {

	}

	public static void show(Context context, String message) {
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.progress_dialog_layout, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		// A null message falls back to the default loading text.
		content.setText(message != null ? message : context
				.getString(R.string.load_dialog_default_text));
		mDialog = new Dialog(context, R.style.loading_dialog);
		mDialog.setCancelable(false);
		mDialog.setContentView(view);
		mDialog.show();
	}

	public static void hide() {
		if (mDialog != null) {
			// dismiss can throw when the owning window is already gone; the field is cleared
			// either way, so the next show builds a new dialog.
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDialog = null;
		}
	}
}
