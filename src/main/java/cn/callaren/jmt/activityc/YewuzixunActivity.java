/*
 * Shows a list of consultation categories fetched from the server and opens a per-category list
 * when one is tapped. onCreate wires the buttons and the list, then fetchListData shows a loading
 * dialog and runs getYwzxlbList on a worker thread. The result is posted as a Message to handler,
 * which runs on the main thread, hides the dialog and binds the rows through a SimpleAdapter. The
 * isMyYWZX flag, read from the intent extras, picks both the request URL and the screen opened on
 * a tap, so it must be set before fetchListData runs.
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

import cn.callaren.jmt.EActivity;
import cn.callaren.jmt.R;
import cn.callaren.jmt.activitye.MyYewuzixunMxListActivity;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.UserInfoServices;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务咨询类
 */
public class YewuzixunActivity extends Activity {

	/**
	 * Row map keys: "mc" is the name shown and passed on, and "dm" is the code passed on; rows
	 * built here hold only these two and the image.
	 */
	public static final String[] DATA_COLUM_NAME = { "mc", "dm", "id" };

	/**
	 * Keys that SimpleAdapter binds, in order, to the image and text views of list_yewuzixun.
	 */
	public static final String[] LIST_COLUM_NAME = { "img", "mc" };

	private ListView listView = null;

	private SimpleAdapter mAdapter = null;

	/**
	 * True when the extras ask for the user's own consultations; it stays false when the intent
	 * has no extras.
	 */
	boolean isMyYWZX = false;

	private int[] imageId = new int[] { R.drawable.tab_banshizhinan_1, R.drawable.tab_banshizhinan_2,
			R.drawable.tab_banshizhinan_3, R.drawable.tab_banshizhinan_4, R.drawable.tab_banshizhinan_5,
			R.drawable.tab_banshizhinan_6, R.drawable.tab_banshizhinan_7, R.drawable.tab_banshizhinan_8 };

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if (msg.obj == null) {
				Toast.makeText(YewuzixunActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
				if ((list != null) && (list.size() > 0)) {
					// The adapter is built only once, so a later message with rows would not
					// replace the first list.
					if (mAdapter == null) {
						mAdapter = new SimpleAdapter(YewuzixunActivity.this, list, R.layout.list_yewuzixun,
								LIST_COLUM_NAME, new int[] { R.id.yewuzixun_image1, R.id.yewuzixun_text });
						listView.setAdapter(mAdapter);
					}

				} else {
					Toast.makeText(YewuzixunActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				}
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yewuzixun);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isMyYWZX = bundle.getBoolean(EActivity.IS_MYYWZX);
		}

		TextView textview = (TextView) findViewById(R.id.yewuzixun_textview);
		ImageButton backButton = (ImageButton) findViewById(R.id.yewuzixun_imagebutton1);
		ImageButton askButton = (ImageButton) findViewById(R.id.yewuzixun_imagebutton2);

		textview.setText(R.string.title_hudongjiaoliu_yewuzixun);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		askButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YewuzixunActivity.this, WoyaotiwenActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		listView = (ListView) findViewById(R.id.listView_yewuzixun);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListAdapter adapter = listView.getAdapter();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);

				String mc;
				if (map.get(DATA_COLUM_NAME[0]) != null) {
					mc = map.get(DATA_COLUM_NAME[0]).toString();
				} else {
					mc = "";
				}
				String dm;
				if (map.get(DATA_COLUM_NAME[1]) != null) {
					dm = map.get(DATA_COLUM_NAME[1]).toString();
				} else {
					dm = "";
				}
				Intent intent;
				// The same flag that chose the list URL decides which detail list opens.
				if (!isMyYWZX) {
					intent = new Intent(YewuzixunActivity.this, YewuzixunMxListActivity.class);
				} else {
					intent = new Intent(YewuzixunActivity.this, MyYewuzixunMxListActivity.class);
				}

				// The name is stored both as the title and under "mc", and the code under "dm";
				// YewuzixunMxListActivity reads "dm" as its type id and "mc" as its title.
				Bundle bundle = new Bundle();
				bundle.putString("title", mc);
				bundle.putString(DATA_COLUM_NAME[1], dm);
				bundle.putString(DATA_COLUM_NAME[0], mc);
				intent.putExtras(bundle);
				startActivity(intent);

				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			}
		});

		// Must run after listView is assigned, because handler calls listView.setAdapter.
		fetchListData();
	}

	private void fetchListData() {
		LoadingDialog.show(this, null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null result is still posted, so the handler can hide the dialog and show the
				// no-data toast.
				List<Map<String, Object>> list = getYwzxlbList();
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * Returns null when the reply is missing, "flat" is not true, "listParam" is empty, or that
	 * string is not a JSON array. If a later element fails to parse, the rows built so far are
	 * returned.
	 */
	private List<Map<String, Object>> getYwzxlbList() {
		List<Map<String, Object>> list = null;
		Map<String, String> paramMap = new HashMap<String, String>(1);
		JSONObject json;
		if (isMyYWZX) {
			Map<String, Object> map = UserInfoServices.getUserInfo(this);
			// Requires the stored user info to hold a loginid. It is the only parameter sent; the
			// public list sends none.
			paramMap.put("loginid", map.get("loginid").toString());
			json = HttpPostUtil.getJSONObject(getString(R.string.yezxGetMyYwzxlbUrl), paramMap);
		} else
			json = HttpPostUtil.getJSONObject(getString(R.string.yezxGetYwzxlbUrl), paramMap);

		if ((json != null) && json.optBoolean("flat", false)) {
			String listParmaString = json.optString("listParam");
			if ((listParmaString != null) && !"".equals(listParmaString)) {
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					list = new ArrayList<Map<String, Object>>(jsonAry.length());
					// A fixed seed gives the same sequence of picks on every load, so for the same
					// list order row i always gets the same icon.
					Random rand = new Random(47);
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
						String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
						HashMap<String, Object> row = new HashMap<String, Object>(3);
						// nextInt(imageId.length) yields 0 to 7, so the index always falls within
						// imageId.
						row.put(LIST_COLUM_NAME[0], imageId[rand.nextInt(imageId.length)]);
						row.put(DATA_COLUM_NAME[0], mc);
						row.put(DATA_COLUM_NAME[1], dm);
						list.add(row);
					}
					return list;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
		return list;
	}
}
