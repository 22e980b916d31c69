/*
 * Shows the detail record for one barcode. onCreate reads the title and barcode from the launching
 * intent's extras, binds the title bar and four detail views, and then starts the load.
 * initialDetailInfo shows LoadingDialog and runs getInfoDetail on a new thread, which posts the
 * JSON result (or null) to handler. handler runs on the main thread, hides the dialog, and then
 * either fills the views or shows a toast, so every view update happens on the main thread.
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
public class ChurujingInfoActivity extends Activity{
	/**
	 * Extra keys this activity reads from its intent. ChurujingSearchActivity puts the barcode
	 * under index 0, so the two must stay in step.
	 */
	public static final String[] TRANSFER_DATA_COLUM_NAME = new String[]{"barcode"};
	/**
	 * Keys read from objParam in this order: barcode, tblno, chnname, note, matching the four
	 * views filled in handleMessage.
	 */
	public static final String[] DATA_COLUM_NAME = new String[]{"barcode", "tblno", "chnname", "note"};
	
	private TextView textview = null;
	private ImageButton button = null;
	
	private TextView mBarcodeTextView = null;
	private TextView mTblnoTextView = null;
	private TextView mChnameTextView = null;
	private TextView mNoteTextView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_churujing_detail);
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");

		String barcode = bundle.getString(TRANSFER_DATA_COLUM_NAME[0]);
		textview = (TextView) findViewById(R.id.titlebase_textview);
		button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChurujingInfoActivity.this.finish();
			}
		});
		mTblnoTextView = (TextView) findViewById(R.id.cjr_hzyw_derail_tblno_view);
		mChnameTextView = (TextView) findViewById(R.id.crj_label_hzyw_search_name_view);//姓名 
		mBarcodeTextView = (TextView) findViewById(R.id.crj_hzyw_detail_barcode_view);
		mNoteTextView = (TextView) findViewById(R.id.crj_hzyw_detail_note_view);
		// Called only after all views are found, because the result handler writes into them.
		initialDetailInfo(barcode);
	}
	
	private void initialDetailInfo(final String barcode){
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread. It yields null when barcode is blank,
				// and a null result from HttpPostUtil is handled the same way.
				JSONObject json = getInfoDetail(barcode);
				Message msg = new Message();
				msg.obj = json;
				// handler is a field initialized during construction on the main thread, so it
				// already exists here and delivers the message back to that thread.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private JSONObject getInfoDetail(String barcode){
		JSONObject jsonObject = null;
		// A null or empty barcode skips the request and returns null, which handler reports with
		// the no-data toast.
		if(barcode != null && !"".equals(barcode)){
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("barcode", barcode);
			jsonObject = HttpPostUtil.getJSONObject(this.getString(R.string.getCrjJdInfoDetailBySfzhUrl), paramMap);
		}
		return jsonObject;
	}
	
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Hidden first, so the dialog closes on every path, including both toasts.
			LoadingDialog.hide();
			if (msg.obj == null) {
				Toast.makeText(ChurujingInfoActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				JSONObject json = (JSONObject) msg.obj;
				// Only a true "flat" counts as success. A missing flag defaults to false and leads
				// to the no-data toast.
				boolean result = json.optBoolean("flat", false);
				if (result) {
					String objParmaString = json.optString("objParam");  
					JSONObject jsonObj = json.optJSONObject("objParam");
					// optString returns "" when objParam is absent, and optJSONObject null when it is
					// absent or JSON null, so in those cases the views are left as they were.
					if(objParmaString != null && !"".equals(objParmaString) && jsonObj != null){
						
						String barcode = jsonObj.optString(DATA_COLUM_NAME[0]);
						String tblno = jsonObj.optString(DATA_COLUM_NAME[1]);
						String xm = jsonObj.optString(DATA_COLUM_NAME[2]);
						String note = jsonObj.optString(DATA_COLUM_NAME[3]);
						
						// optString turns a JSON null into the text "null", which is shown as 无.
						// An absent key gives "" and leaves the view blank. For example, objParam
						// {"barcode":"A1","note":null} shows A1, then 无 for note, and blank for
						// tblno and chnname.
						mBarcodeTextView.setText((barcode == null || "null".equals(barcode)) ? "无" : barcode);
						mTblnoTextView.setText((tblno == null || "null".equals(tblno)) ? "无" : tblno);
						mChnameTextView.setText((xm == null || "null".equals(xm)) ? "无" : xm);
						mNoteTextView.setText((note == null || "null".equals(note)) ? "无" : note);
					}
				}else{
					Toast.makeText(ChurujingInfoActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
}
