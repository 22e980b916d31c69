/*
 * An Android complaint form with four dropdowns filled from server dictionaries, four text fields,
 * field checks and a submit request. Each dictionary is fetched on its own background thread and
 * parsed into a list of maps keyed by "mc" and "dm". The list goes by Message to a Handler on the
 * main thread, which installs it as that spinner's adapter. Choosing an Sj entry clears the Xj
 * spinner and fetches Xj entries for that entry's "dm". Submitting reads the selected "dm" codes
 * and the text fields, checks them in order, posts them on another thread, and closes the screen
 * on success.
 */
package cn.callaren.jmt.activityd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.common.MyAdapter;
import cn.callaren.jmt.services.RequestService;
import cn.callaren.jmt.util.CommonUtil;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监督投诉
 */
public class JiandutousuActivity extends Activity{

	
	/**
	 * Keys shared by the server's JSON items and the maps the spinners hold: index 0 is the key
	 * copied as the name, index 1 the code that is read back on selection and on submit.
	 */
	public static final String[] DATA_COLUM_NAME = new String[]{"mc", "dm", "id"};
	/**
	 * Request parameter names, filled in this order by the submit listener: the four spinner
	 * codes, then content, xm, sfzh and dh.
	 */
	public static final String[] TRANSFER_DATA_COLUM_NAME = new String[]{"sjdm", "xjdm", "bmdm",
	"tslxdm", "content", "xm", "sfzh", "dh"};
	private TextView textview = null;
	private ImageButton imagebutton = null;
	private Spinner mSjSpinner = null;
	private Spinner mXjSpinner = null;
	private Spinner mBmSpinner = null;
	private Spinner mTslxSpinner = null;
	private EditText mContentEditText = null;
	private EditText mXmEditText = null;
	private EditText mSfzhEditText = null;
	private EditText mDhEditText = null;
	private Button mSubmitButton = null;
	
	/**
	 * The Sj and Xj adapters are replaced on every successful load, while the Bm and Tslx adapters
	 * are set only once, since their handlers skip a list when an adapter already exists.
	 */
	private MyAdapter mSjAdapter = null; 
	private MyAdapter mXjAdapter = null;
	private MyAdapter mBmAdapter = null;
	private MyAdapter mTslxAdapter = null;
	
