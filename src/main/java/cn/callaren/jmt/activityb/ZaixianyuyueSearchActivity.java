/*
 * Runs a search form whose four spinners are filled from server dictionaries and whose submit
 * button opens ZaixianyuyueListActivity with the chosen codes. Each dictionary load sends an HTTP
 * request on a new thread. The JSON reply becomes a list of rows keyed "mc" and "dm", and a
 * Handler then installs that list as a MyAdapter on the main thread. The sxlx and sj lists load at
 * start. The xj list loads only once an sj row is chosen, and the pcs list once an xj row is
 * chosen, so each selection cascades downward. Choosing an sxlx row shows or hides the zxyy_pcs
 * layout according to that row's isview flag.
 */
package cn.callaren.jmt.activityb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.common.MyAdapter;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线预约
 * 
 */
public class ZaixianyuyueSearchActivity extends Activity {

	/**
	 * 传递至列表页的信息
	 */
	public static final String[] TRANSFER_DATA_COLUM_NAME={"sxlx","sjdm","xjdm","sxmc","pcsdm"};
	/**
	 * Row keys shared by the parsers, listeners and submit handler. Index 1 is the code key whose
	 * value every listener and the submit handler read back, and index 0 holds the mc value stored
	 * beside it.
	 */
	public static final String[] DATA_COLUM_NAME={"mc","dm","id"};
	
	private TextView textView = null;
	private ImageButton imageButton = null;
	private Spinner mSxlxSpinner = null;
	private Spinner mSjSpinner = null;
	private Spinner mXjSpinner = null;
	private Spinner mPcsSpinner = null;
	private EditText mSxmcEditText = null;
	private Button mSubmitButton = null;
	
