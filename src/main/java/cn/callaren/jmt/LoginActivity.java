/*
 * Collects a login id and password, posts them to the login URL on a worker thread, and hands the
 * JSON reply back to the main thread through a Handler. On start it fills in the saved id, and
 * fills in the password only when the stored isRember value is "true". A reply whose "flat" is
 * true stores the id and name in JmtApplication, stops PushService3, opens MainActivity and saves
 * the entered credentials together with the remember choice. Any other reply shows its "msg". The
 * controls stay disabled while a request is in flight and are re-enabled when the reply arrives.
 */
package cn.callaren.jmt;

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

import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.PushService3;
import cn.callaren.jmt.services.RequestService;
import cn.callaren.jmt.services.UserInfoServices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	// 登录注册相关控件
	private EditText edittextUsername = null;
	private EditText edittextPassword = null;
	private Button buttonLogin = null;
	private Button buttonRegister = null;
	private Button btnEntry = null;
	private CheckBox mRemberPassCheckBox = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// 初始化登录按钮、注册按钮、输入框等等
		edittextUsername = (EditText) findViewById(R.id.editText_username);
		edittextPassword = (EditText) findViewById(R.id.editText_password);
		buttonLogin = (Button) findViewById(R.id.login_button_login);
		buttonRegister = (Button) findViewById(R.id.login_button_register);
		btnEntry = (Button) findViewById(R.id.login_button_entry);
		mRemberPassCheckBox = (CheckBox) findViewById(R.id.remember_password);
		// 登录/注册--登录事件监听器
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// 登录/注册--注册事件监听器
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				LoginActivity.this.startActivity(registerIntent);
				LoginActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		// Opens MainActivity without logging in and leaves JmtApplication untouched, so any login
		// id already held stays in effect.
		btnEntry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(LoginActivity.this,
						MainActivity.class);
				LoginActivity.this.startActivity(mainIntent);
				LoginActivity.this.finish();
				LoginActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		// Runs after the views are bound, because it writes into them.
		inialUserInfo(this);

	}

	/**
	 * 获取用户数据
	 * 
	 * @param context
	 */
	private void inialUserInfo(Context context) {
		Map<String, Object> map = UserInfoServices.getUserInfo(context);
		if (map != null) {
			// Missing keys become "", so an absent value leaves a field empty instead of showing
			// "null".
			String loginId = map.get("loginid") != null ? map.get("loginid")
					.toString() : "";
			String pwd = map.get("password") != null ? map.get("password")
					.toString() : "";
			String isRember = map.get("isRember") != null ? map.get("isRember")
					.toString() : "";
			edittextUsername.setText(loginId);
			// Must match String.valueOf(boolean) as written by the handler: a save made with the
			// box unchecked stores "false", so only the username is refilled.
			if (isRember != null && "true".equals(isRember)) {
				edittextPassword.setText(pwd);
				mRemberPassCheckBox.setChecked(true);
			}
		}
	}

	// 验证用户登录
	public void login() {
		final String textUsername = edittextUsername.getText().toString();
		final String textPasswod = edittextPassword.getText().toString();
		// TextUtils.isEmpty checks only for null or zero length, so whitespace-only input passes;
		// the username is checked first and only one error is shown at a time.
		if (TextUtils.isEmpty(textUsername)) {
			edittextUsername.requestFocus();
			edittextUsername.setError(getString(R.string.login_username_hint));
			return;
		} else if (TextUtils.isEmpty(textPasswod)) {
			edittextPassword.requestFocus();
			edittextPassword.setError(getString(R.string.login_password_hint));
			return;
		} else {
			// Disabled before the thread starts, so a second tap cannot start a second request;
			// the handler re-enables the controls.
			setEnable(false);
			LoadingDialog.show(LoginActivity.this,
					getString(R.string.logining_please_wait));
			// The network call runs off the main thread; the entered text is captured in final
			// locals so the thread does not read the views.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("loginid", textUsername);
					paramMap.put("password", textPasswod);
					JSONObject jsonObj = RequestService.sendReq(LoginActivity.this.getString(R.string.loginUrl),
							paramMap);

					// The reply, which may be null, travels in msg.obj; handleMessage runs on the
					// thread that created the handler.
					Message msg = new Message();
					msg.obj = jsonObj;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/***
	 * 设置控件是否可用
	 */
	private void setEnable(boolean isEnable) {
		edittextUsername.setEnabled(isEnable);
		edittextPassword.setEnabled(isEnable);
		buttonLogin.setEnabled(isEnable);
		buttonRegister.setEnabled(isEnable);
		btnEntry.setEnabled(isEnable);
		mRemberPassCheckBox.setEnabled(isEnable);
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so it
	 * is bound to the main looper and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.hide();
			if (msg.obj == null) { // 服务器连接错误
				setEnable(true);
				Toast.makeText(LoginActivity.this, "登录失败，请检查网络是否正常，重新登录。",
						Toast.LENGTH_LONG).show();
			} else {
				JSONObject json = (JSONObject) msg.obj;
				Map<String, String> map = new HashMap<String, String>();
				// The saved values are read from the fields when the reply arrives, not taken from
				// the request; only the login id is trimmed.
				map.put("loginid", edittextUsername.getText().toString().trim());
				map.put("password", edittextPassword.getText().toString());
				map.put("isRember",
						String.valueOf(mRemberPassCheckBox.isChecked()));
				processBackData(json, map);
				setEnable(true);
			}
		}
	};

	/**
	 * 返回主线程中处理后台返回的数据
	 * 
	 * @param json
	 */
	private void processBackData(JSONObject json, Map<String, String> map) {
		// A null reply is already handled in the handler, so here it simply does nothing.
		if (json != null) {
			try {
				// getBoolean throws if "flat" is missing or not a boolean; that lands in the catch
				// below and shows the generic failure toast.
				if (json.getBoolean("flat")) {
					JmtApplication app = (JmtApplication) getApplication();
					// The stored login id is taken from the server reply under "loing_id", not
					// from the text field.
					app.setLoginid(json.getString("loing_id"));
					app.setXm(json.getString("xm"));

					// push still running for a user before starts again with this user's topics
					stopService(new Intent(LoginActivity.this, PushService3.class));
					Intent mainIntent = new Intent(LoginActivity.this,
							MainActivity.class);
					LoginActivity.this.startActivity(mainIntent);
					LoginActivity.this.finish();
					LoginActivity.this.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);

					// finish() does not stop this method, so the name is still added and the
					// credentials are saved after the main screen has been started.
					map.put("xm", json.getString("xm"));
					// 保存用户数据
					UserInfoServices.saveUserInfo(this, map);

				} else {
					Toast.makeText(LoginActivity.this, json.getString("msg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "登录失败，请重新登录。",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
