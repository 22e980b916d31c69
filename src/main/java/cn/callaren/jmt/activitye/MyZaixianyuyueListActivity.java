/*
 * Lists the entries returned for the logged-in user and opens a second-level list for the tapped
 * one. onCreate sets the fixed title, wires the back button and row clicks, then calls
 * fetchListData. fetchListData shows a loading dialog and runs getYwTypeList on a worker thread.
 * getYwTypeList sends the user's login id, parses the returned array into row maps and gives each
 * row a random icon. The handler, on the main thread, hides the dialog and either binds the rows
 * or shows the no-data toast. Each row map carries mc, dm and id for the click listener, and img
 * and mc for display.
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

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.RequestService;
import cn.callaren.jmt.services.UserInfoServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZaixianyuyueListActivity extends Activity {

	/**
	 * Positions matter: code reads mc, dm and id by index 0, 1 and 2.
	 */
	public static final String[] DATA_COLUM_NAME = new String[] { "mc", // 事项名称
			"dm", // 事项代码
			"id" // 事项ID
	};
	/**
	 * Display keys: img goes to the image view and mc to the text view; mc is the same key as
	 * DATA_COLUM_NAME[0], so the shown name is also the one read back on click.
	 */
	public static final String[] LIST_COLUM_NAME = new String[] { "img", "mc" };
	private ListView listView = null;

	/**
	 * Icon pool for the rows; each row picks one entry at random, so the array must not be empty.
	 */
	private int[] imageId = new int[] { R.drawable.tab_banshizhinan_1,
			R.drawable.tab_banshizhinan_2, R.drawable.tab_banshizhinan_3,
			R.drawable.tab_banshizhinan_4, R.drawable.tab_banshizhinan_5,
			R.drawable.tab_banshizhinan_6, R.drawable.tab_banshizhinan_7,
			R.drawable.tab_banshizhinan_8 };
	/**
	 * Created on the first non-empty reply and left null until then.
	 */
	private SimpleAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_zaixianyuyue);

		TextView textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton button = (ImageButton) findViewById(R.id.titlebase_imagebutton);

		textview.setText(R.string.title_zaixianyuyue_sx_list);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				ListAdapter adapter = listView.getAdapter();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter
						.getItem(position);
				String id = "";
				String dm = "";
				// Missing keys leave empty text, so no null goes into the extras.
				String mc = "";
				if (map.get(DATA_COLUM_NAME[2]) != null) {
					id = map.get(DATA_COLUM_NAME[2]).toString();
				}
				if (map.get(DATA_COLUM_NAME[1]) != null) {
					dm = map.get(DATA_COLUM_NAME[1]).toString();
				}
				if (map.get(DATA_COLUM_NAME[0]) != null) {
					mc = map.get(DATA_COLUM_NAME[0]).toString();
				}

				Intent intent = new Intent(MyZaixianyuyueListActivity.this,
						MyZaixianyuyueMxListActivity.class);
				Bundle bundle = new Bundle();
				// The name is sent twice, as title and under mc, along with dm; the row id is not
				// forwarded.
				bundle.putString("title", mc);
				bundle.putString(DATA_COLUM_NAME[0], mc);
				bundle.putString(DATA_COLUM_NAME[1], dm);
				intent.putExtras(bundle);
				startActivity(intent);
				// 添加效果
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}

		});

		// Called last so that the list and its listener exist before the handler can bind rows.
		fetchListData();
	}

	private void fetchListData() {
		// Hidden in handleMessage, which each finished worker run reaches through exactly one
		// message.
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Map<String, Object>> list = getYwTypeList();
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}).start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			// null covers every early return of getYwTypeList, as well as array text that fails to
			// parse.
			if (msg.obj == null) {
				Toast.makeText(MyZaixianyuyueListActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if (list != null && list.size() > 0) {
					if (mAdapter == null) {
						mAdapter = new SimpleAdapter(
								MyZaixianyuyueListActivity.this, list,
								R.layout.list_my_zaixianyuyue_sxlb,
								LIST_COLUM_NAME, new int[] {
										R.id.my_zaixianyuyue_image1,
										R.id.my_zaixianyuyue_text });
						listView.setAdapter(mAdapter);
					}
				} else {
					Toast.makeText(MyZaixianyuyueListActivity.this,
							R.string.no_more_data_text, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	private List<Map<String, Object>> getYwTypeList() {
		// Stays null on every early return, and the handler treats null like an empty list.
		List<Map<String, Object>> resultList = null;

		Map<String, Object> userInfo = UserInfoServices
				.getUserInfo(this);

		Map<String, String> param = new HashMap<String, String>(1);
		// Requires the stored user info to hold a loginid entry; without one, toString throws here
		// on the worker thread.
		param.put("loginid", userInfo.get("loginid").toString());

		JSONObject jsonObject = RequestService.sendReq(
				getString(R.string.zxyyGetMySxlbUrl), param);

		if (null == jsonObject) {
			return resultList;
		}

		boolean flat = jsonObject.optBoolean("flat", false);
		if (!flat) {
			return resultList;
		}

		// An absent listParam gives empty text; an array value comes back as its JSON text, which
		// the JSONArray constructor parses again.
		String listParmaString = jsonObject.optString("listParam");
		if (listParmaString == null || "".equals(listParmaString)) {
			return resultList;
		}

		JSONArray jsonAry;
		try {
			jsonAry = new JSONArray(listParmaString);
			resultList = new ArrayList<Map<String, Object>>(jsonAry.length());
			// The fixed seed 47 makes the icon sequence repeat, so every load of a list with the
			// same length shows the same icons in the same order.
			Random rand = new Random(47);
			for (int i = 0; i < jsonAry.length(); i++) {
				JSONObject jsonObj = jsonAry.getJSONObject(i);
				String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
				String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
				String id = jsonObj.optString(DATA_COLUM_NAME[2]);

				Map<String, Object> map = new HashMap<String, Object>(4);
				// nextInt(8) yields 0 to 7, always a valid index into imageId; the map stores the
				// drawable resource id, which SimpleAdapter sets on the image view.
				map.put(LIST_COLUM_NAME[0], imageId[rand.nextInt(imageId.length)]);
				map.put(DATA_COLUM_NAME[0], mc);
				map.put(DATA_COLUM_NAME[1], dm);
				map.put(DATA_COLUM_NAME[2], id);
				resultList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultList;
	}

}
