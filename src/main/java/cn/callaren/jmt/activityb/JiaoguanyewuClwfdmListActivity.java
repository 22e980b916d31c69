/*
 * Lists offence codes matching a code received from JiaoguanyewuClwfdmActivity. onCreate reads
 * that code, sets up the title bar and row clicks, then calls fetchListData. fetchListData shows a
 * loading dialog and runs getWfdmList on a background thread. The rows reach handler as a Message
 * and are bound to the ListView through a SimpleAdapter. Tapping a row opens
 * JiaoguanyewuClwfdmDetailActivity with that row's code, name and id. The detail screen also reads
 * its extras and JSON fields through the static column-name arrays.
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

public class JiaoguanyewuClwfdmListActivity extends Activity {

	/**
	 * This value serves as both the Bundle key for the incoming code and the request parameter
	 * name; "dm" is also DATA_COLUM_NAME[0].
	 */
	public static String CLWF_DM = "dm";
	
	//列表数据数据库字段名称
	public static final String[] DATA_COLUM_NAME = new String[]{"dm", "mc", "id"};
	
	/**
	 * These are the adapter's source keys, matched by position to label_item_num, label_clfm_dm
	 * and label_clfm_mc; the id is kept in each row but not displayed.
	 */
	public static final String[] INFO_COLUM_NAME = new String[]{"num", DATA_COLUM_NAME[0], DATA_COLUM_NAME[1]};
	
	//标题
	private ImageButton imagebutton = null;
	private TextView textview = null;
	
	private ListView mListView;
	
	private SimpleAdapter mAdapter = null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			
			// A null list means there was no reply, the reply's "flat" was not true, "listParam"
			// was empty, or the array text could not be parsed.
			if (msg.obj == null) {
				
				//提示无数据
				Toast.makeText(JiaoguanyewuClwfdmListActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (list == null || list.size() <= 0) {
					
					//提示无数据
					Toast.makeText(JiaoguanyewuClwfdmListActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
					
				} else {
					// The adapter is created only on the first non-empty reply; a later reply
					// would not replace the rows already shown.
					if (mAdapter == null) {
						mAdapter = new SimpleAdapter(JiaoguanyewuClwfdmListActivity.this, list, R.layout.list_jiaoguanyewu_clwfdm, 
								INFO_COLUM_NAME, new int[]{R.id.label_item_num, R.id.label_clfm_dm, R.id.label_clfm_mc});
						mListView.setAdapter(mAdapter);
					}
				}
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoguanyewu_clwfdm_list);
		
			//获取从违法代码查询Activity传值
			Bundle bundle = getIntent().getExtras();
			final String dm = bundle.getString(CLWF_DM);
			
			//标题控件
			textview = (TextView)findViewById(R.id.titlebase_textview);
			imagebutton = (ImageButton)findViewById(R.id.titlebase_imagebutton);
			
			//列表
			mListView = (ListView) findViewById(R.id.listView1);
			
			textview.setText(R.string.label_jgyw_clwf_wfdm_list);
			
			imagebutton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					JiaoguanyewuClwfdmListActivity.this.finish();
				}
			});
			
			//违法代码列表 点击事件
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The item is one of the HashMap rows built in getWfdmList.
					ListAdapter adapter = mListView.getAdapter();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
					
					// Defaults of "" mean missing keys give empty extras rather than null, and an
					// empty itemId makes the detail screen skip its request.
					String dm = "", mc = "", itemId = "";
					if (map.get(DATA_COLUM_NAME[0]) != null) {
						dm = map.get(DATA_COLUM_NAME[0]).toString();
					}
					if (map.get(DATA_COLUM_NAME[1]) != null) {
						mc = map.get(DATA_COLUM_NAME[1]).toString();
					}
					if (map.get(DATA_COLUM_NAME[2]) != null) {
						itemId = map.get(DATA_COLUM_NAME[2]).toString();
					}
					
					// 跳转到详情页面
					Intent intent = new Intent(JiaoguanyewuClwfdmListActivity.this, JiaoguanyewuClwfdmDetailActivity.class);
					// 将标题、代码、名称和id通过bundle传给详情页面
					Bundle bundle = new Bundle();
					// The name doubles as the detail screen's title.
					bundle.putString("title", mc);
					bundle.putString(DATA_COLUM_NAME[0], dm);
					bundle.putString(DATA_COLUM_NAME[1], mc);
					bundle.putString(DATA_COLUM_NAME[2], itemId);
					// 放到intent中传输
					intent.putExtras(bundle);
					// 启动新的活动
					JiaoguanyewuClwfdmListActivity.this.startActivity(intent);
					// 启动切换动画,参数1:进入动画，参数：退出动画
					JiaoguanyewuClwfdmListActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			
			//从网络上获取违法代码列表并显示
			fetchListData(dm);
	}
	
	/**
	 * 根据违法代码,在后台线程获取违法代码列表
	 * @param dm
	 */
	private void fetchListData(final String dm) {
		//访问网络前，显示进度
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The network call runs here, off the main thread; only the Message hands the
				// result back to the UI thread.
				List<Map<String, Object>> list = getWfdmList(dm);
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 从网络获取违法代码列表
	 * @return
	 */
	private List<Map<String, Object>> getWfdmList(String dm) {
		
		// Stays null unless "flat" is true and "listParam" parses as a JSON array.
		List<Map<String, Object>> list = null;
		
		Map<String, String> map = new HashMap<String, String>(1);
		map.put(CLWF_DM, dm);

		JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.jgywGetClwfdmListUrl), map);

		if (json == null)
			return list;
		
		if (json.optBoolean("flat", false)) {//获取违法代码列表成功
			
			String listParmaString = json.optString("listParam");
			
			if (listParmaString != null
					&& !"".equals(listParmaString)) {
				
				try {
					JSONArray jsAry = new JSONArray(listParmaString);
					// Presized to the array length, since one row is added per array element.
					list = new ArrayList<Map<String, Object>>(jsAry.length());
					
					for (int i = 0; i < jsAry.length(); i++) {
						
						JSONObject jsonObj = jsAry.getJSONObject(i);
						
						String rowDm = jsonObj.optString(DATA_COLUM_NAME[0]);
						String mc = jsonObj.optString(DATA_COLUM_NAME[1]);
						String id = jsonObj.optString(DATA_COLUM_NAME[2]);
						
						HashMap<String, Object> row = new HashMap<String, Object>(INFO_COLUM_NAME.length);
						// Numbering follows the position in the reply: the first element shows
						// "1.", the third "3.".
						row.put(INFO_COLUM_NAME[0], (i + 1) +".");
						row.put(DATA_COLUM_NAME[0], rowDm);
						row.put(DATA_COLUM_NAME[1], mc);
						row.put(DATA_COLUM_NAME[2], id);
						
						list.add(row);
					}
					
				} catch (JSONException e) {
					// If an element fails inside the loop, the rows already added are kept and
					// returned as a partial list.
					e.printStackTrace();
				}
			}
		}
		return list;
	}

}
