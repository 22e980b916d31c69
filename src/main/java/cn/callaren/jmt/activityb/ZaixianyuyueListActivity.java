/*
 * Shows a server-supplied list of appointment items, and each row can open a detail screen or an
 * application screen. onCreate reads a title and a serializable parameter map from the launching
 * intent, then calls fetchListData. fetchListData shows a loading dialog and runs
 * getZxyySxListList on a background thread. getZxyySxListList sends the parameters as strings and
 * parses the answer's "listParam" array into maps keyed by "id" and "mc". The result returns to
 * the handler, which hides the dialog and binds MyAdapter, whose row buttons pass the row's id and
 * name on.
 */
package cn.callaren.jmt.activityb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.RequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaixianyuyueListActivity extends Activity {
	
	/** 列表页读取的字段 */
	public static final String[] DATA_COLUM_NAME = { "id", "mc"};
	
	/** 数据列表 */
	private ListView listView = null;
	
	/** 数据列表适配器 */
	private MyAdapter mAdapter = null;
	
	/**
	 * 加载数据完成事件处理句柄
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created while the activity is constructed, so messages run on that
		// creating thread, where views may be updated.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Hiding comes first so the dialog closes on every outcome, including empty or missing
			// results.
			LoadingDialog.hide();
			// A null list means the parameters were empty, there was no answer, "flat" was false,
			// "listParam" was empty or could not be parsed as an array.
			if (null == msg.obj) {
				Toast.makeText(ZaixianyuyueListActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				return;
			}
			
			List<Map<String,Object>> list = (List<Map<String,Object>>) msg.obj;
			if (null != list && list.size() > 0) {
				// Only the first non-empty result creates the adapter; later messages with data
				// leave the bound list unchanged.
				if (null == mAdapter) {
					mAdapter = new MyAdapter(ZaixianyuyueListActivity.this, list);
					listView.setAdapter(mAdapter);
				}
			} else {
				Toast.makeText(ZaixianyuyueListActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yewuzixun_mx);
		
		TextView titlebase_textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton titlebase_imagebutton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		listView = (ListView) findViewById(R.id.listView2);

		Bundle bundle = getIntent().getExtras();
		// The launcher must put a "title" string and a "paramMap" stored as a serializable
		// HashMap, which becomes the request parameters.
		String title = bundle.getString("title");
		@SuppressWarnings("unchecked")
		final HashMap<String, Object>  paramMap = (HashMap<String, Object>) bundle.getSerializable("paramMap");
		titlebase_textview.setText(title);
		
		titlebase_imagebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ZaixianyuyueListActivity.this.finish();
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the row map built in getZxyySxListList, so both keys hold strings.
				ListAdapter adapter = listView.getAdapter();
				Map<String,Object> map = (Map<String,Object>)adapter.getItem(position);
				String ewmId = "";
				if(null != map.get(DATA_COLUM_NAME[0]))
					ewmId = map.get(DATA_COLUM_NAME[0]).toString();
				String itemTitle = "";
				if(null != map.get(DATA_COLUM_NAME[1]))
					itemTitle = map.get(DATA_COLUM_NAME[1]).toString();
			}
		});
		
		// 加载列表数据
		fetchListData(paramMap);
	}
	
	/**
	 * 加载数据列表
	 */
	private void fetchListData(final Map<String,Object> paramMap) {
		// The handler is the only place the dialog is hidden, so each fetch must end with a
		// message.
		LoadingDialog.show(ZaixianyuyueListActivity.this, null);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request runs off the main thread; the list, possibly null, is handed over in
				// msg.obj.
				ArrayList<Map<String, Object>> list = getZxyySxListList(paramMap);
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	
	/**
	 * 根据 在线预约列表条件 获取列表数据
	 */
	@SuppressWarnings({ "unchecked" })
	private ArrayList<Map<String, Object>> getZxyySxListList(Map<String, Object> paramMap) {
		// Stays null unless parameters are given and the answer parses, which the handler reports
		// as no more data.
		ArrayList<Map<String, Object>> list = null;
		if (null != paramMap && paramMap.size() > 0) {
			// Values are sent in their toString form and null values as empty strings, so an
			// Integer 7 goes out as "7".
			Map<String, String> requestParams = new HashMap<String, String>(4);
			Set<Map.Entry<String, Object>> entrySet = paramMap.entrySet(); 
			for (Iterator<Map.Entry<String, Object>> it = entrySet.iterator(); it.hasNext(); ) {
				Map.Entry<String, Object> entry = it.next(); 
				String key = entry.getKey(); 
				String value = "";
				if(null != entry.getValue())
					value = entry.getValue().toString();
				requestParams.put(key, value);
			}
			JSONObject json = RequestService.sendReq(
					this.getString(R.string.getZxyySxListListUrl), requestParams);
			
			// Rows are read only when there is an answer and "flat" is true; a missing flag counts
			// as false.
			if (json != null && json.optBoolean("flat", false)) {
				// The array arrives as a JSON string inside the answer and is parsed a second
				// time; optString gives "" for a missing key, which skips parsing.
				String listParmaString = json.optString("listParam");
				if (null != listParmaString && !"".equals(listParmaString)) {
					try {
						JSONArray jsonAry = new JSONArray(listParmaString);
						list = new ArrayList<Map<String, Object>>(jsonAry.length());
						for (int i = 0; i < jsonAry.length(); i++) {
							JSONObject jsonObj = jsonAry.getJSONObject(i);
							
							// optString yields "" for a missing field, so every row has both keys
							// with non-null values.
							String id = jsonObj.optString(DATA_COLUM_NAME[0]);
							String mc = jsonObj.optString(DATA_COLUM_NAME[1]);
							HashMap<String, Object> row = new HashMap<String, Object>(2);
							row.put(DATA_COLUM_NAME[0], id);
							row.put(DATA_COLUM_NAME[1], mc);
							list.add(row);
							
						}
					} catch (JSONException e) {
						// If an element fails to parse, the rows read before it stay in the list
						// and are still shown.
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 在线预约列表适配器
	 */
	private class MyAdapter extends BaseAdapter {
		
		/** 上下文 */
		private Context mContext;
		
		/** 数据 */
		private List<Map<String,Object>> mList;
		
		public MyAdapter(Context mContext, List<Map<String,Object>> mList){
			this.mContext = mContext;

			this.mList = mList;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids since rows carry no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on each call and convertView is not reused, so the listeners
			// below always capture this position's map.
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_zaixianyuyue_sx, null);
			final Map<String,Object> map = mList.get(position);

			// mc stays null only when the row map is null; setText(null) then shows an empty
			// label.
			String mc = null;
			if (null != view) {
				if(null != map){
					if(null != map.get(DATA_COLUM_NAME[1])) {
						mc = map.get(DATA_COLUM_NAME[1]).toString();
					}else {
						mc = "";
					}
				}
				TextView mZxlbMcTextView = (TextView) view.findViewById(R.id.label_zxyy_sx_textview);
				TextView mYysqTextView = (TextView) view.findViewById(R.id.label_zzyy_yysq_textview);
				TextView mDetailTextView = (TextView) view.findViewById(R.id.label_zzyy_detail_textview);
				mZxlbMcTextView.setText(mc);
				mDetailTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 点击时传id及标题至详情页面
						String ewmId = "";
						if(null != map.get(DATA_COLUM_NAME[0]))
							ewmId = map.get(DATA_COLUM_NAME[0]).toString();
						String itemTitle = "";
						if(null != map.get(DATA_COLUM_NAME[1]))
							itemTitle = map.get(DATA_COLUM_NAME[1]).toString();
						
						// The detail screen receives the id under both "id" and "sxid" and the
						// name under both "title" and "itemTitle".
						Intent intent = new Intent(ZaixianyuyueListActivity.this, ZaixianyuyueDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", itemTitle);
						bundle.putString("id", ewmId);
						bundle.putString("sxid", ewmId);
						bundle.putString("itemTitle", itemTitle);
						intent.putExtras(bundle);
						
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						
					}
				});
				
				// 点击时 预约申请
				mYysqTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// 点击时传参至预约申请页面
						String ewmId = "";
						if(null != map.get(DATA_COLUM_NAME[0]))
							ewmId = map.get(DATA_COLUM_NAME[0]).toString();
						String itemTitle = "";
						if(null != map.get(DATA_COLUM_NAME[1]))
							itemTitle = map.get(DATA_COLUM_NAME[1]).toString();
						
						// The application screen gets the same four extras as the detail link.
						Intent intent = new Intent(ZaixianyuyueListActivity.this, ZaixianyuyueActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", itemTitle);
						bundle.putString("id", ewmId);
						bundle.putString("sxid", ewmId);
						bundle.putString("itemTitle", itemTitle);
						intent.putExtras(bundle);
						
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				});
			}

			return view;
		}

	}

}
