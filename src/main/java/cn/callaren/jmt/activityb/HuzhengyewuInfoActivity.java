/*
 * Shows the processing detail for one identity number, following the same flow as
 * ChurujingInfoActivity but with six fields. onCreate reads the title and sfzh from extras, binds
 * six detail views and calls initialDetailInfo. initialDetailInfo shows LoadingDialog and runs
 * getInfoDetail on a background thread, which posts its JSONObject or null to handler. handler
 * runs on the main thread, hides the dialog, and then either fills the views from objParam or
 * shows the no-data toast.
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

import org.json.JSONObject;

/**
 * 详情
 */
public class HuzhengyewuInfoActivity extends Activity{
	/**
	 * Extra key read from the intent. HuzhengyewuSearchActivity writes the validated number under
	 * index 0.
	 */
	public static final String[] TRANSFER_DATA_COLUM_NAME = new String[]{"sfzh"};
	/**
	 * Upper-case keys of objParam. Indexes 0 to 5 feed mXmTextView, mSfzhTextView, mSldwTextView,
	 * mSlrqTextView, mSlrxmTextView and mBlztTextView in that order.
	 */
	public static final String[] DATA_COLUM_NAME = new String[]{"XM", "GMSFHM", "SLDW", "SLRQ", "SLRXM", "BLZT"};
	
	private TextView textview = null;
	private ImageButton button = null;
	
	private TextView mXmTextView = null;
	private TextView mSfzhTextView = null;
	private TextView mSldwTextView = null;
	private TextView mSlrqTextView = null;
	private TextView mSlrxmTextView = null;
	private TextView mBlztTextView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huzhengyewu_detail);
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");

		String sfzh = bundle.getString(TRANSFER_DATA_COLUM_NAME[0]);
		textview = (TextView) findViewById(R.id.titlebase_textview);
		button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuzhengyewuInfoActivity.this.finish();
			}
		});
		mXmTextView = (TextView) findViewById(R.id.cjr_hzyw_derail_name_view);//姓名
		mSfzhTextView = (TextView) findViewById(R.id.crj_label_hzyw_search_sfzh_view);//身份证
		mSldwTextView = (TextView) findViewById(R.id.crj_hzyw_detail_sldw_view);
		mSlrqTextView = (TextView) findViewById(R.id.crj_hzyw_detail_slrq_view);//受理日期
		mSlrxmTextView = (TextView) findViewById(R.id.crj_hzyw_detail_slrxm_view);//受理人姓名
		mBlztTextView = (TextView) findViewById(R.id.crj_hzyw_detail_blzt_view);
		
		// Runs only after the views are bound, because handler writes into them.
		initialDetailInfo(sfzh);
	}
	
	private void initialDetailInfo(final String sfzh){
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because getInfoDetail performs the HTTP post.
				JSONObject json = getInfoDetail(sfzh);
				Message msg = new Message();
				msg.obj = json;
				// handler was created with this activity on the main thread, so the message is
				// handled there, where views may be touched.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private JSONObject getInfoDetail(String sfzh){
		JSONObject jsonObject = null;
		// A null or empty sfzh skips the request and returns null, which handler reports with the
		// no-data toast.
		if(sfzh != null && !"".equals(sfzh)){
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("sfzh", sfzh);
			jsonObject = HttpPostUtil.getJSONObject(this.getString(R.string.getHzjdInfoDetailBySfzhUrl), paramMap);
		}
		return jsonObject;
	}
	
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Hidden before branching, so the dialog closes on both the data path and the toast
			// paths.
			LoadingDialog.hide();
			if (msg.obj == null) {
				Toast.makeText(HuzhengyewuInfoActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				JSONObject json = (JSONObject) msg.obj;
				// Success requires "flat" to be true. When the flag is absent it defaults to false
				// and the toast is shown.
				boolean result = json.optBoolean("flat", false);
				if (result) {
					String objParmaString = json.optString("objParam");  
					JSONObject jsonObj = json.optJSONObject("objParam");
					System.out.println("===="+json.optJSONObject("objParam"));
					// optString returns "" when objParam is absent, and optJSONObject null when it is
					// absent or JSON null, so the views are then left unchanged.
					if(objParmaString != null && !"".equals(objParmaString) && jsonObj != null){
						
						System.out.println("===="+jsonObj.optString(DATA_COLUM_NAME[0]));
						String xm = jsonObj.optString(DATA_COLUM_NAME[0]);
						String sfzh = jsonObj.optString(DATA_COLUM_NAME[1]);
						String sldw = jsonObj.optString(DATA_COLUM_NAME[2]);
						String slrq = jsonObj.optString(DATA_COLUM_NAME[3]);
						String slrxm = jsonObj.optString(DATA_COLUM_NAME[4]);
						String blzt = jsonObj.optString(DATA_COLUM_NAME[5]);
						
						// Each value falls back to 无 when the server sent JSON null, which
						// optString turns into "null". An absent key yields "" and leaves the view
						// blank. For example, {"XM":"A","BLZT":null} shows A and 无, and the other
						// four views stay blank.
						mXmTextView.setText((xm == null || "null".equals(xm)) ? "无" : xm);
						mSfzhTextView.setText((sfzh == null || "null".equals(sfzh)) ? "无" : sfzh);
						mSldwTextView.setText((sldw == null || "null".equals(sldw)) ? "无" : sldw);
						mSlrqTextView.setText((slrq == null || "null".equals(slrq)) ? "无" : slrq);
						mSlrxmTextView.setText((slrxm == null || "null".equals(slrxm)) ? "无" : slrxm);
						mBlztTextView.setText((blzt == null || "null".equals(blzt)) ? "无" : blzt);
					}
				}else{
					Toast.makeText(HuzhengyewuInfoActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
}
