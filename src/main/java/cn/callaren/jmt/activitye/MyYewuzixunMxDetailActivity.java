/*
 * Shows one record fetched by the id passed in the starting intent. onCreate sets the title bar
 * from the title extra, binds the eight detail views and calls initialDetailInfo. Its worker
 * thread posts the JSON response, or null, to handler, which parses objParam and fills the views
 * on the main thread.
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
 * 描述：  业务咨询详情
 */
public class MyYewuzixunMxDetailActivity extends Activity {
	
	/**
	 * Keys of the detail object. handler reads them with a running index in this order, so the
	 * array order must match the order of its local variables.
	 */
	public static final String[] INFO_COLUMN = new String[]{"ID","TITLE","CONTENT","NAME","SFZH","DH","ZXDATE","HFCONTENT","HFDATE"};
	
	private TextView textview = null;
	private ImageButton button = null;
	
	private TextView mItemXmTextView = null;
	private TextView mItemDhTextView = null;
	private TextView mItemSfzhTextView = null;
	private TextView mItemTitleTextView = null;
	private TextView mContentTextView = null;
	private TextView mZxDateTextView = null;
	private TextView mHfContentTextView = null;
	private TextView mHfDateTextView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myyewuzixun_mx_detail);
		
		// Expects extras with title and id; the title extra is shown in the title bar, separate
		// from the record's own TITLE.
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");
		String id = bundle.getString("id");
		textview = (TextView) findViewById(R.id.titlebase_textview);
		button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mItemXmTextView  = (TextView) findViewById(R.id.ywzx_item_xm_text_view);
		mItemDhTextView = (TextView) findViewById(R.id.ywzx_dh_textview);
		mItemSfzhTextView = (TextView) findViewById(R.id.ywzx_sfzh_textview);
		mItemTitleTextView = (TextView) findViewById(R.id.ywzx_title_textview);
		mContentTextView = (TextView) findViewById(R.id.ywzx_content_textview);
		mZxDateTextView = (TextView) findViewById(R.id.ywzx_zxdate_textview);
		mHfContentTextView = (TextView) findViewById(R.id.ywzx_item_hfconten_text_view);
		mHfDateTextView = (TextView) findViewById(R.id.ywzx_hfdate_textview);
		initialDetailInfo(id);
	}
	
	/**
	 * Sends the request from a worker thread; handler fills the views on the main thread.
	 */
	private void initialDetailInfo(final String id){
		// With no id nothing loads: no dialog appears and the views keep their layout text.
		if(id==null||"".equals(id)){
			return;
		}
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("id", id);
				Message msg = new Message();
				msg.obj = HttpPostUtil.getJSONObject(getString(R.string.myYwzxGetDetailByIdUrl), paramMap);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(MyYewuzixunMxDetailActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			boolean flat =   json.optBoolean("flat",false);
			// When flat is false, or objParam is empty or fails to parse, the dialog closes and
			// the views stay as laid out, with no toast.
			if(flat){
				String objParmaString =  json.optString("objParam");
				if(objParmaString!=null&&!"".equals(objParmaString)){
					try {
						JSONObject jsonObj = new JSONObject(objParmaString);
						int column=0;
						String id = jsonObj.optString(INFO_COLUMN[column++]);
						String title = jsonObj.optString(INFO_COLUMN[column++]);
						String content = jsonObj.optString(INFO_COLUMN[column++]);
						String name = jsonObj.optString(INFO_COLUMN[column++]);
						String sfzh = jsonObj.optString(INFO_COLUMN[column++]);
						String dh = jsonObj.optString(INFO_COLUMN[column++]);
						String zxDate = jsonObj.optString(INFO_COLUMN[column++]);
						String hfContent = jsonObj.optString(INFO_COLUMN[column++]);
						String hfDate = jsonObj.optString(INFO_COLUMN[column++]);
						// The title is set as it stands. The other fields turn a null or the text
						// "null" into the placeholder; e.g. "HFDATE":null shows the placeholder in
						// mHfDateTextView.
						mItemTitleTextView.setText(title);
						mContentTextView.setText((content==null||"null".equals(content))?"无":content);
						mItemXmTextView.setText((name==null||"null".equals(name))?"无":name);
						mItemDhTextView.setText((dh==null||"null".equals(dh))?"无":dh);
						mItemSfzhTextView.setText((sfzh==null||"null".equals(sfzh))?"无":sfzh);
						mZxDateTextView.setText((zxDate==null||"null".equals(zxDate))?"无":zxDate);
						mHfContentTextView.setText((hfContent==null||"null".equals(hfContent))?"无":hfContent);
						mHfDateTextView.setText((hfDate==null||"null".equals(hfDate))?"无":hfDate);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