	/**
	 * Set by the handlers when a list arrives. Each stays null until its first non-empty list, and
	 * the sxlx one is only ever assigned once.
	 */
	private MyAdapter mSxlxAdapter = null;
	private MyAdapter mSjAdapter = null;
	private MyAdapter mXjAdapter = null;
	private MyAdapter mPcsAdapter = null;
	private String isview = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zaixianyuyue_search);
		textView = (TextView) findViewById(R.id.titlebase_textview);
		imageButton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textView.setText(R.string.title_banshidating_zaixianyuyue);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The spinners must be looked up before initDicData, because initPcsDic(null) clears
		// mPcsSpinner right away and the handlers later write to all four fields.
		mSxlxSpinner = (Spinner)findViewById(R.id.zxyy_search_sxlx_spinner);
		mSjSpinner = (Spinner)findViewById(R.id.zxyy_search_sj_spinner);
		mXjSpinner = (Spinner)findViewById(R.id.zxyy_search_xj_spinner);
		mPcsSpinner = (Spinner)findViewById(R.id.zxyy_search_pcs_spinner);
		mSxmcEditText = (EditText)findViewById(R.id.zxyy_search_sxmc_edittext);
		mSubmitButton = (Button)findViewById(R.id.zxyy_search_btn_search);
		
		// The loads start before the listeners are attached, yet no adapter can be installed
		// first. Handler messages are queued on the main thread and run only after onCreate
		// returns.
		initDicData();
		setSpinnerListener();
	}
	/**
	 * 初始化数据字典
	 */
	private void initDicData(){
		initSxlbDic();
		initSjDic();
		// With a null parent these two calls start no request. The xj call returns at once and the
		// pcs call only clears its spinner, so both stay empty until the cascade fills them.
		initXjDic(null);
		initPcsDic(null);
	}
	@SuppressLint("HandlerLeak")
	private Handler sxlxHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj==null){
				Toast.makeText(ZaixianyuyueSearchActivity.this, R.string.label_zxyy_data, Toast.LENGTH_LONG).show();
			}else{
				@SuppressWarnings("unchecked")
				List<Map<String,Object>> list=(List<Map<String,Object>>)msg.obj;
				if(list==null || list.size()<=0){
					Toast.makeText(ZaixianyuyueSearchActivity.this, R.string.label_zxyy_data, Toast.LENGTH_LONG).show();
				}else{
					
					// Only the first delivered list is installed. A later one leaves the existing
					// adapter and its selection untouched.
					if(mSxlxAdapter == null){
						mSxlxAdapter =new MyAdapter(ZaixianyuyueSearchActivity.this,list);
						mSxlxSpinner.setAdapter(mSxlxAdapter);
					}
					
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler sjHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj==null){
				Toast.makeText(ZaixianyuyueSearchActivity.this, R.string.label_zxyy_data, Toast.LENGTH_LONG).show();
			}else{
				@SuppressWarnings("unchecked")
				List<Map<String,Object>> list=(List<Map<String,Object>>)msg.obj;
				if(list==null || list.size()<=0){
					Toast.makeText(ZaixianyuyueSearchActivity.this, R.string.label_zxyy_data, Toast.LENGTH_LONG).show();
				}else{
						// Unlike sxlxHandler, this replaces the adapter with a new MyAdapter on
						// every non-empty delivery.
						mSjAdapter =new MyAdapter(ZaixianyuyueSearchActivity.this,list);
						mSjSpinner.setAdapter(mSjAdapter);
				}
			}
			
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler xjHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj==null){
				Toast.makeText(ZaixianyuyueSearchActivity.this, R.string.label_zxyy_data, Toast.LENGTH_LONG).show();
			}else{
				@SuppressWarnings("unchecked")
				List<Map<String,Object>> list=(List<Map<String,Object>>)msg.obj;
				// On a null or empty list only the toast appears. The spinner stays empty because
				// the sj listener cleared it before the request.
				if(list==null || list.size()<=0){
					Toast.makeText(ZaixianyuyueSearchActivity.this, R.string.label_zxyy_data, Toast.LENGTH_LONG).show();
				}else{
					mXjAdapter =new MyAdapter(ZaixianyuyueSearchActivity.this,list);
					mXjSpinner.setAdapter(mXjAdapter);
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler pcsHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj==null){
				Toast.makeText(ZaixianyuyueSearchActivity.this, R.string.label_zxyy_data, Toast.LENGTH_LONG).show();
			}else{
				@SuppressWarnings("unchecked")
				List<Map<String,Object>> list=(List<Map<String,Object>>)msg.obj;
				// On a null or empty list the spinner stays empty, since the xj listener or
				// initPcsDic(null) already cleared it.
				if(list==null || list.size()<=0){
					Toast.makeText(ZaixianyuyueSearchActivity.this, R.string.label_zxyy_data, Toast.LENGTH_LONG).show();
				}else{
					mPcsAdapter =new MyAdapter(ZaixianyuyueSearchActivity.this,list);
					mPcsSpinner.setAdapter(mPcsAdapter);
				}
			}
		}
	};
	/**
	 * 初始化事项类别字典
	 */
	private void initSxlbDic(){
		// Each load shows the loading dialog here and its handler hides it, so the two loads at
		// start each show and hide it once.
		LoadingDialog.show(this, null);
		// The network work runs on a new thread because Android rejects network calls on the main
		// thread. The result is always posted, even when null, so the handler can hide the dialog
		// and report no data.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String,Object>> list=getSxlbList();
				Message msg=new Message();
				msg.obj=list;
				sxlxHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 初始化地市数据字典
	 */
	private void initSjDic(){
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String,Object>> list=getSjList();
				Message msg=new Message();
				msg.obj=list;
				sjHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 初始化县局数据字典
	 * @param parentId 上级ID
	 */
	private void initXjDic(final String parentId){
		System.out.println("===xj="+parentId);
		// A null or empty parent code starts no request and leaves mXjSpinner as it is. Callers
		// that need it empty clear it themselves, as the sj listener does.
		if(parentId==null || "".equals(parentId)){
			return;
		}
		
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String,Object>> list=getXjList(parentId);
				Message msg=new Message();
				msg.obj=list;
				xjHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 初始化派出所数据字典
	 * @param parentId 上级ID
	 */
	private void initPcsDic(final String parentId){
		System.out.println("===pcs="+parentId);
		if(parentId==null || "".equals(parentId)){
			// Unlike initXjDic, an empty parent also detaches the pcs adapter, so a call with null
			// doubles as a reset.
			mPcsSpinner.setAdapter(null);
			return;
		}			
		
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String,Object>> list=getPcsList(parentId);
				Message msg=new Message();
				msg.obj=list;
				pcsHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 事项类别
	 * @return List&lt;Map&lt;String,Object&gt;&gt;
	 */
	private List<Map<String,Object>> getSxlbList(){
		// Stays null unless the reply passes both checks below and its listParam text parses as a
		// JSON array. A null result makes the handler show the no-data toast.
		List<Map<String,Object>> list=null;
		
		Map<String,String> map=new HashMap<String,String>(1);
		JSONObject json=HttpPostUtil.getJSONObject(getString(R.string.zxyyGetSxlbUrl), map);
		// The reply must carry a boolean flat set to true. A missing key counts as false.
		if(json!=null && json.optBoolean("flat", false)){
			String listParmaString=json.optString("listParam");
			// optString yields an empty string for a missing key, so replies without listParam are
			// skipped here.
			if(listParmaString!=null && !"".equals(listParmaString)){
				try {
					JSONArray jsonAry=new JSONArray(listParmaString);
					list=new ArrayList<Map<String,Object>>(jsonAry.length());
					// If getJSONObject fails partway, the exception is caught below and the rows
					// built so far are returned. For example, a non-object at index 2 leaves a
					// list of 2 rows.
					for(int i=0;i<jsonAry.length();i++){
						JSONObject jsonObj=jsonAry.getJSONObject(i);
						// optString turns a missing mc or dm into an empty string, so rows never
						// hold null under these keys.
						String mc=jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm=jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String,Object> row=new HashMap<String, Object>(3);
						row.put(DATA_COLUM_NAME[0], mc);
						row.put(DATA_COLUM_NAME[1], dm);
						System.out.println("-----"+dm+"-----"+mc);
						// Only this list's rows carry isview: "1" when mc equals the literal here,
						// otherwise "0". The sxlx listener reads this flag to show or hide the
						// zxyy_pcs layout.
						if(mc.equals("治安")){
							row.put("isview", "1");
						}else{
							row.put("isview", "0");
						}
						list.add(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	/**
	 * 获取地市
	 * @return List&lt;Map&lt;String,Object&gt;&gt;
	 */
	private List<Map<String,Object>> getSjList(){
		List<Map<String,Object>> list=null;
		
		Map<String,String> map=new HashMap<String,String>(1);
		// Parses the same way as getSxlbList but adds no isview flag, and the request sends no
		// parameters.
		JSONObject json=HttpPostUtil.getJSONObject(getString(R.string.zxyyGetSjUrl), map);
		if(json!=null && json.optBoolean("flat", false)){
			String listParmaString=json.optString("listParam");
			if(listParmaString!=null && !"".equals(listParmaString)){
				try {
					JSONArray jsonAry=new JSONArray(listParmaString);
					list=new ArrayList<Map<String,Object>>(jsonAry.length());
					for(int i=0;i<jsonAry.length();i++){
						JSONObject jsonObj=jsonAry.getJSONObject(i);
						String mc=jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm=jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String,Object> row=new HashMap<String, Object>(3);
						row.put(DATA_COLUM_NAME[0], mc);
						row.put(DATA_COLUM_NAME[1], dm);
						list.add(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	/**
	 * 根据上级ID获取县局
	 * @param parentId 上级ID
	 * @return List&lt;Map&lt;String,Object&gt;&gt;
	 */
	private List<Map<String,Object>> getXjList(String parentId){
		System.out.println("初始县局数据字典=="+parentId);
		List<Map<String,Object>> list=null;
		
		Map<String,String> map=new HashMap<String,String>(1);
		// The chosen sj row's dm is sent as orgid to scope the xj list.
		map.put("orgid", parentId);
		JSONObject json=HttpPostUtil.getJSONObject(getString(R.string.zxyyGetXjUrl), map);
		if(json!=null && json.optBoolean("flat", false)){
			String listParmaString=json.optString("listParam");
			if(listParmaString!=null && !"".equals(listParmaString)){
				try {
					JSONArray jsonAry=new JSONArray(listParmaString);
					list=new ArrayList<Map<String,Object>>(jsonAry.length());
					for(int i=0;i<jsonAry.length();i++){
						JSONObject jsonObj=jsonAry.getJSONObject(i);
						String mc=jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm=jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String,Object> row=new HashMap<String, Object>(3);
						row.put(DATA_COLUM_NAME[0], mc);
						row.put(DATA_COLUM_NAME[1], dm);
						list.add(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	/**
	 * 根据上级ID获取派出所
	 * @param parentId 上级ID
	 * @return List&lt;Map&lt;String,Object&gt;&gt;
	 */
	private List<Map<String,Object>> getPcsList(String parentId){
		System.out.println("初始派出所数据字典=="+parentId);
		List<Map<String,Object>> list=null;
		
		Map<String,String> map=new HashMap<String,String>(1);
		// Here orgid carries the chosen xj row's dm.
		map.put("orgid", parentId);
		JSONObject json=HttpPostUtil.getJSONObject(getString(R.string.zxyyGetPcsUrl), map);
		if(json!=null && json.optBoolean("flat", false)){
			String listParmaString=json.optString("listParam");
			System.out.println("派出所listParam="+listParmaString);
			if(listParmaString!=null && !"".equals(listParmaString)){
				try {
					JSONArray jsonAry=new JSONArray(listParmaString);
					list=new ArrayList<Map<String,Object>>(jsonAry.length());
					for(int i=0;i<jsonAry.length();i++){
						JSONObject jsonObj=jsonAry.getJSONObject(i);
						String mc=jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm=jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String,Object> row=new HashMap<String, Object>(3);
						row.put(DATA_COLUM_NAME[0], mc);
						row.put(DATA_COLUM_NAME[1], dm);
						list.add(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	/**
	 * 设置下拉框事件
	 */
	private void setSpinnerListener(){
		initSxlbSpinnerListener();
		initSjSpinnerListener();
		initXjSpinnerListener();
		initSubmitButtonListener();
	}
	/**
	 * 事项类别下拉框事件
	 */
	private void initSxlbSpinnerListener(){
		if(mSxlxSpinner != null){
			mSxlxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the chosen row back as a map; each missing mc, dm or isview value
					// falls back to an empty string.
					MyAdapter adapter = (MyAdapter)mSxlxSpinner.getAdapter();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>)adapter.getItem(position);
					String dm = "";
					if(map.get(DATA_COLUM_NAME[1])!=null){
						dm = map.get(DATA_COLUM_NAME[1]).toString();
					}
					String mc = "";
					if(map.get(DATA_COLUM_NAME[0])!=null){
						mc = map.get(DATA_COLUM_NAME[0]).toString();
					}
					String isview = "";
					if(map.get("isview")!=null){
						isview = map.get("isview").toString();
					}
					System.out.println("dm="+dm+"   mc="+mc+"   isview="+isview);
					RelativeLayout layout = (RelativeLayout)findViewById(R.id.zxyy_pcs);
					// Only isview "1" shows the zxyy_pcs layout. Any other value, including an
					// empty one, hides it with GONE so it takes no space.
					if(isview.equals("1")){
						layout.setVisibility(View.VISIBLE);
					}else{
						layout.setVisibility(View.GONE);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
	}
	/**
	 * 地市下拉框事件
	 */
	private void initSjSpinnerListener(){
		if(mSjSpinner != null){
			mSjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Takes the chosen row's dm, or "" when it is absent. An empty dm makes
					// initXjDic start no request, which leaves the xj spinner empty.
					MyAdapter adapter = (MyAdapter)mSjSpinner.getAdapter();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>)adapter.getItem(position);
					String dm = "";
					if(map.get(DATA_COLUM_NAME[1])!=null){
						dm = map.get(DATA_COLUM_NAME[1]).toString();
					}
					String mc = "";
					if(map.get(DATA_COLUM_NAME[0])!=null){
						mc = map.get(DATA_COLUM_NAME[0]).toString();
					}
					// Selecting a city empties the county and station spinners, because their
					// entries belong to the previous city, and reloads the counties for its "dm"
					// code. Installing the new county adapter selects its first entry, which fires
					// the county listener and loads that county's stations.
					mXjSpinner.setAdapter(null);
					initXjDic(dm);
					initPcsDic(null);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	/**
	 * 县局下拉框事件
	 */
	private void initXjSpinnerListener(){
		if(mXjSpinner != null){
			mXjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// An empty dm on the chosen row makes initPcsDic send nothing and leave the
					// pcs spinner cleared.
					MyAdapter adapter = (MyAdapter)mXjSpinner.getAdapter();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>)adapter.getItem(position);
					String dm = "";
					if(map.get(DATA_COLUM_NAME[1])!=null){
						dm = map.get(DATA_COLUM_NAME[1]).toString();
					}
					String mc = "";
					if(map.get(DATA_COLUM_NAME[0])!=null){
						mc = map.get(DATA_COLUM_NAME[0]).toString();
					}
					// Cleared before the load so that pcs rows of the previous xj row can't be
					// picked while the new request runs.
					mPcsSpinner.setAdapter(null);
					initPcsDic(dm);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	/**
	 * 提交按钮事件
	 */
	private void initSubmitButtonListener(){
		if(mSubmitButton != null){
			mSubmitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					@SuppressWarnings("unchecked")
					Map<String, Object> sxlxItemMap = (Map<String, Object>)mSxlxSpinner.getSelectedItem();
					@SuppressWarnings("unchecked")
					Map<String, Object> sjItemMap = (Map<String, Object>)mSjSpinner.getSelectedItem();
					@SuppressWarnings("unchecked")
					Map<String, Object> xjItemMap = (Map<String, Object>)mXjSpinner.getSelectedItem();
					@SuppressWarnings("unchecked")
					Map<String, Object> pcsItemMap = (Map<String, Object>)mPcsSpinner.getSelectedItem();
					
				
					String sxlxDm = "";
					if(sxlxItemMap!=null && sxlxItemMap.get(DATA_COLUM_NAME[1])!=null){
						sxlxDm=sxlxItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					String sjDm = "";
					if(sjItemMap!=null && sjItemMap.get(DATA_COLUM_NAME[1])!=null){
						sjDm=sjItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					String xjDm = "";
					if(xjItemMap!=null && xjItemMap.get(DATA_COLUM_NAME[1])!=null){
						xjDm=xjItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					String pcsDm = "";
					if(pcsItemMap!=null && pcsItemMap.get(DATA_COLUM_NAME[1])!=null){
						pcsDm=pcsItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					System.out.println("sxlxText=="+sxlxDm+"   pcsText=="+pcsDm);
					String sxmcText = mSxmcEditText.getText().toString();
					
					// Only the sj code is required. The sxlx code, the xj code and the typed text
					// may be empty and are passed on as they are.
					if(sjDm!=null && !"".equals(sjDm)){
						// The same values go into the Bundle as separate strings and into
						// paramMap, a HashMap sent with putSerializable, under the
						// TRANSFER_DATA_COLUM_NAME keys. The title comes from label_zxyy_list.
						HashMap<String, Object> map = new HashMap<String, Object>(4);
						Intent intent=new Intent(ZaixianyuyueSearchActivity.this, ZaixianyuyueListActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("title", getString(R.string.label_zxyy_list));
						bundle.putString(TRANSFER_DATA_COLUM_NAME[0], sxlxDm);
						bundle.putString(TRANSFER_DATA_COLUM_NAME[1], sjDm);
						bundle.putString(TRANSFER_DATA_COLUM_NAME[2], xjDm);
						bundle.putString(TRANSFER_DATA_COLUM_NAME[3], sxmcText);
						map.put(TRANSFER_DATA_COLUM_NAME[0], sxlxDm);
						map.put(TRANSFER_DATA_COLUM_NAME[1], sjDm);
						map.put(TRANSFER_DATA_COLUM_NAME[2], xjDm);
						map.put(TRANSFER_DATA_COLUM_NAME[3], sxmcText);
						// pcsdm is added only when the sxlx code is "1"; this checks dm and is
						// separate from the isview flag that shows the layout. For example, sxlx
						// "1", sj "A" and no xj or pcs rows give sjdm "A", xjdm "" and pcsdm "".
						// Any other sxlx code leaves pcsdm out entirely.
						if(sxlxDm.equals("1")) {
							bundle.putString(TRANSFER_DATA_COLUM_NAME[4], pcsDm);
							map.put(TRANSFER_DATA_COLUM_NAME[4], pcsDm);
						}
						bundle.putSerializable("paramMap", map);
						intent.putExtras(bundle);
						startActivity(intent);
						// Replaces the default transition with the platform fade-in and fade-out
						// animations.
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}else{
						// With no sj code the form stays open: focus moves to mSjSpinner and
						// hint_zxyy_search_sj is shown.
						mSjSpinner.requestFocus();
						Toast.makeText(ZaixianyuyueSearchActivity.this, R.string.hint_zxyy_search_sj, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
