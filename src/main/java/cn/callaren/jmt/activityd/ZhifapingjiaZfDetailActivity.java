/*
 * Shows one evaluation item passed in the launching Intent and collects a rating form for it: a
 * city, county and town picked from cascading spinners, an ID number, a phone number, a remark and
 * seven star ratings. Area lists are fetched on background threads and handed back through
 * Handlers to the UI thread, where they become spinner adapters. Choosing a city loads its
 * counties, and choosing a county loads its towns. The submit button checks the form in a fixed
 * order and, when every check passes, builds a request keyed by DETAIL_COLUM_NAME and posts it on
 * another thread. The result handler shows the server's message, or closes the screen when the
 * "flat" flag is true.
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
import android.widget.RatingBar;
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

public class ZhifapingjiaZfDetailActivity extends Activity{

	/**
	 * Keys of each area entry in a dictionary response. Only "mc" (index 0) and "dm" (index 1) are
	 * read. The "dm" value is what the spinners pass on as a parent code and what submit sends.
	 */
	public static final String[] DATA_COLUM_NAME={"mc", "dm", "id"};
	/**
	 * Intent extra keys. onCreate reads indices 0, 1, 3 and 5 (itemid, title, pjlxmc, fqdwmc). The
	 * two keys at indices 2 and 4 are not read in this class.
	 */
	public static final String[] TRANS_COLUM_NAME={"itemid", "title", "pjlxdm", "pjlxmc", "fqdwdm", "fqdwmc"};
	/**
	 * Request keys for the save call, 17 in all. The submit handler fills them with a running
	 * index, so its value order must match this array: the four item fields, three area codes, ID
	 * number, phone and remark, then the seven ratings in form order.
	 */
	public static final String[] DETAIL_COLUM_NAME={"itemid", "title", "pjlxmc", "fqdwmc","sjdm", "xjdm", "xzdm", "sfzh", "dh", "mark", "xcczxlratingnum", "cjbssdratingnum", "mjzfbstdratingnum", "zfbsxlratingnum", "zfgzqkratingnum", "ljqkratingnum", "cljgratingnum"};
	
	private TextView textview = null;
	private ImageButton imagebutton = null;
	private TextView mPjlxTextView = null;
	private TextView mFqdwMcTextView = null;
	private TextView mTitleTextView = null;
	private Spinner mSjSpinner = null;
	private Spinner mXjSpinner = null;
	private Spinner mXzSpinner = null;
	private EditText mSfzhEditText = null;
	private EditText mDhEditText = null;

	private RatingBar mXcczxlRatingBar=null;
	private RatingBar mCjbssdRatingBar=null;
	private RatingBar mMjzfbstdRatingBar=null;
	private RatingBar mZfbsxlRatingBar=null;
	private RatingBar mZfgzqkRatingBar=null;
	private RatingBar mLjqkRatingBar=null;
	private RatingBar mCljgRatingBar=null;
		
	private TextView mXcczxlTextView = null;
	private TextView mCjbssdTextView = null;
	private TextView mMjzfbstdTextView = null;
	private TextView mZfbsxlTextView = null;
	private TextView mZfgzqkTextView = null;
	private TextView mLjqkTextView = null;
	private TextView mCljgTextView = null;
	private EditText mMarkEditText = null;
	
	private Button mSubmitButton = null;
	
	
	/**
	 * Each adapter is replaced whenever its list arrives. The county and town spinners have their
	 * adapters set to null when a higher level changes.
	 */
	private MyAdapter mSjAdapter = null;
	private MyAdapter mXjAdapter = null;
	private MyAdapter mXzAdapter = null;
		
	/**
	 * Item fields read from the Intent. They are shown in the header and form, and sent back
	 * unchanged in the save request.
	 */
	private String pjItemId = null;
	private String title = null;
	private String pjlxmc = null;
	private String fqdwmc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_zhifapingjia_zf);

		// getExtras() is used without a null check, so the launching Intent must carry extras. A
		// missing key yields null, which is then shown and sent as it is.
		Bundle bundle =  this.getIntent().getExtras();
		this.pjItemId =  bundle.getString(TRANS_COLUM_NAME[0]);
		this.title =  bundle.getString(TRANS_COLUM_NAME[1]);
		this.pjlxmc =  bundle.getString(TRANS_COLUM_NAME[3]);
		this.fqdwmc =  bundle.getString(TRANS_COLUM_NAME[5]);
		
		this.textview = (TextView)this.findViewById(R.id.titlebase_textview);
		this.imagebutton = (ImageButton)this.findViewById(R.id.titlebase_imagebutton);
		this.mPjlxTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_pjlx);
		this.mFqdwMcTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_fqdwmc);
		this.mTitleTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_title);
		this.mSjSpinner = (Spinner)this.findViewById(R.id.spinner_zfpj_zf_sj);
		this.mXjSpinner = (Spinner)this.findViewById(R.id.spinner_zfpj_zf_xj);
		this.mXzSpinner = (Spinner)this.findViewById(R.id.spinner_zfpj_zf_xz);
		this.mSfzhEditText = (EditText)this.findViewById(R.id.edittext_zfpj_zf_sfzh);
		this.mDhEditText = (EditText)this.findViewById(R.id.edittext_zfpj_zf_dh);
		
		this.mXcczxlRatingBar = (RatingBar)this.findViewById(R.id.ratingbar_zfpj_zf_xcczxl);
		this.mCjbssdRatingBar = (RatingBar)this.findViewById(R.id.ratingbar_zfpj_zf_cjbssd);
		this.mMjzfbstdRatingBar = (RatingBar)this.findViewById(R.id.ratingbar_zfpj_zf_mjzfbstd);
		this.mZfbsxlRatingBar = (RatingBar)this.findViewById(R.id.ratingbar_zfpj_zf_zfbsxl);
		this.mZfgzqkRatingBar = (RatingBar)this.findViewById(R.id.ratingbar_zfpj_zf_zfgzqk);
		this.mLjqkRatingBar = (RatingBar)this.findViewById(R.id.ratingbar_zfpj_zf_ljqk);
		this.mCljgRatingBar = (RatingBar)this.findViewById(R.id.ratingbar_zfpj_zf_cljg);
		
		// Text labels beside the seven rating bars. MyRatingChangeListener writes the word for the
		// current step into them.
		this.mXcczxlTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_xcczxl);
		this.mCjbssdTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_cjbssd);
		this.mMjzfbstdTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_mjzfbstd);
		this.mZfbsxlTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_zfbsxl);
		this.mZfgzqkTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_zfgzqk);
		this.mLjqkTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_ljqk);
		this.mCljgTextView = (TextView)this.findViewById(R.id.textview_zfpj_zf_cljg);
		this.mMarkEditText = (EditText)this.findViewById(R.id.edittext_zfpj_zf_mark);
		
		this.mSubmitButton = (Button)this.findViewById(R.id.button_zfpj_zf_tijiao);
		
		this.textview.setText(this.title);
		// The title bar's image button closes the screen without saving anything.
		this.imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhifapingjiaZfDetailActivity.this.finish();
			}
		});

		this.mPjlxTextView.setText(this.pjlxmc);
		this.mFqdwMcTextView.setText(this.fqdwmc);
		this.mTitleTextView.setText(this.title);
		
		// initSjDic only starts a thread here. Its result comes back through sjHandler on a later
		// pass of the UI message loop, after onCreate has returned. By then the spinner listeners
		// set up below are in place, so they are ready when the city adapter is installed and its
		// first selection fires.
		this.initDicData();
		this.setSpinnerListener();
		
		this.setRatingListener();
	}

	/**
	 * Only the city list is fetched at start. The county and town calls return at once on a
	 * null parent and wait for a selection.
	 */
	private void initDicData(){
		this.initSjDic();
		this.initXjDic(null);
		this.initXzDic(null);
	}

	/**
	 * Shows the loading dialog and fetches the city list on a new thread, which keeps the blocking
	 * request off the UI thread. It then posts the list to sjHandler; the list may be null.
	 */
	private void initSjDic(){
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> list = getSjList();
				Message msg = new Message();
				msg.obj = list;
				ZhifapingjiaZfDetailActivity.this.sjHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Loads the counties under a city code. initDicData calls it with null and the city listener
	 * calls it with the chosen "dm". A null or empty code returns before the dialog is shown, so
	 * no hide is left pending.
	 */
	private void initXjDic(final String parentId){
		if (null==parentId || "".equals(parentId)) {	//只有上级不为空的时候才初始化下级字典
			return;
		}
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> list = getXjList(parentId);
				Message msg = new Message();
				msg.obj = list;
				ZhifapingjiaZfDetailActivity.this.xjHandler.sendMessage(msg);
			}
		}).start();
	}
	

	/**
	 * Loads the towns under a county code. It goes through getXjList, the same request the county
	 * list uses, but posts to xzHandler, so the result lands in the town spinner.
	 */
	private void initXzDic(final String parentId){
		if (null==parentId || "".equals(parentId)) { //只有上级不为空的时候才初始化街镇字典
			return;
		}
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> list = getXjList(parentId);
				Message msg = new Message();
				msg.obj = list;
				ZhifapingjiaZfDetailActivity.this.xzHandler.sendMessage(msg);
			}
		}).start();
	}
	
	
	/**
	 * The handlers are built as fields while the activity is constructed on the UI thread, so
	 * handleMessage runs there and may touch views. Each one hides the dialog first. It then
	 * treats a null result and an empty list alike, showing its level's no-data toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sjHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			LoadingDialog.hide();
			if (null == msg.obj) {
				Toast.makeText(ZhifapingjiaZfDetailActivity.this, R.string.label_zfpj_sj_no_data, Toast.LENGTH_LONG).show();
			}else{

				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>)msg.obj;
				if (null!=list && list.size()>0) {
					mSjAdapter = new MyAdapter(ZhifapingjiaZfDetailActivity.this, list);
					mSjSpinner.setAdapter(mSjAdapter);
				}else{
					Toast.makeText(ZhifapingjiaZfDetailActivity.this, R.string.label_zfpj_sj_no_data, Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	
	@SuppressLint("HandlerLeak")
	private Handler xjHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			LoadingDialog.hide();
			if (null == msg.obj) {
				Toast.makeText(ZhifapingjiaZfDetailActivity.this, R.string.label_zfpj_xj_no_data, Toast.LENGTH_LONG).show();
			}
			else{

				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>)msg.obj;
				if (null!=list && list.size()>0) {
					// Installing a non-empty county list selects its first entry as well. That
					// fires the county listener, which starts the town load.
					mXjAdapter = new MyAdapter(ZhifapingjiaZfDetailActivity.this, list);
					mXjSpinner.setAdapter(mXjAdapter);		
				}else{
					Toast.makeText(ZhifapingjiaZfDetailActivity.this, R.string.label_zfpj_xj_no_data, Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	
	@SuppressLint("HandlerLeak")
	private Handler xzHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			LoadingDialog.hide();
			if (null == msg.obj) {
				Toast.makeText(ZhifapingjiaZfDetailActivity.this, R.string.label_zfpj_xz_no_data, Toast.LENGTH_LONG).show();
			}
			else{
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>)msg.obj;
				if (null!=list && list.size()>0) {
					mXzAdapter = new MyAdapter(ZhifapingjiaZfDetailActivity.this, list);
					mXzSpinner.setAdapter(mXzAdapter);
				}else{
					Toast.makeText(ZhifapingjiaZfDetailActivity.this, R.string.label_zfpj_xz_no_data, Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	

	/**
	 * Posts an empty parameter map to the city URL. It returns null when there is no response,
	 * when "flat" is false or absent, or when "listParam" is empty. sjHandler shows the no-data
	 * toast for null.
	 */
	private List<Map<String, Object>> getSjList(){
		List<Map<String, Object>> list = null;
		Map<String, String> map = new HashMap<String, String>(1);
		JSONObject json = HttpPostUtil.getJSONObject(this.getString(R.string.zfpjGetSjUrl), map);
		if (null!=json && json.optBoolean("flat", false)) {
			String listParmaString = json.optString("listParam");
			if (null!=listParmaString && !"".equals(listParmaString)) {
				try {
					// "listParam" is read as text and parsed into an array here. If an element
					// fails to parse, the exception is printed and the entries read so far are
					// returned.
					JSONArray jsonAry = new JSONArray(listParmaString);
					list = new ArrayList<Map<String,Object>>(jsonAry.length());
					// Example: {"flat":true,"listParam":"[{\"mc\":\"A\",\"dm\":\"01\"}]"} yields
					// one map, {mc=A, dm=01}.
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						// Each value is stored back under the key it came from. The "id" field is
						// not copied.
						String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String, Object> item = new HashMap<String, Object>(3);
						item.put(DATA_COLUM_NAME[0], mc);
						item.put(DATA_COLUM_NAME[1], dm);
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
	 * Parses the same way as getSjList, but sends the parent code under "dm" to the county URL. It
	 * serves both the county and the town lists.
	 */
	private List<Map<String, Object>> getXjList(String parentId){
		List<Map<String, Object>> list = null;
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("dm", parentId);
		JSONObject json = HttpPostUtil.getJSONObject(this.getString(R.string.zfpjGetXjUrl), map);
		if (null!=json && json.optBoolean("flat", false)) {
			String listParmaString = json.optString("listParam");
			if (null!=listParmaString && !"".equals(listParmaString)) {
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					list = new ArrayList<Map<String,Object>>(jsonAry.length());
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String, Object> item = new HashMap<String, Object>(3);
						item.put(DATA_COLUM_NAME[0], mc);
						item.put(DATA_COLUM_NAME[1], dm);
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
	 * Besides the two area spinners, this also wires the submit button. The town spinner gets no
	 * listener, since nothing reads the town choice until submit.
	 */
	private void setSpinnerListener(){
		this.initSjSpinnerListener();
		this.initXjSpinnerListener();
		this.initSubmitButtonListener();
	}
	
	private void initSjSpinnerListener(){
		if (null!=ZhifapingjiaZfDetailActivity.this.mSjSpinner) {
			ZhifapingjiaZfDetailActivity.this.mSjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The chosen entry is read by position from the adapter most recently
					// installed by sjHandler.
					MyAdapter adapter = (MyAdapter)ZhifapingjiaZfDetailActivity.this.mSjSpinner.getAdapter();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>)adapter.getItem(position);
					// The "dm" code of the chosen city, not its display name, is the parent id
					// for the county request.
					String dm="";
					if (null!=map.get(DATA_COLUM_NAME[1])) {
						dm = map.get(DATA_COLUM_NAME[1]).toString();
					}else{dm="";}
					// An adapter set on a spinner makes it report its first item as selected.
					// Loading one level therefore starts the next level's load without any user
					// action. The lists of the previous city go first.
					mXjSpinner.setAdapter(null);
					mXzSpinner.setAdapter(null);
					// An entry without a code leaves both lower spinners empty and starts no
					// request.
					if (!TextUtils.isEmpty(dm)) {
						initXjDic(dm);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * Mirrors the city listener one level down. The previous towns are dropped, and the chosen
	 * county's "dm" starts the town load.
	 */
	private void initXjSpinnerListener(){
		if (null!=ZhifapingjiaZfDetailActivity.this.mXjSpinner) {
			ZhifapingjiaZfDetailActivity.this.mXjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MyAdapter adapter = (MyAdapter)ZhifapingjiaZfDetailActivity.this.mXjSpinner.getAdapter();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>)adapter.getItem(position);
					String dm="";
					if (null!=map.get(DATA_COLUM_NAME[1])) {
						dm = map.get(DATA_COLUM_NAME[1]).toString();
					}else{dm="";}
					mXzSpinner.setAdapter(null);
					if (!TextUtils.isEmpty(dm)) {
						initXzDic(dm);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	private void initSubmitButtonListener(){
		if (null!=ZhifapingjiaZfDetailActivity.this.mSubmitButton) {
			ZhifapingjiaZfDetailActivity.this.mSubmitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					@SuppressWarnings("unchecked")
					Map<String, Object> sjItemMap = (Map<String, Object>)ZhifapingjiaZfDetailActivity.this.mSjSpinner.getSelectedItem();
					@SuppressWarnings("unchecked")
					Map<String, Object> xjItemMap = (Map<String, Object>)ZhifapingjiaZfDetailActivity.this.mXjSpinner.getSelectedItem();
					@SuppressWarnings("unchecked")
					Map<String, Object> xzItemMap = (Map<String, Object>)ZhifapingjiaZfDetailActivity.this.mXzSpinner.getSelectedItem();
					
					// Each area value is the selected item's "dm" code. County and town fall back
					// to "" when their spinner is empty, and only the city is checked before
					// sending.
					String sjText = "";
					if (null!=sjItemMap && null!=sjItemMap.get(DATA_COLUM_NAME[1])) {
						sjText = sjItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					String xjText = "";
					if (null!=xjItemMap && null!=xjItemMap.get(DATA_COLUM_NAME[1])) {
						xjText = xjItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					String xzText = "";
					if (null!=xzItemMap && null!=xzItemMap.get(DATA_COLUM_NAME[1])) {
						xzText = xzItemMap.get(DATA_COLUM_NAME[1]).toString();
					}
					
					// The three text fields are sent as typed. The ID number and phone are checked
					// below, and the remark may be empty.
					String sfzhText = ZhifapingjiaZfDetailActivity.this.mSfzhEditText.getText().toString();
					String dhText = ZhifapingjiaZfDetailActivity.this.mDhEditText.getText().toString();
					String markText = ZhifapingjiaZfDetailActivity.this.mMarkEditText.getText().toString();
					//各项等级评分(1-不了解、2-不满意、3-较满意、4-满意)
					long mXcczxlRatingNum = Math.round(Math.ceil(ZhifapingjiaZfDetailActivity.this.mXcczxlRatingBar.getRating()));
					long mCjbssdRatingNum = Math.round(Math.ceil(ZhifapingjiaZfDetailActivity.this.mCjbssdRatingBar.getRating()));
					long mMjzfbstdRatingNum = Math.round(Math.ceil(ZhifapingjiaZfDetailActivity.this.mMjzfbstdRatingBar.getRating()));
					long mZfbsxlRatingNum = Math.round(Math.ceil(ZhifapingjiaZfDetailActivity.this.mZfbsxlRatingBar.getRating()));
					long mZfgzqkRatingNum = Math.round(Math.ceil(ZhifapingjiaZfDetailActivity.this.mZfgzqkRatingBar.getRating()));
					long mLjqkRatingNum = Math.round(Math.ceil(ZhifapingjiaZfDetailActivity.this.mLjqkRatingBar.getRating()));
					long mCljgRatingNum = Math.round(Math.ceil(ZhifapingjiaZfDetailActivity.this.mCljgRatingBar.getRating()));
					
					// Checks run in a fixed order: city, ID number present and valid, phone
					// present and valid, then the seven ratings in form order. Only the first
					// failure is reported per click.
					if (null==sjText || "".equals(sjText)) {
						ZhifapingjiaZfDetailActivity.this.mSjSpinner.requestFocus();
						Toast.makeText(ZhifapingjiaZfDetailActivity.this, R.string.hint_zfpj_detail_fz_sj, Toast.LENGTH_LONG).show();
					}else{
						if (TextUtils.isEmpty(sfzhText)) {
							ZhifapingjiaZfDetailActivity.this.mSfzhEditText.requestFocus();
							ZhifapingjiaZfDetailActivity.this.mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>"+ZhifapingjiaZfDetailActivity.this.getString(R.string.hint_zfpj_detail_fz_sfzh)+"</font>"));
						}else{
							// The format checks are left to CommonUtil. When the ID number or
							// phone fails, the field gets focus and its error text is wrapped in a
							// red font tag and passed to setError.
							if (!CommonUtil.isIDCard(sfzhText)) {
								ZhifapingjiaZfDetailActivity.this.mSfzhEditText.requestFocus();
								ZhifapingjiaZfDetailActivity.this.mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>"+ZhifapingjiaZfDetailActivity.this.getString(R.string.hint_zfpj_detail_fz_sfzh_no_valid)+"</font>"));
							}
							else if (TextUtils.isEmpty(dhText)) {
								ZhifapingjiaZfDetailActivity.this.mDhEditText.requestFocus();
								ZhifapingjiaZfDetailActivity.this.mDhEditText.setError(Html.fromHtml("<font color=#ff0000>"+ZhifapingjiaZfDetailActivity.this.getString(R.string.hint_zfpj_detail_fz_dh)+"</font>"));
							}
							else if (!CommonUtil.isPhoneNumber(dhText) ) {
								ZhifapingjiaZfDetailActivity.this.mDhEditText.requestFocus();
								ZhifapingjiaZfDetailActivity.this.mDhEditText.setError(Html.fromHtml("<font color=#ff0000>"+ZhifapingjiaZfDetailActivity.this.getString(R.string.hint_zfpj_detail_fz_dh_no_valid)+"</font>"));
							}
							else if (0==mXcczxlRatingNum) {
								Toast.makeText(ZhifapingjiaZfDetailActivity.this, "请对现场处置效率评分", Toast.LENGTH_SHORT).show();
							}
							else if (0==mCjbssdRatingNum) {
								Toast.makeText(ZhifapingjiaZfDetailActivity.this, "请对出警、办事速度评分", Toast.LENGTH_SHORT).show();
							}
							
							else if (0==mMjzfbstdRatingNum) {
								Toast.makeText(ZhifapingjiaZfDetailActivity.this, "请对民警执法、办事态度评分", Toast.LENGTH_SHORT).show();
							}
							
							else if (0==mZfbsxlRatingNum) {
								Toast.makeText(ZhifapingjiaZfDetailActivity.this, "请对执法、办事效率评分", Toast.LENGTH_SHORT).show();
							}
							else if (0==mZfgzqkRatingNum) {
								Toast.makeText(ZhifapingjiaZfDetailActivity.this, "请对执法公正情况评分", Toast.LENGTH_SHORT).show();
							}
							else if (0==mLjqkRatingNum) {
								Toast.makeText(ZhifapingjiaZfDetailActivity.this, "请对廉洁情况评分", Toast.LENGTH_SHORT).show();
							}
							else if (0==mCljgRatingNum) {
								Toast.makeText(ZhifapingjiaZfDetailActivity.this, "请对处理结果评分", Toast.LENGTH_SHORT).show();
							}
							else{
								// Reached only when every check passes. Each put uses i and then
								// advances it, so the 17 values line up with DETAIL_COLUM_NAME
								// from index 0 to 16. Adding a value here without a matching key
								// there would shift every later field.
								Map<String, String> mapRequest = new HashMap<String, String>(10);
								int i=0;
								mapRequest.put(DETAIL_COLUM_NAME[i++], ZhifapingjiaZfDetailActivity.this.pjItemId);
								mapRequest.put(DETAIL_COLUM_NAME[i++], ZhifapingjiaZfDetailActivity.this.title);
								mapRequest.put(DETAIL_COLUM_NAME[i++], ZhifapingjiaZfDetailActivity.this.pjlxmc);
								mapRequest.put(DETAIL_COLUM_NAME[i++], ZhifapingjiaZfDetailActivity.this.fqdwmc);
								mapRequest.put(DETAIL_COLUM_NAME[i++], sjText);
								mapRequest.put(DETAIL_COLUM_NAME[i++], xjText);
								mapRequest.put(DETAIL_COLUM_NAME[i++], xzText);
								mapRequest.put(DETAIL_COLUM_NAME[i++], sfzhText);
								mapRequest.put(DETAIL_COLUM_NAME[i++], dhText);
								mapRequest.put(DETAIL_COLUM_NAME[i++], markText);
								mapRequest.put(DETAIL_COLUM_NAME[i++], String.valueOf(mXcczxlRatingNum));
								mapRequest.put(DETAIL_COLUM_NAME[i++], String.valueOf(mCjbssdRatingNum));
								mapRequest.put(DETAIL_COLUM_NAME[i++], String.valueOf(mMjzfbstdRatingNum));
								mapRequest.put(DETAIL_COLUM_NAME[i++], String.valueOf(mZfbsxlRatingNum));
								mapRequest.put(DETAIL_COLUM_NAME[i++], String.valueOf(mZfgzqkRatingNum));
								mapRequest.put(DETAIL_COLUM_NAME[i++], String.valueOf(mLjqkRatingNum));
								mapRequest.put(DETAIL_COLUM_NAME[i++], String.valueOf(mCljgRatingNum));
								ZhifapingjiaZfDetailActivity.this.saveData(mapRequest);
							}
						}
					}
				}
			});
		}
	}
	/**
	 * Receives the save response. A null object counts as a failed submit. Otherwise "flat"
	 * decides between showing the server's "msg" and closing the screen; a fallback text is shown
	 * when "msg" is absent.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			LoadingDialog.hide();
			if (null == msg.obj) {
				Toast.makeText(ZhifapingjiaZfDetailActivity.this, R.string.submit_data_error_text, Toast.LENGTH_LONG).show();
			}
			else{
				JSONObject jsonObj = (JSONObject)msg.obj;
				boolean isSuccess = jsonObj.optBoolean("flat", false);
				String message = jsonObj.optString("msg", getString(R.string.submit_data_error_text));
				if (!isSuccess) {
					Toast.makeText(ZhifapingjiaZfDetailActivity.this, message, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ZhifapingjiaZfDetailActivity.this, "操作成功", Toast.LENGTH_LONG).show();
					ZhifapingjiaZfDetailActivity.this.finish();
				}
			}
		};
	};

	/**
	 * Each bar gets its own listener. Its index, from 1 to 7, matches the form order and picks the
	 * label beside that bar.
	 */
	private void setRatingListener(){
		this.mXcczxlRatingBar.setOnRatingBarChangeListener(new MyRatingChangeListener(1));
		this.mCjbssdRatingBar.setOnRatingBarChangeListener(new MyRatingChangeListener(2));
		this.mMjzfbstdRatingBar.setOnRatingBarChangeListener(new MyRatingChangeListener(3));
		this.mZfbsxlRatingBar.setOnRatingBarChangeListener(new MyRatingChangeListener(4));
		this.mZfgzqkRatingBar.setOnRatingBarChangeListener(new MyRatingChangeListener(5));
		this.mLjqkRatingBar.setOnRatingBarChangeListener(new MyRatingChangeListener(6));
		this.mCljgRatingBar.setOnRatingBarChangeListener(new MyRatingChangeListener(7));
	}

	/**
	 * ratingIndex picks which label this bar updates, from 1 to 7 in form order. Any other value
	 * changes nothing.
	 */
	private class MyRatingChangeListener implements RatingBar.OnRatingBarChangeListener{
		/**
		 * Set once in the constructor. The value -1 is held only until the constructor runs.
		 */
		private int ratingIndex = -1;
		public MyRatingChangeListener(int ratingIndex){
			this.ratingIndex = ratingIndex;
		}
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Uses the same ceiling-and-round step as submit, so the label agrees with the number
			// that will be sent. For example, 3.5 shows the text for 4.
			long num = Math.round(Math.ceil(rating));
			switch (this.ratingIndex) {
			case 1: //现场处置效率(xcczxl)
				ZhifapingjiaZfDetailActivity.this.mXcczxlTextView.setText(num2String(num));
				break;
			case 2: //出警办事速度(cjbssd)
				ZhifapingjiaZfDetailActivity.this.mCjbssdTextView.setText(num2String(num));
				break;
			case 3: //民警执法办事态度(mjzfbstd)
				ZhifapingjiaZfDetailActivity.this.mMjzfbstdTextView.setText(num2String(num));
				break;
			case 4: //执法、办事效率(zfbsxl)
				ZhifapingjiaZfDetailActivity.this.mZfbsxlTextView.setText(num2String(num));
				break;
			case 5: //执法公正情况(zfgzqk)
				ZhifapingjiaZfDetailActivity.this.mZfgzqkTextView.setText(num2String(num));
				break;
			case 6: //廉洁情况(ljqk)
				ZhifapingjiaZfDetailActivity.this.mLjqkTextView.setText(num2String(num));
				break;
			case 7: //处理结果(cljg)
				ZhifapingjiaZfDetailActivity.this.mCljgTextView.setText(num2String(num));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Maps a rating step to its label. Steps 1 to 4 each have a word, while 0 and any other value
	 * give null.
	 */
	private String num2String(long num){
		String result = null;
		int code = (int)num;
		switch (code) {
		case 0://未操作
			break;
		case 1: //不了解
			result = "不了解";
			break;
		case 2: //不满意
			result = "不满意";
			break;
		case 3: //较满意
			result = "较满意";
			break;
		case 4: //满意
			result = "满意";
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Shows a wait dialog with a message, then sends the request on a new thread. The JSON reply,
	 * which may be null, is posted to handler, and handler hides the dialog.
	 */
	private void saveData(final Map<String, String> paramMap){
		LoadingDialog.show(this, this.getString(R.string.hint_yewuzixun_submit_please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObj = RequestService.sendReq(ZhifapingjiaZfDetailActivity.this.getString(R.string.zfpjZfSaveDetailUrl), paramMap);
				Message msg = new Message();
				msg.obj = jsonObj;
				ZhifapingjiaZfDetailActivity.this.handler.sendMessage(msg);
			}
		}).start();
	}
	
}
