/*
 * Loads the logged-in user's profile into a form and posts edits to the phone and dw fields.
 * onCreate takes the loginid from JmtApplication and calls initialDetailInfo. That method fetches
 * through getMyInfoDetail on a worker thread and passes the JSON, or null, to handler, which fills
 * the views. submit validates the editable fields, and updateInfo posts them on another worker
 * thread. updateHandler then reports the result and closes the screen on success.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.JmtApplication;
import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.UserInfoServices;
import cn.callaren.jmt.util.CommonUtil;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：  我的信息更新
 */
public class MyInfoActivity extends Activity{   
    
	/**
	 * Keys of the profile object. handler reads them with a running index into locals in this
	 * exact order, so reordering the array would swap which value lands in which field.
	 */
	public static final String[] DATA_COLUM_NAME = new String[]{"id","loginid","xm","sfzh","dh","dw"}; 
	
	/**
	 * Login id, xm and sfzh are only displayed, so they are held as TextView; only phone and dw
	 * are edited.
	 */
	private TextView edittextLoginid = null;
	private TextView edittextXm = null;
	private TextView edittextSfzh = null;
	private EditText edittextPhone = null;
	private EditText edittextDanwei = null;
	private Button buttonSubmit = null;
	private Button buttonCancel = null;
    
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(MyInfoActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			}else{
				JSONObject json = (JSONObject) msg.obj;
				boolean flat =   json.optBoolean("flat",false);
				if(flat){
					// objParam carries the profile as a JSON string and is parsed separately; an
					// empty value leaves the form untouched.
					String objParmaString =  json.optString("objParam");
                    if(objParmaString!=null&&!"".equals(objParmaString)){
						try {
							JSONObject jsonObj = new JSONObject(objParmaString);
							int column=0;
		  					String id = jsonObj.optString(DATA_COLUM_NAME[column++]);
		  					String loginid = jsonObj.optString(DATA_COLUM_NAME[column++]);
		  					String xm = jsonObj.optString(DATA_COLUM_NAME[column++]);
		  					String sfzh = jsonObj.optString(DATA_COLUM_NAME[column++]);
		  					String dh = jsonObj.optString(DATA_COLUM_NAME[column++]);
		  					String dw = jsonObj.optString(DATA_COLUM_NAME[column++]);
		  					
		  					Map<String,Object> map = UserInfoServices.getUserInfo(MyInfoActivity.this);
		  					String password = "";
		  					if(map.get("password")!=null){
		  						password = map.get("password").toString();
		  					}
		  					// optString returns "null" for a JSON null, so both that text and a
		  					// null show the placeholder; e.g. "dh":null puts the placeholder in
		  					// the phone box.
		  					edittextLoginid.setText((loginid==null||"null".equals(loginid))?"无":loginid);
		  					edittextXm.setText((xm==null||"null".equals(xm))?"无":xm);
		  					edittextSfzh.setText((sfzh==null||"null".equals(sfzh))?"无":sfzh);
		  					edittextPhone.setText((dh==null||"null".equals(dh))?"无":dh);
		  					edittextDanwei.setText((dw==null||"null".equals(dw))?"无":dw);
							
						} catch (JSONException e) {
							// A parse failure only logs; the dialog is already hidden and no toast
							// is shown.
							e.printStackTrace();
						}
                    }
                }else{
                	 // With flat false the form keeps its layout text and only the no-data toast
                	 // appears.
                	 Toast.makeText(MyInfoActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
                }
            }
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler  updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(MyInfoActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			}else{
				JSONObject json = (JSONObject) msg.obj;
				boolean flat =   json.optBoolean("flat",false);
				if(flat){
					Toast.makeText(MyInfoActivity.this, "更新成功", Toast.LENGTH_LONG).show();
					// On success the screen closes; on failure it stays open with the user's input
					// so they can submit again.
					finish();
				}else{
					Toast.makeText(MyInfoActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        edittextLoginid = (TextView) findViewById(R.id.editText_register_loginid);
        edittextXm = (TextView) findViewById(R.id.editText_register_xm);
        edittextSfzh = (TextView) findViewById(R.id.editText_register_sfzh);
        edittextPhone = (EditText) findViewById(R.id.editText_register_phone);     
        edittextDanwei = (EditText) findViewById(R.id.editText_register_danwei);
		
        buttonSubmit = (Button) findViewById(R.id.register_button_submit);
        buttonCancel = (Button) findViewById(R.id.register_button_cancel);
        
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		}); 
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}); 
        
		// The id comes from the application object rather than from stored user info;
		// initialDetailInfo rejects a null or blank one with a toast before any request.
		JmtApplication app = (JmtApplication) getApplication();
		String loginid = app.getLoginid();
		initialDetailInfo(loginid);
    }
	
	private void initialDetailInfo(final String loginid){
		if(loginid==null||loginid.trim().isEmpty()){
			Toast.makeText(MyInfoActivity.this, "用户登录id信息获取失败", Toast.LENGTH_LONG).show();
			return;
		}
		LoadingDialog.show(this,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject  json = getMyInfoDetail(loginid);
				Message msg = new Message();
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Returns null for an empty id without making a request, which handler reports as no data.
	 */
	private JSONObject getMyInfoDetail(final String loginid){
		JSONObject jsonObject = null;
		if(loginid!=null&&!"".equals(loginid)){
			Map<String,String> paramMap = new HashMap<String,String>();
			paramMap.put("loginid", loginid);
			jsonObject = HttpPostUtil.getJSONObject(getString(R.string.getUserInfoDetailByIdUrl), paramMap);
		}
		return jsonObject;
	}
    
	/**
	 * Checks run in the order phone empty, phone format, dw empty. The first one that fails
	 * focuses its field and sets a red error, and nothing is sent until all of them pass.
	 */
	public void submit() {   
		String textLoginid = edittextLoginid.getText().toString();
        String textPhone = edittextPhone.getText().toString();
        String textDanwei = edittextDanwei.getText().toString();
        if(TextUtils.isEmpty(textPhone)){
        	edittextPhone.requestFocus();
        	edittextPhone.setError(Html.fromHtml("<font color=#ff0000>"+ getString(R.string.register_phone_hint)+"</font>"));
		}else if (!CommonUtil.isPhoneNumber(textPhone)) {
			edittextPhone.requestFocus();
			edittextPhone.setError(Html.fromHtml("<font color=#ff0000>电话输入有误！</font>"));
		}else if(TextUtils.isEmpty(textDanwei)){
			edittextDanwei.requestFocus();
        	edittextDanwei.setError(Html.fromHtml("<font color=#ff0000>"+ getString(R.string.register_danwei_hint)+"</font>"));
		}else{
			Map<String,String> map = new HashMap<String,String>();
			// The loginid is read back from the displayed field, so it is whatever the load step
			// put there. The phone goes under tel even though the load read it from dh.
			map.put("loginid", textLoginid);
			map.put("tel", textPhone);
			map.put("dw", textDanwei);
			updateInfo(map);
		}
	}
	
	private void updateInfo(final Map<String,String> map){
		// From submit the map always holds three entries, so this guard does not fire on that
		// path.
		if(map==null||map.size()<=0){
			Toast.makeText(MyInfoActivity.this, "更新参数为空", Toast.LENGTH_LONG).show();
			return;
		}
		LoadingDialog.show(MyInfoActivity.this,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject  json = HttpPostUtil.getJSONObject(getString(R.string.updateUserInfoUrl), map);
				Message msg = new Message();
				msg.obj = json;
				updateHandler.sendMessage(msg);
			}
		}).start();
	}
}
