/*
 * Lets the signed-in user change their password. submit checks the fields in a fixed order against
 * the locally stored user info and stops at the first failure, showing a red error on that field.
 * On success it passes loginid and the trimmed new password to updateInfo, which posts them to the
 * update URL on a worker thread. updateHandler, running on the main thread, stores the new
 * password locally and closes the screen when the reply has flat true. newPassword is a field so
 * that updateHandler can read the value submit captured.
 */
package cn.callaren.jmt.activitye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.UserInfoServices;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordManageActivity extends Activity {

	private TextView textView = null;
	private ImageButton imageButton = null;
	private EditText mOldPasswordEditText = null;
	private EditText mNewPasswordEditText = null;
	private EditText mConfirmPasswordEditText = null;
	private Button mSubmitButton = null;
	
	/**
	 * Written by submit and read by updateHandler once the reply arrives; a later submit
	 * overwrites it.
	 */
	String  newPassword = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_password);

		textView = (TextView) findViewById(R.id.titlebase_textview);
		imageButton = (ImageButton) findViewById(R.id.titlebase_imagebutton);

		textView.setText(R.string.title_pwd_manage);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PasswordManageActivity.this.finish();
			}
		});

		mOldPasswordEditText = (EditText) findViewById(R.id.editText_old_pwd);
		mNewPasswordEditText = (EditText) findViewById(R.id.editText_new_pwd);
		mConfirmPasswordEditText = (EditText) findViewById(R.id.editText_confirm_pwd);
		mSubmitButton = (Button) findViewById(R.id.button_submit);

		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {

		String oldPassword = mOldPasswordEditText.getText().toString();
		newPassword = mNewPasswordEditText.getText().toString();
		String confirmPassword = mConfirmPasswordEditText.getText().toString();
		String filePwd = "" ;
		String loginId = "" ;
		// The old password is checked locally against the stored value, not by the server.
		Map<String, Object> infoMap = UserInfoServices.getUserInfo(this);
		if(infoMap.get("password") != null){
			// A missing stored password stays "", which can never match, because an empty old
			// password is rejected first.
			filePwd = infoMap.get("password").toString();
		}
		if(infoMap.get("loginid") != null){
			loginId = infoMap.get("loginid").toString();
		}
		// Checks run in this order: old empty, old mismatch, new empty, new shorter than six,
		// confirm empty, confirm different. Only the first failing check is reported and focused.
		if (TextUtils.isEmpty(oldPassword)) {
			mOldPasswordEditText.requestFocus();
			mOldPasswordEditText.setError(Html.fromHtml("<font color=" + "#ff0000" + ">"
					+ getString(R.string.hint_pwd_manage_old_pwd) + "</font>"));
		} else if(!filePwd.equals(oldPassword))  {
			mOldPasswordEditText.requestFocus();
			mOldPasswordEditText.setError(Html.fromHtml("<font color=" + "#ff0000" + ">" +
					"旧密码输入错误！" + 
					"</font>"));
		} else if (TextUtils.isEmpty(newPassword)) {
			mNewPasswordEditText.requestFocus();
			mNewPasswordEditText.setError(Html.fromHtml("<font color=" + "#ff0000" + ">"
					+ getString(R.string.register_password_hint) + "</font>"));
		} else if (newPassword.length()<6) {
			mNewPasswordEditText.requestFocus();
			mNewPasswordEditText.setError(Html.fromHtml("<font color=" + "#ff0000" + ">"
					+"密码不能小于六位！" + "</font>"));
		} else if (TextUtils.isEmpty(confirmPassword)) {
			mConfirmPasswordEditText.requestFocus();
			mConfirmPasswordEditText.setError(Html.fromHtml("<font color=" + "#ff0000" + ">"
					+ getString(R.string.hint_pwd_manage_confirm_pwd) + "</font>"));
		} else if (!newPassword.equals(confirmPassword)) {
			mConfirmPasswordEditText.requestFocus();
			mConfirmPasswordEditText.setError(Html.fromHtml("<font color=" + "#ff0000" + ">"
					+ getString(R.string.hint_pwd_manage_pwd_not_same) + "</font>"));
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginid", loginId);
			// The value is trimmed here, and updateHandler trims it again when storing, so the
			// sent and stored passwords are the same.
			map.put("password", newPassword.trim());
			updateInfo(map);
		}
	}
	
	/**
	 * 调用更新接口更新用户信息
	 * 
	 * @param map 更新参数
	 */
	private void updateInfo(final Map<String, String> map) {
		// Guards direct calls; submit always passes two entries.
		if (map == null || map.size() <= 0) {
			Toast.makeText(PasswordManageActivity.this, "更新参数为空", Toast.LENGTH_LONG).show();
			return;
		}

		// Hidden in updateHandler whatever the reply.
		LoadingDialog.show(PasswordManageActivity.this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null reply reaches updateHandler as msg.obj null and is shown as a failure.
				JSONObject json = HttpPostUtil.getJSONObject(PasswordManageActivity.this.getString(R.string.updateUserInfoUrl), map);
				Message msg = new Message();
				msg.obj = json;
				updateHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Initialised when the activity is constructed on the main thread, so replies are handled
	 * there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if (msg.obj == null) {
				Toast.makeText(PasswordManageActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				JSONObject json = (JSONObject) msg.obj;
				if (json.optBoolean("flat", false)) {
					// Rereads the stored info and replaces only the password, so the other saved
					// fields are kept.
					Map<String,Object> map = UserInfoServices.getUserInfo(PasswordManageActivity.this);
					map.put("password", newPassword.trim());
					UserInfoServices.saveUserInfo(PasswordManageActivity.this, map);
					Toast.makeText(PasswordManageActivity.this, "更新成功",
							Toast.LENGTH_LONG).show();
					// The screen closes only on success; on failure the typed values stay so the
					// user can retry.
					PasswordManageActivity.this.finish();
				} else {
					Toast.makeText(PasswordManageActivity.this,
							R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				}
			}
		}

	};

}
