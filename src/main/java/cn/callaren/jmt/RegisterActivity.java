/*
 * Registration form: submit() validates six fields in screen order, stopping at the first failure
 * with focus and an inline error, then posts them to the register URL from a worker thread. The
 * handler, created on the main thread, hides the loading dialog and toasts the server's "msg". The
 * screen closes only when "flat" is true, and a null reply is reported as a network problem.
 * Cancel just finishes without sending anything.
 */
package cn.callaren.jmt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.util.CommonUtil;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private EditText edittextLoginid = null;
	private EditText edittextXm = null;
	private EditText edittextSfzh = null;
	private EditText edittextPhone = null;
	private EditText edittextDanwei = null;
	private EditText edittextPassword = null;
	private Button buttonSubmit = null;
	private Button buttonCancel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		edittextLoginid = (EditText) findViewById(R.id.editText_register_loginid);
		edittextXm = (EditText) findViewById(R.id.editText_register_xm);
		edittextSfzh = (EditText) findViewById(R.id.editText_register_sfzh);
		edittextPhone = (EditText) findViewById(R.id.editText_register_phone);
		edittextDanwei = (EditText) findViewById(R.id.editText_register_danwei);
		edittextPassword = (EditText) findViewById(R.id.editText_register_password);
		buttonSubmit = (Button) findViewById(R.id.register_button_submit);
		buttonCancel = (Button) findViewById(R.id.register_button_cancel);

		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				submit();

			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	public void submit() {
		// The raw text is used as typed; nothing is trimmed, so surrounding spaces pass the
		// emptiness checks and are sent to the server.
		String textLoginid = edittextLoginid.getText().toString();
		String textXm = edittextXm.getText().toString();
		String textSfzh = edittextSfzh.getText().toString();
		String textPhone = edittextPhone.getText().toString();
		String textDanwei = edittextDanwei.getText().toString();
		String textPassword = edittextPassword.getText().toString();

		if (TextUtils.isEmpty(textLoginid)) {
			edittextLoginid.requestFocus();
			edittextLoginid.setError(getString(R.string.register_loginid_hint));
			return;
		}
		if (TextUtils.isEmpty(textXm)) {
			edittextXm.requestFocus();
			edittextXm.setError(getString(R.string.register_xm_hint));
			return;
		}
		if (TextUtils.isEmpty(textSfzh)) {
			edittextSfzh.requestFocus();
			edittextSfzh.setError(getString(R.string.register_sfzh_hint));
			return;
		}
		// Runs only after the emptiness check, so the inline error tells an empty ID number apart
		// from a badly formed one.
		if (!CommonUtil.isIDCard(textSfzh)) {
			edittextSfzh.requestFocus();
			edittextSfzh
					.setError(getString(R.string.register_sfzh_hint_error));
			return;
		}

		if (TextUtils.isEmpty(textPhone)) {
			edittextPhone.requestFocus();
			edittextPhone.setError(getString(R.string.register_phone_hint));
			return;
		}
		// Same two-step pattern as the ID number: first empty, then the format check by
		// CommonUtil.
		if (!CommonUtil.isPhoneNumber(textPhone)) {
			edittextPhone.requestFocus();
			edittextPhone.setError("电话输入有误！");
			return;
		}

		if (TextUtils.isEmpty(textDanwei)) {
			edittextDanwei.requestFocus();
			edittextDanwei.setError(getString(R.string.register_danwei_hint));
			return;
		}
		if (TextUtils.isEmpty(textPassword)) {
			edittextPassword.requestFocus();
			edittextPassword
					.setError(getString(R.string.register_password_hint));
			return;
		}
		// Compares length in UTF-16 chars: "abc12" (5) is rejected and "abc123" (6) is accepted.
		if (textPassword.length() < 6) {
			edittextPassword.requestFocus();
			edittextPassword.setError("密码不能小于六位！");
			return;
		}
		
		// Final so the worker thread can read it; phone is sent under "tel" and unit under "dw",
		// not under the field names.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("loginid", textLoginid);
		map.put("xm", textXm);
		map.put("password", textPassword);
		map.put("sfzh", textSfzh);
		map.put("tel", textPhone);
		map.put("dw",textDanwei);

		// The form stays editable while the request runs; the dialog is hidden first thing in the
		// handler.
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// HttpPostUtil's result goes into msg.obj unchanged, and the handler treats null
				// as a connection failure.
				msg.obj = HttpPostUtil.getJSONObject(getString(R.string.registerUrl), map);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			JSONObject json = (JSONObject) msg.obj;
			if (json != null) {
				try {
					// On success the server's message is shown and then the screen closes,
					// returning to the login screen that opened it.
					if (json.getBoolean("flat")) {
						Toast.makeText(RegisterActivity.this, json.getString("msg"),
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(RegisterActivity.this, json.getString("msg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}

			} else {
				// A null reply means no JSON came back, so the user is asked to check the network
				// and try again.
				Toast.makeText(RegisterActivity.this, "注册失败，请检查网络是否正常，重新注册。", Toast.LENGTH_LONG)
						.show();
			}

		}
	};
}
