/*
 * Lists the items of one consultation category and opens the detail screen for a tapped item.
 * onCreate reads the category code and name from the extras, shows the name as the title and calls
 * fetchListData. That method shows a loading dialog and runs getYwzxListListByTypeId on a worker
 * thread. The numbered rows come back to handler on the main thread, which hides the dialog and
 * binds them through a SimpleAdapter. A tap sends the row's id and title on to
 * YewuzixunMxDetailActivity.
 */
package cn.callaren.jmt.activityc;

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

/**
 * 业务资讯
 */
public class YewuzixunMxListActivity extends Activity {

	/**
	 * Keys shared by the incoming extras and the rows: "dm" is read as the category code, "mc" is
	 * both the incoming category name and each row's title, and "id" is each row's item id.
	 */
	public static final String[] DATA_COLUM_NAME = { "dm", "mc", "id" };

	/**
	 * Keys bound by SimpleAdapter, in order, to label_item_num and label_ywzx_title; "num" is the
	 * 1-based position and "mc" is the title.
	 */
	public static final String[] INFO_COLUM_NAME = { "num", "mc" };

	private ListView listView = null;
	private SimpleAdapter mAdapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Hidden for every message, including a null list, so the dialog never stays open
			// after a fetch.
			LoadingDialog.hide();
			if (msg.obj == null) {
				Toast.makeText(YewuzixunMxListActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
				if ((list != null) && (list.size() > 0)) {
					// The adapter is built only once; later rows would not replace the first list.
					if (mAdapter == null) {
						mAdapter = new SimpleAdapter(YewuzixunMxListActivity.this, list, R.layout.list_yewuzixun_mx,
								INFO_COLUM_NAME, new int[] { R.id.label_item_num, R.id.label_ywzx_title });
						listView.setAdapter(mAdapter);
					}

				} else {
					Toast.makeText(YewuzixunMxListActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				}
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yewuzixun_mx);
		TextView textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		listView = (ListView) findViewById(R.id.listView2);

		// Requires extras carrying "dm" and "mc", as YewuzixunActivity puts them; without a
		// bundle, getString fails.
		Bundle bundle = this.getIntent().getExtras();// 得到传过来的bundle
		String typeId = bundle.getString(DATA_COLUM_NAME[0]);
		String typeName = bundle.getString(DATA_COLUM_NAME[1]);

		textview.setText(typeName);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListAdapter adapter = listView.getAdapter();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
				String itemId = "";
				// A missing key leaves an empty id, which YewuzixunMxDetailActivity treats as
				// nothing to load.
				if (map.get(DATA_COLUM_NAME[2]) != null) {
					itemId = map.get(DATA_COLUM_NAME[2]).toString();
				}
				String itemTitle = "";
				if (map.get(DATA_COLUM_NAME[1]) != null) {
					itemTitle = map.get(DATA_COLUM_NAME[1]).toString();
				}
				System.out.println("_id==" + itemId + "     _itemTitle==" + itemTitle);
				Intent intent = new Intent(YewuzixunMxListActivity.this, YewuzixunMxDetailActivity.class);

				Bundle bundle = new Bundle();
				// The title is sent both as "title", which the detail screen shows in its title
				// bar, and as "itemTitle".
				bundle.putString("title", itemTitle);
				bundle.putString("id", itemId);
				bundle.putString("itemTitle", itemTitle);
				intent.putExtras(bundle);
				startActivity(intent);

				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			}
		});

		// Runs last, after listView exists, since handler sets its adapter.
		fetchListData(typeId);
	}

	private void fetchListData(final String typeId) {
		LoadingDialog.show(this, null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> list = getYwzxListListByTypeId(typeId);
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * @param typeId
	 *            业务类别
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> getYwzxListListByTypeId(String typeId) {
		// Stays null when typeId is null or empty, the reply is missing or its "flat" is not true,
		// "listParam" is empty, or it is not a JSON array. An element failing partway returns the
		// rows already built.
		ArrayList<HashMap<String, Object>> list = null;
		if ((typeId != null) && !"".equals(typeId)) {
			Map<String, String> map = new HashMap<String, String>(1);
			map.put("typeId", typeId);
			JSONObject json = RequestService.sendReq(getString(R.string.getYwzxListListByTypeIdUrl), map);
			if (json != null && json.optBoolean("flat", false)) {
				String listParmaString = json.optString("listParam");
				if ((listParmaString != null) && !"".equals(listParmaString)) {
					try {
						JSONArray jsonAry = new JSONArray(listParmaString);
						list = new ArrayList<HashMap<String, Object>>(jsonAry.length());
						for (int i = 0; i < jsonAry.length(); i++) {
							JSONObject jsonObj = jsonAry.getJSONObject(i);
							String id = jsonObj.optString(DATA_COLUM_NAME[2]);
							String title = jsonObj.optString(DATA_COLUM_NAME[1]);
							HashMap<String, Object> row = new HashMap<String, Object>(2);
							// Numbers rows from 1, so the third element gets num 3, shown in
							// label_item_num.
							row.put(INFO_COLUM_NAME[0], i + 1);
							row.put(DATA_COLUM_NAME[2], id);
							row.put(DATA_COLUM_NAME[1], title);
							list.add(row);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}

}