	/**
	 * getExtras() returns null when the intent carries no extras, so this screen must be started
	 * with a "title" extra. The dictionary loads start before the listeners are attached, but
	 * their handlers only run after onCreate returns, so the Sj listener is already in place when
	 * the first Sj adapter arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_jiandutousu);
		
		String title  = getIntent().getExtras().getString("title");
		textview = (TextView)findViewById(R.id.titlebase_textview);
		imagebutton = (ImageButton)findViewById(R.id.titlebase_imagebutton);
		mSjSpinner = (Spinner) findViewById(R.id.spinner_jdts_sj);
		mXjSpinner = (Spinner) findViewById(R.id.spinner_jdts_xj);
		mBmSpinner = (Spinner) findViewById(R.id.spinner_jdts_bm);
		mTslxSpinner = (Spinner) findViewById(R.id.spinner_jdts_tslx);
		mContentEditText = (EditText) findViewById(R.id.edittext_jdts_content);
		mXmEditText = (EditText) findViewById(R.id.edittext_jdts_xm);
		mSfzhEditText = (EditText) findViewById(R.id.edittext_jdts_sfzh);
		mDhEditText = (EditText) findViewById(R.id.edittext_jdts_dh);
		mSubmitButton = (Button) findViewById(R.id.button_jdts_tijiao);
		
		textview.setText(title);
		imagebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JiandutousuActivity.this.finish();
			}
		});
		
		initDicData();
		setSpinnerListener();
	}
	
	/**
	 * Xj is given null, so no Xj request starts here. Its list comes once an Sj item is selected,
	 * while the other three loads run in parallel and may finish in any order.
	 */
	private void initDicData(){
		initSjDic();
		initXjDic(null);
		initBmDic();
		initTslx();
	}
	/**
	 * The request runs off the main thread because Android does not allow network calls there.
	 * getSjList yields null on any failure, and sjHandler treats that null as "no data".
	 */
	private void initSjDic(){
		LoadingDialog.show(this, null);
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
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views. A null list and an empty list both end in the same toast. A non-empty list
	 * becomes the new Sj adapter, which prompts the spinner's first selection.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sjHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(JiandutousuActivity.this, R.string.label_jdts_sj_no_data, Toast.LENGTH_LONG).show();
			}else{
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if(list != null && list.size() > 0){
					mSjAdapter = new MyAdapter(JiandutousuActivity.this, list);
					mSjSpinner.setAdapter(mSjAdapter);
				}else{
					Toast.makeText(JiandutousuActivity.this, R.string.label_jdts_sj_no_data, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * A null or empty parent code does nothing at all, and no loading dialog is shown, so nothing
	 * waits for a handler that will never be called.
	 */
	private void initXjDic(final String parentId){
		if(parentId != null && !"".equals(parentId)){
			LoadingDialog.show(this, null);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<Map<String, Object>> list = getXjList(parentId);
					Message msg = new Message();
					msg.obj = list;
					xjHandler.sendMessage(msg);
				}
			}).start();
		}
	}
	/**
	 * On failure or an empty list the Xj spinner keeps the null adapter set by the Sj listener.
	 * Its selected item is then null, and its code is submitted as "".
	 */
	@SuppressLint("HandlerLeak")
	private Handler xjHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(JiandutousuActivity.this, R.string.label_jdts_xj_no_data, Toast.LENGTH_LONG).show();
			}else{
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if(list != null && list.size() > 0){
					mXjAdapter = new MyAdapter(JiandutousuActivity.this, list);
					mXjSpinner.setAdapter(mXjAdapter);
				}else{
					Toast.makeText(JiandutousuActivity.this, R.string.label_jdts_xj_no_data, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	/**
	 * Same flow as initSjDic, but the result goes to bmHandler.
	 */
	private void initBmDic(){
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Map<String, Object>> list = getBmList();
				Message msg = new Message();
				msg.obj = list;
				bmHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * The mBmAdapter null check means only the first non-empty list is ever shown. A repeated load
	 * would be ignored, not replace it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler bmHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(JiandutousuActivity.this, R.string.label_jdts_bm_no_data, Toast.LENGTH_LONG).show();
			}else{
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if(list != null && list.size() > 0){
					if(mBmAdapter == null){
						mBmAdapter = new MyAdapter(JiandutousuActivity.this, list);
						mBmSpinner.setAdapter(mBmAdapter);
					}
				}else{
					Toast.makeText(JiandutousuActivity.this, R.string.label_jdts_bm_no_data, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	/**
	 * Same flow as initSjDic, but with the Tslx URL and tslxHandler.
	 */
	private void initTslx(){
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Map<String, Object>> list = getTslbList();
				Message msg = new Message();
				msg.obj = list;
				tslxHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Like bmHandler, this keeps the first non-empty list only.
	 */
	@SuppressLint("HandlerLeak")
	private Handler tslxHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(JiandutousuActivity.this, R.string.label_jdts_tslb_no_data, Toast.LENGTH_LONG).show();
			}else{
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if(list != null && list.size() > 0){
					if(mTslxAdapter == null){
						mTslxAdapter = new MyAdapter(JiandutousuActivity.this, list);
						mTslxSpinner.setAdapter(mTslxAdapter);
					}
				}else{
					Toast.makeText(JiandutousuActivity.this, R.string.label_jdts_tslb_no_data, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * The request sends an empty parameter map to the URL held in string resources. It counts as a
	 * success only when "flat" is true and "listParam" is a non-empty string. That string holds a
	 * JSON array and is parsed a second time. For example, listParam
	 * "[{\"mc\":\"A\",\"dm\":\"01\"}]" gives one map {mc=A, dm=01}. optString puts "" for a
	 * missing key, so every item has both keys. The result is null if the request fails, "flat" is
	 * false, or the array text cannot be parsed. If an element fails partway through, the items
	 * already added are returned.
	 */
	private List<Map<String, Object>> getSjList(){
		List<Map<String, Object>> list = null;
		Map<String, String> map = new HashMap<String, String>(1);
		JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.jdtsGetSjUrl), map);
		if(json != null && json.optBoolean("flat", false)){
			String listParmaString = json.optString("listParam");
			if(listParmaString != null && !"".equals(listParmaString)){
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					list = new ArrayList<Map<String,Object>>(jsonAry.length());
					for(int i=0; i<jsonAry.length(); i++){
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String, Object> item = new HashMap<String, Object>(3);
						item.put(JiandutousuActivity.DATA_COLUM_NAME[0], mc);
						item.put(JiandutousuActivity.DATA_COLUM_NAME[1], dm);
						list.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Same parsing as getSjList, but the chosen Sj code is sent as the "dm" parameter, so the
	 * server returns only that parent's entries.
	 */
	private List<Map<String, Object>> getXjList(String parentId){
		List<Map<String, Object>> list = null;
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("dm", parentId);
		JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.jdtsGetXjUrl), map);
		if(json != null && json.optBoolean("flat", false)){
			String listParmaString = json.optString("listParam");
			if(listParmaString != null && !"".equals(listParmaString)){
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					list = new ArrayList<Map<String,Object>>(jsonAry.length());
					for(int i=0; i<jsonAry.length(); i++){
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String, Object> item = new HashMap<String, Object>(3);
						item.put(JiandutousuActivity.DATA_COLUM_NAME[0], mc);
						item.put(JiandutousuActivity.DATA_COLUM_NAME[1], dm);
						list.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	/**
	 * Same as getSjList, with the Bm URL.
	 */
	private List<Map<String, Object>> getBmList(){
		List<Map<String, Object>> list = null;
		Map<String, String> map = new HashMap<String, String>(1);
		JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.jdtsGetBmUrl), map);
		if(json != null && json.optBoolean("flat", false)){
			String listParmaString = json.optString("listParam");
			if(listParmaString != null && !"".equals(listParmaString)){
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					list = new ArrayList<Map<String,Object>>(jsonAry.length());
					for(int i=0; i<jsonAry.length(); i++){
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String, Object> item = new HashMap<String, Object>(3);
						item.put(JiandutousuActivity.DATA_COLUM_NAME[0], mc);
						item.put(JiandutousuActivity.DATA_COLUM_NAME[1], dm);
						list.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	/**
	 * Same as getSjList, with the Tslx URL.
	 */
	private List<Map<String, Object>> getTslbList(){
		List<Map<String, Object>> list = null;
		Map<String, String> map = new HashMap<String, String>(1);
		JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.jdtsGetTslxUrl), map);
		if(json != null && json.optBoolean("flat", false)){
			String listParmaString = json.optString("listParam");
			if(listParmaString != null && !"".equals(listParmaString)){
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					list = new ArrayList<Map<String,Object>>(jsonAry.length());
					for(int i=0; i<jsonAry.length(); i++){
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String, Object> item = new HashMap<String, Object>(3);
						item.put(JiandutousuActivity.DATA_COLUM_NAME[0], mc);
						item.put(JiandutousuActivity.DATA_COLUM_NAME[1], dm);
						list.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Only the Sj spinner gets a selection listener, because Xj is the only list that depends on
	 * another selection.
	 */
	private void setSpinnerListener(){
		initSjSpinnerListener();
		initSubmitButtonListener();
	}
	
	private void initSjSpinnerListener(){
		if(mSjSpinner != null){
			mSjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter is read back from the spinner, so this reflects the list the Sj
					// handler most recently installed.
					MyAdapter adapter = (MyAdapter) mSjSpinner.getAdapter();
					Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
					// The code falls back to "" when the item lacks "dm". initXjDic then skips the
					// request, and the Xj spinner stays empty.
					String dm = "";
					if(map.get(JiandutousuActivity.DATA_COLUM_NAME[1]) != null){
						dm = map.get(JiandutousuActivity.DATA_COLUM_NAME[1]).toString();
					}
					String mc = "";
					if(map.get(JiandutousuActivity.DATA_COLUM_NAME[0]) != null){
						mc = map.get(JiandutousuActivity.DATA_COLUM_NAME[0]).toString();
					}
					
					// A spinner reports its first selection once an adapter is set, so loading the
					// Sj list also loads the Xj list for its first entry. An item without "dm"
					// passes "", which initXjDic skips. The previous Sj item's Xj list goes first.
					mXjSpinner.setAdapter(null);
					initXjDic(dm);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}
	}
	/**
	 * The checks stop at the first failing field and give it focus, so the user fixes one field at
	 * a time.
	 */
	private void initSubmitButtonListener(){
		if(mSubmitButton != null){
			mSubmitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getSelectedItem returns null when a spinner has no adapter or no selection,
					// so each code below is taken only from a non-null map and otherwise stays "".
					Map<String, Object> sjItemMap = (Map<String, Object>) mSjSpinner.getSelectedItem();
					Map<String, Object> xjItemMap = (Map<String, Object>) mXjSpinner.getSelectedItem();
					Map<String, Object> bmItemMap = (Map<String, Object>) mBmSpinner.getSelectedItem();
					Map<String, Object> tslxItemMap = (Map<String, Object>) mTslxSpinner.getSelectedItem();
					String sjText = "";
					if(sjItemMap != null && sjItemMap.get(DATA_COLUM_NAME[1]) != null){
						sjText = sjItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					String xjText = "";
					if(xjItemMap != null && xjItemMap.get(DATA_COLUM_NAME[1]) != null){
						xjText = xjItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					String bmText = "";
					if(bmItemMap != null && bmItemMap.get(DATA_COLUM_NAME[1]) != null){
						bmText = bmItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					String tslxText = "";
					if(tslxItemMap != null && tslxItemMap.get(DATA_COLUM_NAME[1]) != null){
						tslxText = tslxItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					String contentText = mContentEditText.getText().toString();
					String xmText = mXmEditText.getText().toString();
					String sfzhText = mSfzhEditText.getText().toString();
					String dhText = mDhEditText.getText().toString();
					
					// Of the four spinners only Sj is required. Xj, Bm and Tslx may be submitted
					// as "". The text fields are checked in order: content, name, ID number
					// (empty, then format) and phone (empty, then format).
					if(sjText == null || "".equals(sjText)){
						mSjSpinner.requestFocus();
						Toast.makeText(JiandutousuActivity.this, R.string.hint_zxyy_search_sj, Toast.LENGTH_LONG).show();
					}else if(TextUtils.isEmpty(contentText)){
						mContentEditText.requestFocus();
						// setError shows the hint as an inline error marker on the field, coloured
						// red through the font tag.
						mContentEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_sq_content) + "</font>"));
					}else if(TextUtils.isEmpty(xmText)){
						mXmEditText.requestFocus();
						mXmEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_sq_xm) + "</font>"));
					}else if(TextUtils.isEmpty(sfzhText)){
						mSfzhEditText.requestFocus();
						mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_sq_sfzh) + "</font>"));
					}else if(!CommonUtil.isIDCard(sfzhText)){
						mSfzhEditText.requestFocus();
						mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_sq_sfzh_not_valid) + "</font>"));
					}else if(TextUtils.isEmpty(dhText)){
						mDhEditText.requestFocus();
						mDhEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_sq_dh) + "</font>"));
					}else if(!CommonUtil.isPhoneNumber(dhText)){
						mDhEditText.requestFocus();
						mDhEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_sq_dh_not_valid) + "</font>"));
					}else{
						
						// The capacity of 8 matches the eight transfer keys. Each value is a
						// String, and an unselected spinner gives "".
						final Map<String, String> paramMap = new HashMap<String, String>(8);
						paramMap.put(TRANSFER_DATA_COLUM_NAME[0], sjText);
						paramMap.put(TRANSFER_DATA_COLUM_NAME[1], xjText);
						paramMap.put(TRANSFER_DATA_COLUM_NAME[2], bmText);
						paramMap.put(TRANSFER_DATA_COLUM_NAME[3], tslxText);
						paramMap.put(TRANSFER_DATA_COLUM_NAME[4], contentText);
						paramMap.put(TRANSFER_DATA_COLUM_NAME[5], xmText);
						paramMap.put(TRANSFER_DATA_COLUM_NAME[6], sfzhText);
						paramMap.put(TRANSFER_DATA_COLUM_NAME[7], dhText);
						saveData(paramMap);
					}
					
				}
			});
		}
	}
	
	/**
	 * The dialog shows a please-wait text during the submit. sendReq runs off the main thread, and
	 * its JSONObject, or null on failure, is passed to handler.
	 */
	private void saveData(final Map<String, String> paramMap){
		LoadingDialog.show(JiandutousuActivity.this, getString(R.string.hint_yewuzixun_submit_please_wait));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObj = RequestService.sendReq(getString(R.string.jdtsSaveDetailUrl), paramMap);
				Message msg = new Message();
				msg.obj = jsonObj;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * A null result shows the generic error. Otherwise "flat" decides the outcome. For example,
	 * {"flat":false,"msg":"X"} toasts X and keeps the form open, and a failure without "msg" falls
	 * back to the generic error text. {"flat":true} toasts success and closes the screen.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(JiandutousuActivity.this, R.string.submit_data_error_text, Toast.LENGTH_LONG).show();
			}else{
				JSONObject jsonObj = (JSONObject) msg.obj;
				boolean isSuccess = jsonObj.optBoolean("flat", false);
				String message = jsonObj.optString("msg", getString(R.string.submit_data_error_text));
				if(!isSuccess){
					Toast.makeText(JiandutousuActivity.this, message, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(JiandutousuActivity.this, "操作成功", Toast.LENGTH_LONG).show();
					JiandutousuActivity.this.finish();
				}
			}
		}
	};
}
