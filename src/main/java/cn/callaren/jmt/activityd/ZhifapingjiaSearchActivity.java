/*
 * Collects search criteria for evaluation records and opens the list screen with them. On creation
 * it shows the title from the intent, then loads two choice lists from the server, each on its own
 * worker thread. Each thread posts its result to a Handler that runs on the main thread, hides the
 * loading dialog and fills a spinner. The start and end fields can only be filled through date
 * pickers. Submitting checks the four inputs in order and, when all are set, passes their values
 * under ZhifapingjiaListActivity's transfer keys.
 */
package cn.callaren.jmt.activityd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.common.MyAdapter;
import cn.callaren.jmt.util.HttpPostUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【执法评价】界面
 *
 */
public class ZhifapingjiaSearchActivity extends Activity {
	/**
	 * Keys of each choice map: entries store only the first two, and the value under the second is
	 * what gets submitted.
	 */
	public static final String[] DATA_COLUM_NAME = {"mc","dm","id"};

	private TextView textView = null;
	private ImageButton imageButton = null;
	private Spinner mPjlxSpinner = null;
	private Spinner mSjSpinner = null;
	private EditText mStartTimeEditText = null;
	private EditText mEndTimeEditText = null;
	private Button mSubmitButton = null;
	
	/**
	 * Spinner adapters are created once data arrives and stay null if a load returns nothing.
	 */
	private MyAdapter mPjlxAdapter = null;
	private MyAdapter mSjAdapter = null;
	
