/*
 * Sign-in screen for logging in again. It reuses the main login layout with the entry button
 * hidden and a cancel button shown. onCreate wires the buttons and prefills the fields from stored
 * user info. login validates the two fields, disables the form and sends the credentials on a
 * worker thread. handler receives the JSON reply on the main thread and hands it to
 * processBackData. On flat true, processBackData records the login id and name in the application
 * object, returns RESULT_OK with isLogined to the caller, and saves the credentials together with
 * the remember flag that inialUserInfo reads next time.
 */
package cn.callaren.jmt.activitye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.callaren.jmt.JmtApplication;
import cn.callaren.jmt.R;
import cn.callaren.jmt.RegisterActivity;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.RequestService;
import cn.callaren.jmt.services.UserInfoServices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReLoginActivity extends Activity {

	private EditText edittextUsername = null;
	private EditText edittextPassword = null;
	private Button buttonLogin = null;
	private Button buttonRegister = null;
	private Button btnEntry = null;
	private Button btnCancel = null;
	/**
	 * Its checked state is saved as the string "isRember", which decides whether the password is
	 * prefilled later.
	 */
	private CheckBox mRemberPassCheckBox = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);

		edittextUsername = (EditText) findViewById(R.id.editText_username);
		edittextPassword = (EditText) findViewById(R.id.editText_password);
		buttonLogin = (Button) findViewById(R.id.login_button_login);
		buttonRegister = (Button) findViewById(R.id.login_button_register);
		btnEntry = (Button) findViewById(R.id.login_button_entry);
		btnCancel = (Button) findViewById(R.id.login_button_cancel);
		
		btnEntry.setVisibility(View.GONE);
		btnCancel.setVisibility(View.VISIBLE);
		
		mRemberPassCheckBox = (CheckBox) findViewById(R.id.remember_password);

		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(ReLoginActivity.this,
						RegisterActivity.class);
				ReLoginActivity.this.startActivity(mainIntent);
				ReLoginActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				ReLoginActivity.this.finish();
			}
		});

		// Runs after the views are found, because it writes into them.
		inialUserInfo(this);
	}

	public void login() {

		final String textUsername = edittextUsername.getText().toString();
		final String textPasswod = edittextPassword.getText().toString();

		// Only emptiness is checked, so text made only of spaces passes.
		if (TextUtils.isEmpty(textUsername)) {
			edittextUsername.requestFocus();
			edittextUsername.setError(this.getString(R.string.login_username_hint));
		} else if (TextUtils.isEmpty(textPasswod)) {
			edittextPassword.requestFocus();
			edittextPassword.setError(this.getString(R.string.login_password_hint));
		} else {
			// The form stays disabled until the reply arrives so a second request cannot start;
			// handler re-enables it on every path.
			setEnable(false);
			LoadingDialog.show(this,
					this.getString(R.string.logining_please_wait));
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("loginid", textUsername);
					paramMap.put("password", textPasswod);
					JSONObject jsonObj = RequestService.sendReq(
							ReLoginActivity.this.getString(R.string.loginUrl),
							paramMap);
					Message msg = new Message();
					msg.obj = jsonObj;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.hide();
			
			// A null reply is treated as a network failure.
			if (msg.obj == null) {
				setEnable(true);
				Toast.makeText(ReLoginActivity.this, "登录失败，请检查网络是否正常，重新登录。", Toast.LENGTH_LONG).show();
				
			} else {
				// 处理数据校验过程
				JSONObject json = (JSONObject) msg.obj;
				Map<String, String> map = new HashMap<String, String>();
				// Rereads the fields, which stayed disabled during the request, and trims them
				// before they are saved.
				map.put("loginid", edittextUsername.getText().toString().trim());
				map.put("password", edittextPassword.getText().toString().trim());
				map.put("isRember", String.valueOf(mRemberPassCheckBox.isChecked()));
				processBackData(json, map);
				// Re-enabled even after success, when finish has already been called.
				setEnable(true);
			}
		}
	};

	/**
	 * 处理返回的数据结果
	 * 
	 * @param json 登录接口返回结果
	 * @param map 待保存的用户信息
	 */
	private void processBackData(JSONObject json, Map<String, String> map) {
		// 如果登录成功，保存用户信息
		if (json != null) {
			try {
				// getBoolean throws when flat is missing, which the catch below turns into the
				// generic failure message.
				if (json.getBoolean("flat")) {
					JmtApplication app = (JmtApplication) this.getApplication();
					// Reads the "loing_id" key exactly as spelled; a missing key throws and is
					// caught below.
					app.setLoginid(json.getString("loing_id"));
					app.setXm(json.getString("xm"));
					
					Intent result = new Intent();
					// The caller reads isLogined from this result.
					result.putExtra("isLogined", true);
					this.setResult(Activity.RESULT_OK, result);
					
					this.finish();
					this.overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					// finish does not end this method, so the user info is still saved after the
					// screen starts closing.
					map.put("xm", json.getString("xm"));
					UserInfoServices.saveUserInfo(this, map);
				} else {
					// If msg is missing, getString throws and the generic message is shown
					// instead.
					Toast.makeText(this, json.getString("msg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "登录失败，请重新登录。", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void setEnable(boolean isEnable) {
		edittextUsername.setEnabled(isEnable);
		edittextPassword.setEnabled(isEnable);
		buttonLogin.setEnabled(isEnable);
		buttonRegister.setEnabled(isEnable);
		btnEntry.setEnabled(isEnable);
		mRemberPassCheckBox.setEnabled(isEnable);
	}

	/**
	 * 初始化用户信息
	 * 
	 * @param context 上下文
	 */
	private void inialUserInfo(Context context) {
		Map<String, Object> map = UserInfoServices.getUserInfo(context);

		// With no stored info, both fields stay empty.
		if (map != null) {
			String loginId = "";
			String password = "";
			String isRember = "";

			if (map.get("loginid") != null) {
				loginId = map.get("loginid").toString();
			}
			if (map.get("password") != null) {
				password = map.get("password").toString();
			}
			if (map.get("isRember") != null) {
				isRember = map.get("isRember").toString();
			}

			edittextUsername.setText(loginId);
			// The password and checkbox are restored only when the saved flag is the string
			// "true", which is what String.valueOf writes for a checked box.
			if (null != isRember && "true".equals(isRember)) {
				edittextPassword.setText(password);
				mRemberPassCheckBox.setChecked(true);
			}
		}
	}
}
