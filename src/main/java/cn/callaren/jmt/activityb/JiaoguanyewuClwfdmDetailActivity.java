/*
 * Shows the details of one offence code. onCreate reads the title and row id from the Bundle sent
 * by the list screen, sets up the title bar, then calls initialDetailInfo. That method posts the
 * id to a URL taken from resources on a background thread. The reply comes back as a Message to
 * handler, which runs on the main thread, hides the loading dialog and fills the code and name
 * views from the "objParam" JSON.
 */
package cn.callaren.jmt.activityb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoguanyewuClwfdmDetailActivity extends Activity {

	private TextView textview = null;
	private ImageButton button = null;
	
	//代码
	private TextView mDmTextView = null;
	//名称 
	private TextView mMcTextView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoguanyewu_clwfdm_detail);
		//获取从违法代码列表Activity传值
		Bundle bundle = getIntent().getExtras();
		// These keys match the ones the list screen puts in its Bundle: "title" plus the three
		// DATA_COLUM_NAME entries.
		String title = bundle.getString("title");
		String dm = bundle.getString(JiaoguanyewuClwfdmListActivity.DATA_COLUM_NAME[0]);
		String mc = bundle.getString(JiaoguanyewuClwfdmListActivity.DATA_COLUM_NAME[1]);
		String id = bundle.getString(JiaoguanyewuClwfdmListActivity.DATA_COLUM_NAME[2]);
		//标题相关控件
		textview = (TextView)findViewById(R.id.titlebase_textview);
		button = (ImageButton)findViewById(R.id.titlebase_imagebutton);
		
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JiaoguanyewuClwfdmDetailActivity.this.finish();
			}
		});
		//代码 控件
		mDmTextView = (TextView) findViewById(R.id.jgyw_clwf_dm_text_view);
		//名称 控件
		mMcTextView = (TextView) findViewById(R.id.jgyw_clwf_mc_text_view);
		
		initialDetailInfo(id);
	}
	/**
	 * 根据id通过网络获取违法代码详情
	 * @param id
	 */
	private void initialDetailInfo(final String id) {
		// A null or empty id skips the request entirely, so no loading dialog is shown and the
		// views keep their layout text.
		if (id != null && !"".equals(id)) {
			LoadingDialog.show(this, null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("id", id);
			
					// msg.obj carries the reply or null, and handleMessage checks for both.
					Message msg = new Message();
					msg.obj = HttpPostUtil.getJSONObject(getString(R.string.getClwfdmDetailByIdUrl), paramMap);
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is hidden first on every reply, including failed ones, so it does not
			// stay up after the request ends.
			LoadingDialog.hide();
			JSONObject json = (JSONObject) msg.obj;
			
			// The views are filled only when there is a reply, its "flat" flag is true and
			// "objParam" is non-empty.
			if (json != null && json.optBoolean("flat", false)) {
				
				String objParmaString = json.optString("objParam");
				
				if (objParmaString != null && !"".equals(objParmaString)) {
					try {
						JSONObject jsonObj = new JSONObject(objParmaString);
						
						String dm = jsonObj.optString(JiaoguanyewuClwfdmListActivity.DATA_COLUM_NAME[0]);
						String mc = jsonObj.optString(JiaoguanyewuClwfdmListActivity.DATA_COLUM_NAME[1]);
						
						//代码
						mDmTextView.setText((dm == null || "null".equals(dm) ? "无" : dm ));
						//名称
						mMcTextView.setText((mc == null || "null".equals(mc) ? "无" : mc ));
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed objParam string leaves the views unchanged and shows the
						// no-more-data toast instead.
						Toast.makeText(JiaoguanyewuClwfdmDetailActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};

}
