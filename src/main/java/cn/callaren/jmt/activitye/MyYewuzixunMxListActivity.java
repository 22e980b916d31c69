/*
 * Fetches the numbered list of items for one type code passed in the launching intent, and opens a
 * detail screen for the tapped item. onCreate reads the type code and name from the extras, wires
 * the back button and row clicks, then calls fetchListData. fetchListData shows a loading dialog
 * and runs getYwzxListListByTypeId on a worker thread; that method sends the request and turns the
 * reply into row maps. The handler, on the main thread, hides the dialog and either binds the rows
 * or shows the no-data toast. The row maps serve two readers: the adapter reads num and mc from
 * them, and the click listener reads id and mc.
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

public class MyYewuzixunMxListActivity extends Activity {

	/**
	 * Keys of the extras and of each row map: index 0 (dm) is read from the intent as the type
	 * code, 1 (mc) is the type name in the extras and the item title in rows, and 2 (id) is the
	 * item id.
	 */
	public static final String[] DATA_COLUM_NAME = new String[] { "dm", "mc",
			"id" };
	/**
	 * Row map keys bound, in order, to the number label and the title label of each list row.
	 */
	public static final String[] INFO_COLUM_NAME = new String[] { "num", "mc" };
	private ListView listView = null;
	/**
	 * Created on the first non-empty reply and left null while no rows have been bound.
	 */
	private SimpleAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yewuzixun_mx);

		TextView textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		listView = (ListView) findViewById(R.id.listView2);

		// Assumes the launcher passed extras; with none, getExtras returns null and the next line
		// throws.
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");
		// Final so the worker thread started by fetchListData can capture it; a null or empty code
		// makes the fetch return null, and the no-data toast appears.
		final String typeId = bundle.getString(DATA_COLUM_NAME[0]);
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The adapter is backed by the maps that getYwzxListListByTypeId builds, so the
				// cast recovers one row map.
				ListAdapter adapter = listView.getAdapter();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter
						.getItem(position);
				// Empty-text defaults keep null out of the extras when a row lacks a key.
				String id = "";
				String title = "";
				if (map.get(DATA_COLUM_NAME[2]) != null) {
					id = map.get(DATA_COLUM_NAME[2]).toString();
				}
				if (map.get(DATA_COLUM_NAME[1]) != null) {
					title = map.get(DATA_COLUM_NAME[1]).toString();
				}

				Intent intent = new Intent(MyYewuzixunMxListActivity.this,
						MyYewuzixunMxDetailActivity.class);
				Bundle bundle = new Bundle();
				// The same row title is sent under both title and itemTitle, together with the row
				// id.
				bundle.putString("title", title);
				bundle.putString("id", id);
				bundle.putString("itemTitle", title);
				intent.putExtras(bundle);
				startActivity(intent);
				// 添加效果
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}

		});

		// Runs last so that the list view and its click listener exist before any reply can
		// arrive.
		fetchListData(typeId);
	}

	private void fetchListData(final String typeId) {
		// The dialog stays up until handleMessage hides it; each finished worker run posts one
		// message, even when its result is null.
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Network and JSON work run here, off the main thread, and the result, possibly
				// null, reaches the handler in msg.obj.
				ArrayList<HashMap<String, Object>> list = getYwzxListListByTypeId(typeId);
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
			// null stands for any early return or a malformed array in getYwzxListListByTypeId; an
			// empty list gets the same toast below.
			if (msg.obj == null) {
				Toast.makeText(MyYewuzixunMxListActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (list != null && list.size() > 0) {
					if (mAdapter == null) {
						// SimpleAdapter pairs INFO_COLUM_NAME with the id array by position, so
						// num fills label_item_num and mc fills label_ywzx_title.
						mAdapter = new SimpleAdapter(
								MyYewuzixunMxListActivity.this, list,
								R.layout.list_yewuzixun_mx, INFO_COLUM_NAME,
								new int[] { R.id.label_item_num,
										R.id.label_ywzx_title });
						listView.setAdapter(mAdapter);
					}
				} else {
					Toast.makeText(MyYewuzixunMxListActivity.this,
							R.string.no_more_data_text, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	private ArrayList<HashMap<String, Object>> getYwzxListListByTypeId(
			String typeId) {
		// Checked before any request, so an unset type code causes no network call.
		if (typeId == null || "".equals(typeId)) {
			return null;
		}

		JmtApplication app = (JmtApplication) this.getApplication();
		// The login id from the application object is sent with the type code as the loginId and
		// typeId parameters.
		String loginid = app.getLoginid();

		Map<String, String> param = new HashMap<String, String>(1);
		param.put("typeId", typeId);
		param.put("loginId", loginid);

		JSONObject jsonObject = RequestService.sendReq(
				getString(R.string.getMyYwzxListListByIdsUrl), param);

		// No answer, or a false or absent flat, ends in null, which the handler shows as the
		// no-data toast.
		boolean flat = jsonObject != null && jsonObject.optBoolean("flat", false);
		if (!flat) {
			return null;
		}

		// optString gives empty text when listParam is absent, and the JSON text of the value when
		// it holds an array, which the JSONArray constructor then parses back.
		String listParmaString = jsonObject.optString("listParam");
		if (listParmaString == null || "".equals(listParmaString)) {
			return null;
		}

		JSONArray jsonAry;
		// Stays null if the text is not a JSON array; if a later element fails, the rows built
		// before it are returned.
		ArrayList<HashMap<String, Object>> resultList = null;
		try {
			jsonAry = new JSONArray(listParmaString);
			resultList = new ArrayList<HashMap<String, Object>>(
					jsonAry.length());
			for (int i = 0; i < jsonAry.length(); i++) {
				JSONObject jsonObj = jsonAry.getJSONObject(i);
				// optString yields empty text for a missing id or mc, so every row holds both
				// keys.
				String id = jsonObj.optString(DATA_COLUM_NAME[2]);
				String mc = jsonObj.optString(DATA_COLUM_NAME[1]);

				HashMap<String, Object> map = new HashMap<String, Object>(2);
				map.put(DATA_COLUM_NAME[2], id);
				map.put(DATA_COLUM_NAME[1], mc);
				// Display numbers are one-based and end in a dot: the third element, with i = 2,
				// shows "3.".
				map.put(INFO_COLUM_NAME[0], (i + 1) + ".");
				resultList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultList;
	}
}
