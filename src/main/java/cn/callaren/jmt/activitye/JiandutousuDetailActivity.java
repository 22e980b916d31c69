/*
 * Shows the detail of one supervision complaint. onCreate reads a title and an id from the intent
 * extras, binds the title bar and ten text views, and then calls initialDetailInfo. That method
 * shows a loading dialog and fetches the record on a worker thread through HttpPostUtil. The
 * worker passes the resulting JSONObject, or null, to the handler, which hides the dialog and
 * either fills the views or shows a no-data toast. The views must be bound before the request
 * starts, because the handler writes to them.
 */
package cn.callaren.jmt.activitye;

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

/**
 * 监督投诉详情
 */
public class JiandutousuDetailActivity extends Activity {

	/**
	 * 传递详情的字段
	 */
	public static final String[] TRANS_COLUM_NAME = {"id", "content"};
	
	/**
	 * 详情数据对应的字段
	 */
	public static final String[] DATA_COLUM_NAME = {"id", "tsbm", "tslx", "content", "xm", 
												"sfzh", "dh", "tssj", "slr", "slsj", "slnr", "procstatus"};
	
	private TextView textview = null;
	private ImageButton button = null;
	
	private TextView mTsbmTextView = null;
	
	private TextView mTslxTextView = null;
	
	private TextView mContentTextView = null;
	
	private TextView mXmTextView = null;
	
	private TextView mSfzhTextView = null;
	
	private TextView mDhTextView = null;
	
	private TextView mTssjTextView = null;
	
	private TextView mSlrTextView = null;
	
	private TextView mSlsjTextView = null;
	
	private TextView mSlnrTextView = null;
	
	/**
	 * 更新数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Runs on the thread that created the activity. A null obj means no request was sent
		// (empty id) or the request returned nothing.
		@Override
		public void handleMessage(Message msg) {
			// Hidden first, so the dialog closes on every path, including the toasts and a parse
			// failure.
			LoadingDialog.hide();
			if (msg.obj == null) {
				Toast.makeText(JiandutousuDetailActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				JSONObject obj = (JSONObject)msg.obj;
				// A missing or non-boolean "flat" counts as false and ends in the no-data toast.
				if (obj.optBoolean("flat", false)) {
					// objParam is read both as text and as an object. The text form works either
					// way, since optString turns an object into its JSON text.
					String objParmaString = obj.optString("objParam");
					JSONObject jsonObj = obj.optJSONObject("objParam");
					// An empty objParam leaves the views unchanged and shows no toast, but the
					// dialog is already hidden.
					if (objParmaString != null && !"".equals(objParmaString)) {
						try {
							JSONObject objParam = new JSONObject(objParmaString);
							// objParam may arrive as a JSON-encoded string instead of an object
							if (jsonObj == null) {
								jsonObj = objParam;
							}
							
							// index walks DATA_COLUM_NAME in order, so each read depends on the
							// array's order: 0 is id, 1 is tsbm, and so on up to 10, which is
							// slnr.
							int index = 0;
							
							String nId = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nTsbm = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nTslx = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nContent = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nXm = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nSfzh = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nDh = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nTssj = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nSlr = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nSlsj = jsonObj.optString(DATA_COLUM_NAME[index]);
							index += 1;
							String nSlnr = jsonObj.optString(DATA_COLUM_NAME[index]);
							
							// optString returns the text "null" for a JSON null, and that becomes
							// "无". A missing key gives "", which is shown as an empty field.
							mTsbmTextView.setText((nTsbm == null || "null".equals(nTsbm)) ? "无" : nTsbm);
							mTslxTextView.setText((nTslx == null || "null".equals(nTslx)) ? "无" : nTslx);
							mContentTextView.setText((nContent == null || "null".equals(nContent)) ? "无" : nContent);
							mXmTextView.setText((nXm == null || "null".equals(nXm)) ? "无" : nXm);
							mSfzhTextView.setText((nSfzh == null || "null".equals(nSfzh)) ? "无" : nSfzh);
							mDhTextView.setText((nDh == null || "null".equals(nDh)) ? "无" : nDh);
							mTssjTextView.setText((nTssj == null || "null".equals(nTssj)) ? "无" : nTssj);
							mSlrTextView.setText((nSlr == null || "null".equals(nSlr)) ? "无" : nSlr);
							mSlsjTextView.setText((nSlsj == null || "null".equals(nSlsj)) ? "无" : nSlsj);
							mSlnrTextView.setText((nSlnr == null || "null".equals(nSlnr)) ? "无" : nSlnr);
						} catch (JSONException e) {
							// A malformed objParam is only logged, and the views keep their layout
							// text.
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(JiandutousuDetailActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiandutousu_detail);
		
		// Expects the extras "title" and, under TRANS_COLUM_NAME[0], the complaint id.
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");
		final String id = bundle.getString(TRANS_COLUM_NAME[0]);
		
		textview = (TextView)findViewById(R.id.titlebase_textview);
		button = (ImageButton)findViewById(R.id.titlebase_imagebutton);
		
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JiandutousuDetailActivity.this.finish();
			}
		});
		
		mTsbmTextView = (TextView)findViewById(R.id.jdts_tsbm_text_view);
		
		mTslxTextView = (TextView)findViewById(R.id.jdts_tslx_text_view);
		
		mContentTextView = (TextView)findViewById(R.id.jdts_content_text_view);
		
		mXmTextView = (TextView)findViewById(R.id.jdts_xm_text_view);
		
		mSfzhTextView = (TextView)findViewById(R.id.jdts_sfzh_text_view);
		
		mDhTextView = (TextView)findViewById(R.id.jdts_dh_text_view);
		
		mTssjTextView = (TextView)findViewById(R.id.jdts_tssj_text_view);
		
		mSlrTextView = (TextView)findViewById(R.id.jdts_slr_text_view);
		
		mSlsjTextView = (TextView)findViewById(R.id.jdts_slsj_text_view);
		
		mSlnrTextView = (TextView)findViewById(R.id.jdts_slnr_text_view);
		
		// Started last, once every text view the handler writes to has been found.
		initialDetailInfo(id);
	}

	/**
	 * 查询信息
	 */
	private void initialDetailInfo(final String id) {
		LoadingDialog.show(JiandutousuDetailActivity.this, null);
		// Network work stays off the main thread. The result reaches the views only through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = getJdtsInfoDetail(id);
				Message msg = new Message();
				// May be null, and the handler shows the no-data toast for that.
				msg.obj = jsonObject;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 根据id获取监督投诉详情信息
	 * @param id 投诉id
	 */
	private JSONObject getJdtsInfoDetail(String id) {
		JSONObject json = null;
		if (id != null && !"".equals(id)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			String url = this.getString(R.string.getJdtsDetailByIdUrl);
			json = HttpPostUtil.getJSONObject(url, map);
		}
		return json;
		
	}
}
