/*
 * Lists the server's message topics for the logged-in user, each with a switch, and posts every
 * switch flip back to the server. initialDetailInfo shows the loading dialog and runs getTopicList
 * on a worker thread. The list it returns, or null, goes to handler, which hides the dialog and
 * appends one row per topic to mLinearLayout. Each switch keeps its topic map as its tag, so its
 * listener can pass the topicid to updateCheckInfo; that method posts on another worker thread and
 * reports through updateHandler. Both handlers are built while the activity is constructed on the
 * main thread, so their handleMessage runs there and may touch views.
 */
package cn.callaren.jmt.activitye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.PushService3;
import cn.callaren.jmt.services.RequestService;
import cn.callaren.jmt.services.UserInfoServices;
import cn.callaren.jmt.util.HttpPostUtil;

import com.switchview.CheckSwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：  消息订阅设置
 */
public class MqMessageSubscribeActivity extends Activity {
	
	/**
	 * JSON keys of each topic object, reused as the keys of the row maps: index 0 is read as the
	 * topic id when a switch flips, 1 becomes the row label and 2 the subscription flag.
	 */
	public static final String[] DATA_COLUM_NAME = new String[]{"topicid","topicmc","issubscribe"};
	
	private TextView textView = null;
	private ImageButton imageButton = null;
	
