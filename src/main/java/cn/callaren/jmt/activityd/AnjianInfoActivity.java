/*
 * Shows the details of one case. It reads the case number and ID number from the launching intent,
 * posts them on a background thread, and fills five text fields and a list of penalty records from
 * the JSON reply. The worker thread only fetches; it hands the result, possibly null, to the
 * handler field, which does every view update. The three key arrays link intent extras, request
 * parameters, reply fields and list columns, so renaming a key in one place breaks the matching
 * read elsewhere.
 */
package cn.callaren.jmt.activityd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnjianInfoActivity extends Activity {
	/**
	 * Used both as intent extra keys and as request parameter names; AnjianListActivity.gotoDetail
	 * writes its extras under these same keys.
	 */
	public static final String[] TRANSFER_DATA_COLUM_NAME = { "ajbh", "sfzh" };
	/**
	 * The handler reads these keys in this exact order through a running index, so the last entry
	 * must stay the key of the penalty record array.
	 */
	public static final String[] DATA_COLUM_NAME = { "ajmc", "ajzt", "cbdw",
			"cbr", "aqms", "xzcjs" };
	/**
	 * Keys of each penalty record. The adapter pairs the first three with the three row text
	 * views, so "id" is stored in every row map but never displayed.
	 */
	public static final String[] XZCF_DATA_COLUM_NAME = { "cfr", "ay",
			"xzcfjd", "id" };

	private TextView textview = null;
	private ImageButton button = null;
	private TextView mAjmcTextView = null;
	private TextView mAjztTextView = null;
	private TextView mCbdwTextView = null;
	private TextView mCbrTextView = null;
	private TextView mAqmsTextView = null;
	private ListView mXzcjListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_anjian_detail);

		String ajbh = null;
		String sfzh = null;
		// 获取传递参数
		Bundle bundle = this.getIntent().getExtras();
		// A missing ajbh or sfzh arrives as null; a null or empty sfzh makes getInfoDetail skip
		// the request entirely.
		String title = bundle.getString("title");
		ajbh = bundle.getString(TRANSFER_DATA_COLUM_NAME[0]);
		sfzh = bundle.getString(TRANSFER_DATA_COLUM_NAME[1]);

		// 初始化界面标题组件
		textview = (TextView) findViewById(R.id.titlebase_textview);
		button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview.setText(title);
		// 设置返回按钮响应
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnjianInfoActivity.this.finish();
			}
		});

		mAjmcTextView = (TextView) findViewById(R.id.crj_detail_ajmc_text_view);
		mAjztTextView = (TextView) findViewById(R.id.crj_detail_ajzt_text_view);
		mCbdwTextView = (TextView) findViewById(R.id.crj_detail_cbdw_text_view);
		mCbrTextView = (TextView) findViewById(R.id.crj_detail_cbr_text_view);
		mAqmsTextView = (TextView) findViewById(R.id.crj_detail_aqms_text_view);
		mXzcjListView = (ListView) findViewById(R.id.xzcj_list_view);

		initialDetailInfo(ajbh, sfzh);
	}

	/**
	 * 初始化列表项数据
	 */
	private void initialDetailInfo(final String ajbh, final String sfzh) {
		//显示加载框
		LoadingDialog.show(this, null);
		
		// The HTTP call runs off the UI thread. Its result is sent to the handler even when null,
		// so the loading dialog shown above is always hidden.
		new Thread(new Runnable() {
			@Override
			public void run() {

				JSONObject json = getInfoDetail(ajbh, sfzh);

				Message msg = new Message();
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may update views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//关闭加载框
			LoadingDialog.hide();
			//处理数据
			if(null == msg.obj){
				Toast.makeText(AnjianInfoActivity.this, R.string.no_more_data_text,Toast.LENGTH_LONG).show();
			}else{
				
				JSONObject json = (JSONObject)msg.obj ;
				
				// A reply counts only when its "flat" flag reads as true; a missing or false flag
				// falls through to the no-data toast below.
				if(json.optBoolean("flat", false)){
					
					String objParmaString = json.optString("objParam");
					JSONObject jsonObj = json.optJSONObject("objParam");
					// If objParam is absent, optString yields an empty string and the parse
					// throws, so jsonObj keeps the optJSONObject result from the line above.
					try {
						// objParam may arrive as a nested object or as JSON text
						jsonObj = new JSONObject(objParmaString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// When objParam is absent, null or not an object, every field is left
					// unchanged.
					if(jsonObj != null){
						// index walks DATA_COLUM_NAME from 0 to 5, so these reads must keep the
						// array's order.
						int index = 0;
						
						String ajmc = jsonObj.optString( DATA_COLUM_NAME[index++] );
						String ajzt = jsonObj.optString( DATA_COLUM_NAME[index++] );
						String cbdw = jsonObj.optString( DATA_COLUM_NAME[index++] );
						String cbr = jsonObj.optString( DATA_COLUM_NAME[index++] );
						String aqms = jsonObj.optString( DATA_COLUM_NAME[index++] );
						JSONArray xzcjsJsonAry = jsonObj.optJSONArray( DATA_COLUM_NAME[index++] );
						
						// optString turns a JSON null into the text "null", which is shown as 无. A
						// key missing entirely yields an empty string, which shows blank.
						mAjmcTextView.setText(ajmc == null||"null".equals(ajmc) ? "无":ajmc);
						mAjztTextView.setText(ajzt == null||"null".equals(ajzt) ? "无":ajzt);
						mCbdwTextView.setText(cbdw == null||"null".equals(cbdw) ? "无":cbdw);
						mCbrTextView.setText(cbr == null||"null".equals(cbr) ? "无":cbr);
						mAqmsTextView.setText(aqms == null||"null".equals(aqms) ? "无":aqms);
						
						if(xzcjsJsonAry != null){
							//装载列表数据
							//封装散列表数据
							List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>( xzcjsJsonAry.length() );
							//封装字段名
							Map<String,Object> headerMap = new HashMap<String,Object>(4);
							headerMap.put(XZCF_DATA_COLUM_NAME[0], getString(R.string.label_ajcx_detail_cfr) );
							headerMap.put(XZCF_DATA_COLUM_NAME[1], getString(R.string.label_ajcx_detail_ay) );
							headerMap.put(XZCF_DATA_COLUM_NAME[2], getString(R.string.label_ajcx_detail_xzcfjd) );
							dataList.add(headerMap);
							
							for (int i = 0; i < xzcjsJsonAry.length(); i++) {
								JSONObject itemJson = xzcjsJsonAry.optJSONObject(i);
								
								if(itemJson != null){
									Map<String,Object> itemMap = new HashMap<String,Object>(4);
									itemMap.put(XZCF_DATA_COLUM_NAME[0], itemJson.optString( XZCF_DATA_COLUM_NAME[0] ) );
									itemMap.put(XZCF_DATA_COLUM_NAME[1], itemJson.optString( XZCF_DATA_COLUM_NAME[1] ) );
									itemMap.put(XZCF_DATA_COLUM_NAME[2], itemJson.optString( XZCF_DATA_COLUM_NAME[2] ) );
									itemMap.put(XZCF_DATA_COLUM_NAME[3], itemJson.optString( XZCF_DATA_COLUM_NAME[3] ) );
									dataList.add(itemMap);
								}
							}
							//封装适配器
							SimpleAdapter adapter = new SimpleAdapter(
									AnjianInfoActivity.this,
									dataList,
									R.layout.list_anjian_xzcj,
									XZCF_DATA_COLUM_NAME,
									new int[]{ R.id.tvCbr, R.id.tvAy, R.id.tvXzcfjd });
							mXzcjListView.setAdapter(adapter);
							//设置适配器事件
							mXzcjListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Positions include the header row, so position 0 returns the
									// label map rather than a record.
									ListAdapter adapter = mXzcjListView.getAdapter();
									@SuppressWarnings("unchecked")
									Map<String,Object> map = (Map<String, Object>)adapter.getItem(position);
								}
							});
						}
					}
				}else{
					Toast.makeText(AnjianInfoActivity.this, R.string.no_more_data_text,Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	
	/**
	 * 获取案件信息
	 * @param ajbh
	 * @param sfzh
	 * @return
	 */
	private JSONObject getInfoDetail(String ajbh, String sfzh) {
		
		// Stays null when sfzh is null or empty, which the handler reports with the no-data toast.
		// ajbh is sent without any check.
		JSONObject jsonObject = null;
		// 验证参数
		if (sfzh == null || "".equals(sfzh)) {

		} else {
			// 封装参数
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put( TRANSFER_DATA_COLUM_NAME[0], ajbh);
			paramMap.put( TRANSFER_DATA_COLUM_NAME[1], sfzh);

			// Called on the worker thread. Whatever HttpPostUtil returns is passed straight to the
			// handler.
			jsonObject = HttpPostUtil.getJSONObject(
					getString(R.string.getAjxxInfoDetailByMapUrl), paramMap);
		}

		return jsonObject;
	}
	
	
}