	/**
	 * 异步处理接收消息的Handler--评价类型
	 */
	@SuppressLint("HandlerLeak")
	private Handler pjlxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			// A null obj means the request or parsing gave no list; an empty list gets the same
			// toast.
			if (msg.obj == null) {
				Toast.makeText(ZhifapingjiaSearchActivity.this, R.string.label_zfpj_pjlx_no_data, Toast.LENGTH_LONG)
						.show();
			} else {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if (list == null || list.size() <= 0) {
					Toast.makeText(ZhifapingjiaSearchActivity.this, R.string.label_zfpj_pjlx_no_data, Toast.LENGTH_LONG)
							.show();
				} else {
					// Only the first non-empty result installs an adapter; later results are
					// ignored.
					if (mPjlxAdapter == null) {
						mPjlxAdapter = new MyAdapter(ZhifapingjiaSearchActivity.this, list);
						mPjlxSpinner.setAdapter(mPjlxAdapter);
					}
				}
			}
		}
	};
	
	/**
	 * 异步处理接收消息的Handler--发起单位
	 */
	@SuppressLint("HandlerLeak")
	private Handler sjHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if (msg.obj == null) {
				Toast.makeText(ZhifapingjiaSearchActivity.this, R.string.label_zfpj_fqdw_no_data, Toast.LENGTH_LONG)
						.show();
			} else {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if (list == null || list.size() <= 0) {
					Toast.makeText(ZhifapingjiaSearchActivity.this, R.string.label_zfpj_fqdw_no_data, Toast.LENGTH_LONG)
					.show();
				} else {
					// Unlike the type list, each non-empty result replaces the adapter.
					mSjAdapter = new MyAdapter(ZhifapingjiaSearchActivity.this, list);
					mSjSpinner.setAdapter(mSjAdapter);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifapingjia_search);
		
		Bundle bundle = getIntent().getExtras();
		// Extras are required here, because the bundle is read without a null check.
		String title = bundle.getString("title");
		
		textView = (TextView) findViewById(R.id.titlebase_textview);
		imageButton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textView.setText(title);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPjlxSpinner = (Spinner) findViewById(R.id.zfpj_search_pjlx_spinner);
		mSjSpinner = (Spinner) findViewById(R.id.zfpj_search_fqdw_spinner);
		mStartTimeEditText = (EditText) findViewById(R.id.zfpj_search_fqsjq_edittext);
		// Not focusable, so the keyboard never opens; a click on the field opens a date picker
		// instead.
		mStartTimeEditText.setFocusable(false);
		mEndTimeEditText = (EditText) findViewById(R.id.zfpj_search_fqsjz_edittext);
		mEndTimeEditText.setFocusable(false);
		
		mSubmitButton = (Button) findViewById(R.id.zfpj_search_btn_search);
		
		initDicData();
		bindViewClick();
	}

	/**
	 * 加载各种字典数据
	 */
	private void initDicData() {
		initPjlx();
		initSjDic();
	}
	
	/**
	 * 绑定各View控件事件监听
	 */
	private void bindViewClick() {
		// Today's date is captured once, so both pickers always open on this date, not on a value
		// picked earlier.
		final Calendar calendar = Calendar.getInstance(Locale.CHINA);
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Month values are zero-based in both DatePicker and Calendar, so they pass straight
		// through; the MM pattern then prints them one-based with two digits.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		
		mStartTimeEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dpdialog = new DatePickerDialog(ZhifapingjiaSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Both pickers share this Calendar, but each one sets it and formats it at
						// once, so sharing does not mix their values.
						calendar.set(year, monthOfYear, dayOfMonth);
						mStartTimeEditText.setText(format.format(calendar.getTime()));
					}
				}, year, month, day);
				dpdialog.show();
			}
		});
		
		mEndTimeEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dpdialog = new DatePickerDialog(ZhifapingjiaSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						calendar.set(year, monthOfYear, dayOfMonth);
						mEndTimeEditText.setText(format.format(calendar.getTime()));
					}
				}, year, month, day);
				dpdialog.show();
			}
		});
		
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				Map<String, Object> pjlxItemMap = (Map<String, Object>) mPjlxSpinner.getSelectedItem();
				@SuppressWarnings("unchecked")
				Map<String, Object> sjItemMap = (Map<String, Object>) mSjSpinner.getSelectedItem();
				
				// A missing selection or a missing dm entry becomes an empty string, which fails
				// the check below.
				String pjlxDmText = pjlxItemMap != null && pjlxItemMap.get(DATA_COLUM_NAME[1]) != null ? pjlxItemMap.get(DATA_COLUM_NAME[1]).toString() : "";
				String sjDmText = sjItemMap != null && sjItemMap.get(DATA_COLUM_NAME[1]) != null ? sjItemMap.get(DATA_COLUM_NAME[1]).toString() : "";
				String fqsjqText = mStartTimeEditText.getText().toString();
				String fqsjzText = mEndTimeEditText.getText().toString();
				// Checks run in form order and stop at the first gap, so only one hint shows per
				// press. Spinner gaps get a toast, and date gaps get a red error on the field.
				if (pjlxDmText == null || "".equals(pjlxDmText)) {
					mPjlxSpinner.requestFocus();
					Toast.makeText(ZhifapingjiaSearchActivity.this, R.string.hint_zfpj_search_pjlx, Toast.LENGTH_LONG).show();
				} else if (sjDmText == null || "".equals(sjDmText)) {
					mSjSpinner.requestFocus();
					Toast.makeText(ZhifapingjiaSearchActivity.this, R.string.hint_zfpj_search_fqdw, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(fqsjqText)) {
					mStartTimeEditText.requestFocus();
					mStartTimeEditText.setError(Html.fromHtml("<font color=#ff0000>"
									+ getString(R.string.hint_zfpj_search_fqsjq) + "</font>"));
				} else if (TextUtils.isEmpty(fqsjzText)) {
					mEndTimeEditText.requestFocus();
					mEndTimeEditText.setError(Html.fromHtml("<font color=#ff0000>"
									+ getString(R.string.hint_zfpj_search_fqsjz) + "</font>"));
				} else {
					// The dm codes and the dates as yyyy-MM-dd text go out under the list screen's
					// four transfer keys, together with a fixed list title.
					Intent intent = new Intent(ZhifapingjiaSearchActivity.this, ZhifapingjiaListActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("title", getString(R.string.label_zfpj_list_title));
					mBundle.putString(ZhifapingjiaListActivity.TRANSFER_DATA_COLUM_NAME[0], pjlxDmText);
					mBundle.putString(ZhifapingjiaListActivity.TRANSFER_DATA_COLUM_NAME[1], sjDmText);
					mBundle.putString(ZhifapingjiaListActivity.TRANSFER_DATA_COLUM_NAME[2], fqsjqText);
					mBundle.putString(ZhifapingjiaListActivity.TRANSFER_DATA_COLUM_NAME[3], fqsjzText);
					intent.putExtras(mBundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
	}
	
	/**
	 * 加载评价类型字典属性
	 */
	private void initPjlx() {
		// Each loader shows the dialog before starting its thread, and its handler hides it when
		// the result arrives.
		LoadingDialog.show(ZhifapingjiaSearchActivity.this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> list = getPjlxList();
				Message msg = new Message();
				// The result list, or null, rides in obj; the handler tells null apart from an
				// empty list.
				msg.obj = list;
				pjlxHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 加载发起单位字典属性
	 */
	private void initSjDic() {
		LoadingDialog.show(ZhifapingjiaSearchActivity.this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> list = getSjList();
				Message msg = new Message();
				msg.obj = list;
				sjHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 获取评价类型字典列表
	 */
	private List<Map<String, Object>> getPjlxList() {
		List<Map<String, Object>> dataList = null;
		// The request carries no parameters.
		Map<String, String> paramModel = new HashMap<String, String>(1);
		
		JSONObject jsonData = HttpPostUtil.getJSONObject(getString(R.string.zfpjGetPjlxUrl), paramModel);
		if (jsonData != null && jsonData.optBoolean("flat", false)) {
			String listParamString = jsonData.optString("listParam");
			if (listParamString != null && !"".equals(listParamString)) {
				try {
					// As on the list screen, the array arrives as a JSON string inside listParam.
					// On a parse error partway through the loop, the entries built so far are
					// returned.
					JSONArray jsonAry = new JSONArray(listParamString);
					dataList = new ArrayList<Map<String, Object>>(jsonAry.length());
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject tempObj = jsonAry.getJSONObject(i);
						// Only the name and code are kept. optString gives an empty string for a
						// missing key, and such an entry would fail the submit check if chosen.
						String mc = tempObj.optString(DATA_COLUM_NAME[0]);
						String dm = tempObj.optString(DATA_COLUM_NAME[1]);
						Map<String, Object> map = new HashMap<String, Object>(3);
						map.put(DATA_COLUM_NAME[0], mc);
						map.put(DATA_COLUM_NAME[1], dm);
						dataList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return dataList;
	}
	
	/**
	 * 获取发起单位字典列表
	 */
	private List<Map<String, Object>> getSjList() {
		List<Map<String, Object>> dataList = null;
		Map<String, String> paramModel = new HashMap<String, String>(1);
		
		// Same request and parsing as getPjlxList but against its own URL resource; the result has
		// the same shape, so both spinners use MyAdapter.
		JSONObject jsonData = HttpPostUtil.getJSONObject(getString(R.string.zfpjGetSjUrl), paramModel);
		if (jsonData != null && jsonData.optBoolean("flat", false)) {
			String listParamString = jsonData.optString("listParam");
			if (listParamString != null && !"".equals(listParamString)) {
				try {
					JSONArray jsonAry = new JSONArray(listParamString);
					dataList = new ArrayList<Map<String, Object>>(jsonAry.length());
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject tempObj = jsonAry.getJSONObject(i);
						String mc = tempObj.optString(DATA_COLUM_NAME[0]);
						String dm = tempObj.optString(DATA_COLUM_NAME[1]);
						Map<String, Object> map = new HashMap<String, Object>(3);
						map.put(DATA_COLUM_NAME[0], mc);
						map.put(DATA_COLUM_NAME[1], dm);
						dataList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return dataList;
	}
}