	/**
	 * Rows are only appended here, never removed; initialDetailInfo runs once, from onCreate, so
	 * each topic appears once.
	 */
	private LinearLayout mLinearLayout = null;
	
	  
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			// getTopicList returns null when the response is null, flat is false, listParam is
			// empty, or listParam fails to parse as an array. An empty array instead gives an
			// empty list, which adds no rows and shows no toast.
			if(msg.obj == null){
				Toast.makeText(MqMessageSubscribeActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				return ;
			}
			List<HashMap<String,Object>> list = (List<HashMap<String, Object>>) msg.obj;
			for(int i=0; i<list.size(); i++){
				Map<String,Object> map = list.get(i);
				// A missing name leaves the label blank rather than failing.
				String topicmc = "";
				if(map.get(DATA_COLUM_NAME[1])!=null){
					topicmc = map.get(DATA_COLUM_NAME[1]).toString();
				}
				String issubscribe = "";
				if(map.get(DATA_COLUM_NAME[2])!=null){
					issubscribe = map.get(DATA_COLUM_NAME[2]).toString();
				}
				RelativeLayout mItemRealtiveLayout = new RelativeLayout(MqMessageSubscribeActivity.this);
				TextView mItemTextView = new TextView(MqMessageSubscribeActivity.this);
				mItemTextView.setTextSize(20);
				mItemTextView.setText(topicmc);
				CheckSwitchButton  checkSwitchbuton =  new CheckSwitchButton(MqMessageSubscribeActivity.this);
				// Only "true", in any letter case, shows as subscribed. An empty or missing flag
				// shows as off. Set before the listener, so that only the user's flips are saved.
				if("true".equalsIgnoreCase(issubscribe)){
					checkSwitchbuton.setChecked(true);
				}else{
					checkSwitchbuton.setChecked(false);
				}
				// The row map rides on the switch, so one listener shape serves every row and
				// reads the id only at flip time.
				checkSwitchbuton.setTag(map);
				checkSwitchbuton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Map<String,Object> map = (Map<String, Object>) buttonView.getTag();
						// An empty topicid here is rejected by updateCheckInfo with a toast,
						// before any request is made.
						String topicid = "";
						if(map.get(DATA_COLUM_NAME[0])!=null){
							topicid =map.get(DATA_COLUM_NAME[0]).toString();
						}
						updateCheckInfo(isChecked, topicid);
					}
				});
				RelativeLayout.LayoutParams rlp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT );   
				rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);   
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  
				mItemRealtiveLayout.addView(mItemTextView,rlp1);
				RelativeLayout.LayoutParams rlp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT );
				rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);   
				rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
				mItemRealtiveLayout.addView(checkSwitchbuton,rlp2);
				mLinearLayout.addView(mItemRealtiveLayout);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler  updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(MqMessageSubscribeActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			}else{
				JSONObject json = (JSONObject) msg.obj;
				// flat is the success flag; a missing flag counts as failure.
				boolean flat =   json.optBoolean("flat",false);
				if(flat){
					Toast.makeText(MqMessageSubscribeActivity.this, "更新成功", Toast.LENGTH_LONG).show();
					// push takes the new topics when main starts it again
					stopService(new Intent(MqMessageSubscribeActivity.this, PushService3.class));
				}else{
					Toast.makeText(MqMessageSubscribeActivity.this, "更新失败", Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_subscribe);
		
		textView = (TextView) findViewById(R.id.titlebase_textview);
		imageButton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		
		textView.setText(R.string.title_xiaoxidingyue);
		
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mLinearLayout = (LinearLayout) findViewById(R.id.linelayout_switch_button);
		
		initialDetailInfo();
		
	}
	
	private void initialDetailInfo(){
		LoadingDialog.show(this,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String,Object>> list = getTopicList();
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}).start();
	}
	

	/**
	 * Validates, shows the dialog, then posts loginid, topicid and the new state from a worker
	 * thread so the request stays off the main thread.
	 */
	private void updateCheckInfo(final boolean checked,final String topicid){
		// checked+"" is always "true" or "false", so only an empty topicid takes this branch.
		if(TextUtils.isEmpty(checked+"")||TextUtils.isEmpty(topicid)){
			Toast.makeText(MqMessageSubscribeActivity.this, "更新参数为空", Toast.LENGTH_LONG).show();
			return;
		}
		LoadingDialog.show(MqMessageSubscribeActivity.this,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = UserInfoServices.getUserInfo(MqMessageSubscribeActivity.this);
				Map<String,String> paramMap = new HashMap<String,String>(3);
				// Requires the stored user info to hold a loginid; checked is sent as the text
				// "true" or "false".
				paramMap.put("loginid", map.get("loginid").toString());
				paramMap.put("topicid", topicid);
				paramMap.put("checked", String.valueOf(checked));
				JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.updateMqMessageSubscribeUrl), paramMap);
				Message msg = new Message();
				msg.obj = json;
				updateHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread started by initialDetailInfo and turns the response into row maps;
	 * it returns null unless flat is true and listParam holds an array that parses.
	 */
	private List<Map<String,Object>> getTopicList(){
		List<Map<String, Object>> list = null;
		Map<String, Object> map = UserInfoServices.getUserInfo(this);
		Map<String,String> paramMap = new HashMap<String,String>(1);
		paramMap.put("loginid", map.get("loginid").toString());
		JSONObject json = RequestService.sendReq(getString(R.string.dyxxGetTopicListUrl), paramMap);
		if(json!=null){
			boolean flat =  json.optBoolean("flat",false);
			if(flat){
				// listParam carries the array as a JSON string, so it is parsed in a second step.
				String listParmaString =  json.optString("listParam");
				if(listParmaString!=null&&!"".equals(listParmaString)){
					JSONArray jsonAry;
					try {
						jsonAry = new JSONArray(listParmaString);
						list = new ArrayList<Map<String,Object>>(jsonAry.length());  
						for(int i = 0 ;i<jsonAry.length();i++){
							JSONObject jsonObj = jsonAry.getJSONObject(i);
							int column=0;
							// optString yields "" for a missing key, so every row map holds all
							// three keys with non-null strings; for example {"topicid":"7"}
							// becomes topicid "7", topicmc "" and issubscribe "".
							String topicid = jsonObj.optString(DATA_COLUM_NAME[column++]);
							String topicmc = jsonObj.optString(DATA_COLUM_NAME[column++]);
							String issubscribe = jsonObj.optString(DATA_COLUM_NAME[column++]);
							int itemColumn=0;
							HashMap<String,Object> item = new HashMap<String,Object>(3);
							item.put(DATA_COLUM_NAME[itemColumn++], topicid);
							item.put(DATA_COLUM_NAME[itemColumn++], topicmc);
							item.put(DATA_COLUM_NAME[itemColumn++], issubscribe);
							list.add(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
}
