/*
 * Shows the signed-in user's online appointment records for one category passed in by the previous
 * screen, and opens a detail screen when a row is tapped. onCreate reads the title and category
 * code from the Intent extras, wires the back button and row taps, then calls fetchListData.
 * fetchListData shows the loading dialog and runs the query on a worker thread. The result is a
 * list of row maps or null, and it is posted to handler on the main thread. handler hides the
 * dialog and binds the rows to the ListView through a SimpleAdapter.
 */
package cn.callaren.jmt.activitye;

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

import cn.callaren.jmt.JmtApplication;
import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.RequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZaixianyuyueMxListActivity extends Activity {

	/**
	 * Keys read from each JSON object in the server response and reused unchanged as row-map keys;
	 * "id" is carried to the detail screen but never displayed.
	 */
	public static final String[] DATA_COLUM_NAME = { "sxmc","sldw","yysj","id" };
	/**
	 * The adapter's from-keys; only the first four are paired with the four view ids, so "id" is
	 * not bound to any view.
	 */
	public static final String[] INFO_COLUM_NAME = { "num","sxmc","sldw","yysj","id"};

	private ListView listView = null;

	/**
	 * Built on the first non-empty result only; a later delivery would not replace its data.
	 */
	private SimpleAdapter mAdapter = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Hidden on every outcome, because fetchListData always shows the dialog before
			// posting.
			LoadingDialog.hide();
			// null comes from an empty category code, a null reply, flat not true, an empty
			// listParam, or a parse failure before any row is built.
			if (msg.obj == null) {
				Toast.makeText(MyZaixianyuyueMxListActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
				// An empty JSON array yields an empty, non-null list, which gets the same message
				// as null.
				if (list != null &&  list.size() > 0 ) {
					if (mAdapter == null) {
						mAdapter = new SimpleAdapter(
								MyZaixianyuyueMxListActivity.this,
								list,
								R.layout.list_my_zaixianyuyue_mx,
								INFO_COLUM_NAME,
								new int[] { 
										R.id.label_item_num,
										R.id.label_zxyy_sxmc,
										R.id.label_zxyy_sldw,
										R.id.label_zxyy_yysj});
						listView.setAdapter(mAdapter);
					}
				} else {
					Toast.makeText(MyZaixianyuyueMxListActivity.this,
							R.string.no_more_data_text, Toast.LENGTH_LONG)
							.show();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zaixianyuyue_mx);

		TextView textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton button = (ImageButton) findViewById(R.id.titlebase_imagebutton);

		listView = (ListView) findViewById(R.id.listView2);

		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");
		// The category code arrives under the key at index 1 of
		// MyZaixianyuyueListActivity.DATA_COLUM_NAME; if it is absent, the fetch returns null and
		// the no-data toast appears.
		final String dm = bundle.getString(MyZaixianyuyueListActivity.DATA_COLUM_NAME[1]);

		textview.setText(title);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyZaixianyuyueMxListActivity.this.finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item is one of the HashMaps built in getMyZxyyListBySxlxDm, so the keys
				// "id" and "sxmc" are always present.
				ListAdapter adapter = listView.getAdapter();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter
						.getItem(position);
				
				String itemId = "";
				if (map.get(DATA_COLUM_NAME[3]) != null) {
					itemId = map.get(DATA_COLUM_NAME[3]).toString();
				}
				String mc = "";
				if(map.get(DATA_COLUM_NAME[0]) != null){
					mc = map.get(DATA_COLUM_NAME[0]).toString();
				}
				
				Intent intent = new Intent(MyZaixianyuyueMxListActivity.this,
						MyZaixianyuyueMxDetailActivity.class);

				Bundle bundle = new Bundle();

				// The item name is used both as the detail screen's title and as its "mc" extra.
				bundle.putString("title", mc);
				bundle.putString("id", itemId);
				bundle.putString("mc", mc);
				intent.putExtras(bundle);

				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		// Loaded once per onCreate; nothing on this screen refreshes the list.
		fetchListData(dm);
	}

	private void fetchListData(final String lxdm) {
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query runs on this worker thread, and views are touched only in handler.
				ArrayList<HashMap<String, Object>> list = getMyZxyyListBySxlxDm(lxdm);
				Message msg = new Message();
				msg.obj = list;
				// handler is a field initialised when the activity is constructed on the main
				// thread, so handleMessage runs there.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 按事项类型代码查询我的在线预约列表
	 * 
	 * @param sxlxdm 事项类型代码
	 * @return 预约列表，无数据时为 null
	 */
	private ArrayList<HashMap<String, Object>> getMyZxyyListBySxlxDm(String sxlxdm) {
		ArrayList<HashMap<String, Object>> list = null;
		
		// Returns null without sending a request when there is no category code.
		if(sxlxdm == null || "".equals(sxlxdm)){
			return list ;
		}
		
		JmtApplication app = (JmtApplication) this.getApplication();
		String loginid = app.getLoginid();

		Map<String, String> map = new HashMap<String, String>(1);
		map.put("sxlxdm", sxlxdm);
		map.put("loginid",loginid);

		JSONObject json = RequestService.sendReq(
				this.getString(R.string.getMyZxyyListBySxlxDmUrl), map);

		// Only flat true counts as success; a missing or false flag returns null.
		if (json != null && json.optBoolean("flat", false)) {
			// listParam holds a JSON array encoded as a string, so it is parsed a second time
			// here.
			String listParmaString = json.optString("listParam");
			if (listParmaString == null || "".equals(listParmaString)) {
				return list;
			}

			JSONArray jsonAry;
			try {
				jsonAry = new JSONArray(listParmaString);

				list = new ArrayList<HashMap<String, Object>>(jsonAry.length());

				for (int i = 0; i < jsonAry.length(); i++) {
					JSONObject jsonObj = jsonAry.getJSONObject(i);

					// optString gives "" for a missing key, so every row carries all four fields.
					String sxmc = jsonObj.optString(DATA_COLUM_NAME[0]);
					String sldw = jsonObj.optString(DATA_COLUM_NAME[1]);
					String yysj = jsonObj.optString(DATA_COLUM_NAME[2]);
					String id   = jsonObj.optString(DATA_COLUM_NAME[3]);

					HashMap<String, Object> item = new HashMap<String, Object>(4);
					// The number label is one-based: i=0 gives "1." and i=2 gives "3.".
					item.put(INFO_COLUM_NAME[0], (i+1)+".");
					item.put(DATA_COLUM_NAME[0], sxmc);
					item.put(DATA_COLUM_NAME[1], sldw);
					item.put(DATA_COLUM_NAME[2],yysj);
					item.put(DATA_COLUM_NAME[3], id);

					list.add(item);
				}

			} catch (JSONException e) {
				// A parse failure on the outer array leaves list null, while a failure partway
				// through keeps the rows added so far.
				e.printStackTrace();
			}
		}

		return list;
	}
}
