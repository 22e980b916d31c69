/*
 * Lists the guide entries of one business category. onCreate reads TYPE_ID and TYPE_NAME from the
 * extras using the key constants in BanshizhinanActivity, shows the name as the title and calls
 * fetchListData. fetchListData runs getYwTypeListById on a background thread and posts the rows to
 * handler. On the main thread, handler hides the loading dialog and either binds the numbered
 * titles or shows a no-data toast. Tapping a row opens BanshizhinanDetailActivity with the entry
 * id, a fixed title and the row's title.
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
import cn.callaren.jmt.services.RequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BanshizhinanMxActivity extends Activity {
	
	// 业务明细列表信息属性列数组
	public final static String[] INFO_COLUMN = {"ID", "TYPE_ID", "TYPE_NAME", "TITLE"};
	
	// LISTVIEW的数据绑定列
	private final static String[] DATA_COLUM_NAME = { "num",
		"TITLE" };
	
	// 声明LISTVIEW对象
	private ListView listView = null;
	// 声明ListAdapter对象
	private SimpleAdapter mAdapter = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banshizhinan_mx);
		
		TextView textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		
		listView = (ListView) findViewById(R.id.listView2);
		
		// Expects extras from BanshizhinanActivity; typeId may be an empty string when that row
		// had no id.
		Bundle bundle = getIntent().getExtras();
		
		String typeId = bundle.getString(BanshizhinanActivity.YW_TYPE_INFO_ARY[0]);
		String typeName = bundle.getString(BanshizhinanActivity.YW_TYPE_INFO_ARY[1]);
		textview.setText(typeName);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 用一个ListAdapter来接收这个子项
				ListAdapter adapter = listView.getAdapter();
				// Each row is a HashMap from getYwTypeListById, holding ID, TITLE and num.
				Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
				String guideId = "";
				if(map.get(INFO_COLUMN[0]) != null) {
					guideId = map.get(INFO_COLUMN[0]).toString();
				}
				String itemTitle = "";
				if(map.get(INFO_COLUMN[3]) != null) {
					itemTitle = map.get(INFO_COLUMN[3]).toString();
				}
				Intent intent = new Intent(BanshizhinanMxActivity.this, BanshizhinanDetailActivity.class);
				// The url is read from the clicked row's view, not from the row map.
				TextView urlTextView = (TextView) view.findViewById(R.id.banshizhinan_mx_url);
				String url = urlTextView.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				// BanshizhinanDetailActivity shows this fixed title in its title bar and uses id
				// for its request.
				bundle.putString("title", "办事指南");
				bundle.putString("id", guideId);
				bundle.putString("itemTitle", itemTitle);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		
		fetchListData(typeId);
		
	}
	/**
	 * 根据业务类别ID获取办事指南列表数据
	 */
	private void fetchListData(final String typeId) {
		// hide runs in handleMessage for every result, including the null returned for an empty
		// typeId without any request.
		LoadingDialog.show(this, null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> list = getYwTypeListById(typeId);
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 处理后台获取的数据并绑定列表
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();

			if (msg.obj == null) {
				Toast.makeText(BanshizhinanMxActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (list != null && list.size() > 0) {
					// Built once, so a later message would leave the first rows in place.
					if (mAdapter == null) {
						mAdapter = new SimpleAdapter(BanshizhinanMxActivity.this,
								list, R.layout.list_banshizhinan_mx, DATA_COLUM_NAME,
								new int[] { R.id.label_item_num,
										R.id.banshizhinan_mx_text2 });
						// 为listview适配器
						listView.setAdapter(mAdapter);
					}
				} else {
					Toast.makeText(BanshizhinanMxActivity.this,
							R.string.no_more_data_text, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};
	
	/**
	 * 根据业务类别ID（typeId）检索办事指南表数据
	 */
	private ArrayList<HashMap<String, Object>> getYwTypeListById(final String typeId) {
		ArrayList<HashMap<String, Object>> list = null;
		// A null or empty typeId returns null without a request, and handler reports that with the
		// no-data toast.
		if(!(typeId != null && !"".equals(typeId))) {
			return list;
		}
		
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("typeId", typeId);
		JSONObject json = RequestService.sendReq(
				getString(R.string.bsznGetListByTypeIdUrl), map);

		// A false or missing flag, or an empty listParam, also leaves list null.
		if (json != null && json.optBoolean("flat", false)) {
			String listParmaString = json.optString("listParam");
			if (listParmaString != null && !"".equals(listParmaString)) {
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					// Assigned before the loop, so a JSONException partway through returns the
					// rows parsed so far.
					list = new ArrayList<HashMap<String, Object>>(
							jsonAry.length());
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						String id = jsonObj.optString(INFO_COLUMN[0]);
						String typeTitle = jsonObj.optString(INFO_COLUMN[3]);

						HashMap<String, Object> row = new HashMap<String, Object>(
								2);
						// 键和值（列名、数据）这边要一一对应
						row.put(INFO_COLUMN[0], id);
						row.put(INFO_COLUMN[3], typeTitle);
						// The display number comes from the position: the first element becomes
						// "1." and the tenth "10.".
						row.put(DATA_COLUM_NAME[0], (i + 1) + ".");
						list.add(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
