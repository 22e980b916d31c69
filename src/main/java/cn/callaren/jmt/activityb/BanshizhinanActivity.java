/*
 * Shows the list of business categories. onCreate sets up the title bar and list clicks, then
 * fetchListData shows a loading dialog and runs getYwTypeList on a background thread.
 * getYwTypeList requests the category list and parses the listParam JSON array into row maps. It
 * hands the result to handler, which runs on the main thread, hides the dialog, and either binds
 * the rows through a SimpleAdapter or shows a no-data toast. Tapping a row opens
 * BanshizhinanMxActivity with that row's TYPE_ID and TYPE_NAME; that screen reads them with the
 * same YW_TYPE_INFO_ARY constants.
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BanshizhinanActivity extends Activity {

	/**
	 * 业务类别表信息数组静态变量定义
	 */
	public final static String[] YW_TYPE_INFO_ARY = {"TYPE_ID", "TYPE_NAME"};
	
	// LISTVIEW的数据绑定列
	private final static String[] DATA_COLUM_NAME = { "banshizhinan_image1",
			"banshizhinan_text", "banshizhinan_id", "banshizhinan_image2" };

	// 随机所用到的图片数组
	private int[] imageId = new int[] { R.drawable.tab_banshizhinan_1,
			R.drawable.tab_banshizhinan_2, R.drawable.tab_banshizhinan_3,
			R.drawable.tab_banshizhinan_4, R.drawable.tab_banshizhinan_5,
			R.drawable.tab_banshizhinan_6, R.drawable.tab_banshizhinan_7,
			R.drawable.tab_banshizhinan_8 };

	// 声明LISTVIEW对象
	private ListView listView = null;
	// 声明ListAdapter对象
	private SimpleAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banshizhinan);
		TextView textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		// 设置标题中的文字
		textview.setText(R.string.title_banshidating_banshizhinan);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 用一个ListAdapter来接收这个子项
				ListAdapter adapter = listView.getAdapter();
				Map<String, Object> map = (Map<String, Object>) adapter
						.getItem(position);
				// Missing values become empty strings; an empty id makes BanshizhinanMxActivity
				// skip its request and show the no-data toast.
				String typeId = "";
				if (map.get(DATA_COLUM_NAME[2]) != null) {
					typeId = map.get(DATA_COLUM_NAME[2]).toString();
				}
				String typeName = "";
				if (map.get(DATA_COLUM_NAME[1]) != null) {
					typeName = map.get(DATA_COLUM_NAME[1]).toString();
				}

				Intent intent = new Intent(BanshizhinanActivity.this,
						BanshizhinanMxActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				bundle.putString(YW_TYPE_INFO_ARY[0], typeId);
				bundle.putString(YW_TYPE_INFO_ARY[1], typeName);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		fetchListData();
	}

	/**
	 * 获取业务类型列表数据
	 */
	private void fetchListData() {
		LoadingDialog.show(this, null);

		// Views may only be changed on the main thread, so the result comes back through handler
		// instead of being bound here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> list = getYwTypeList();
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
		// Runs on the main thread, because the no-argument Handler binds to the looper of the
		// thread that creates the activity.
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();

			// null means the request, the flag check, listParam or the array parsing failed before
			// any row was built.
			if (msg.obj == null) {
				Toast.makeText(BanshizhinanActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (list != null && list.size() > 0) {
					// Built once, so a later message with data would not replace rows already
					// shown.
					if (mAdapter == null) {
						mAdapter = new SimpleAdapter(BanshizhinanActivity.this,
								list, R.layout.list_banshizhinan, DATA_COLUM_NAME,
								new int[] { R.id.banshizhinan_image1,
										R.id.banshizhinan_text });
						// 为listview适配器
						listView.setAdapter(mAdapter);
					}
				} else {
					// An empty but non-null list, for example from a listParam of "[]", also ends
					// up here.
					Toast.makeText(BanshizhinanActivity.this,
							R.string.no_more_data_text, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	/**
	 * 获取业务类型列表数据
	 */
	private ArrayList<HashMap<String, Object>> getYwTypeList() {
		ArrayList<HashMap<String, Object>> list = null;
		Map<String, String> map = new HashMap<String, String>(0);
		JSONObject json = RequestService.sendReq(
				getString(R.string.bsznGetYwlbUrl), map);

		// optBoolean with a default of false counts a missing or non-boolean flag as failure,
		// which leaves list null.
		if (json != null && json.optBoolean("flat", false)) {
			String listParmaString = json.optString("listParam");
			if (listParmaString != null && !"".equals(listParmaString)) {
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					// Assigned before the loop, so a JSONException at the third element returns
					// the first two rows instead of null.
					list = new ArrayList<HashMap<String, Object>>(
							jsonAry.length());
					// The fixed seed 47 gives the same icon sequence on every load, so the icon
					// chosen for each position is the same on every visit.
					Random rand = new Random(47);
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						String typeId = jsonObj.optString(YW_TYPE_INFO_ARY[0]);
						String typeName = jsonObj.optString(YW_TYPE_INFO_ARY[1]);

						HashMap<String, Object> row = new HashMap<String, Object>(
								4);
						// 键和值（列名、数据）这边要一一对应
						row.put(DATA_COLUM_NAME[0],
								imageId[rand.nextInt(imageId.length)]);
						row.put(DATA_COLUM_NAME[1], typeName);
						row.put(DATA_COLUM_NAME[2], typeId);
						row.put(DATA_COLUM_NAME[3], R.drawable.gt);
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
