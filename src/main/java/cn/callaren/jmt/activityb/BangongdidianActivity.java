/*
 * Shows a list of organizations fetched from a server and opens a detail screen for the one the
 * user taps. onCreate wires the back button and the list click, then fetchListData shows a loading
 * dialog and runs getUpOrganizationList on a worker thread. The result reaches the UI thread
 * through handler as msg.obj, where the dialog is hidden and the list adapter is bound. A tap
 * reads the row map by the keys in DATA_COLUM_NAME and passes position, name, id and full name in
 * a Bundle to BangongdidianMxActivity. The class also holds a two-page ViewPager, filled from the
 * fixed bangongInfo table, with a cursor image that slides under the page titles.
 */
package cn.callaren.jmt.activityb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class BangongdidianActivity extends Activity {

	/**
	 * Keys of each row map in a fixed order: index 0 is the image resource and 1 to 6 are the JSON
	 * fields copied per row. The parsing loop and the click handler both index this array, so
	 * reordering it changes which field lands under which key. The list adapter binds only the
	 * first two keys.
	 */
	public static final String[] DATA_COLUM_NAME = new String[] { "bangongdidian_image1", "orgqc", "orgaddr", "orgdh", "orgbgsj", "orgid", "orgmc" };

	private ViewPager viewPagerText;
	private List<View> views;
	private View view1;
	private View view2;
	private ImageView imageView;
	private TextView textView1;
	private TextView textView2;
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Each entry packs four '|'-separated fields (name, address, phone, hours), and initListView
	 * reads indexes 0 to 3, so every entry needs all four; the outer index selects the page.
	 */
	private String[][] bangongInfo = { { "高新区分局|高新区德胜路|0632-8633515|8:30-17:30", "枣西分局|高新区德新路|0632-4087110|8:30-17:30", "台儿庄分局|台儿庄区金光路139号|0632-6705091|8:30-17:30", "山亭分局|山亭区府前路3号|0632-8864100|8:30-17:30", "胜利路派出所|市中区振兴中路252号|0632-3657566|8:30-17:30", "光明路派出所|市中区光明西路41号|0632-3657568|8:30-17:30" },
			{ "胜利路派出所|市中区振兴中路252号|0632-3657566|8:30-17:30", "光明路派出所|市中区光明西路41号|0632-3657568|8:30-17:30" } };

	private ListView listView = null;
	/**
	 * Rows take these images by position, wrapping around when there are more rows than images.
	 */
	private int[] imageId = new int[] { R.drawable.tab_bangongdidian_1, R.drawable.tab_bangongdidian_2, R.drawable.tab_bangongdidian_3, R.drawable.tab_bangongdidian_4, R.drawable.tab_bangongdidian_5 };

	/**
	 * Created from the first non-empty result only; later deliveries do not replace it.
	 */
	private SimpleAdapter mAdapter = null;

	/**
	 * Built with the thread that constructs the activity, so messages sent from the worker thread
	 * are handled on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before branching so the dialog closes whether or not data arrived.
			LoadingDialog.hide();
			// A null list comes back when the request fails, the success flag is false, or
			// listParam is empty.
			if (msg.obj == null) {
				Toast.makeText(BangongdidianActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>) msg.obj;
				// An empty server array also ends here and shows the same no-data toast.
				if (items == null || items.size() <= 0) {
					Toast.makeText(BangongdidianActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				} else {
					if (mAdapter == null) {
						mAdapter = new SimpleAdapter(BangongdidianActivity.this, items, R.layout.list_bangongdidian, DATA_COLUM_NAME, new int[] { R.id.bangongdidian_image1, R.id.bangongdidian_textview_mc });
						listView.setAdapter(mAdapter);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangongdidian);

		TextView textView = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton imageButton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textView.setText(R.string.title_banshidating_bangongdidian);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BangongdidianActivity.this.finish();
			}
		});

		// 列表
		this.listView = (ListView) this.findViewById(R.id.listView1);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {

				ListAdapter adapter = BangongdidianActivity.this.listView.getAdapter();

				@SuppressWarnings("unchecked")
				Map<String, Object> ent = (Map<String, Object>) adapter.getItem(positon);

				// Missing values fall back to "", so the Bundle always carries strings rather than
				// null.
				String orgQc = "";
				if (ent.get(DATA_COLUM_NAME[1]) != null) {
					orgQc = ent.get(DATA_COLUM_NAME[1]).toString();
				}
				String orgId = "";
				if (ent.get(DATA_COLUM_NAME[5]) != null) {
					orgId = ent.get(DATA_COLUM_NAME[5]).toString();
				}
				String title = "";
				if (ent.get(DATA_COLUM_NAME[6]) != null) {
					title = ent.get(DATA_COLUM_NAME[6]).toString();
				}

				Intent intent = new Intent(BangongdidianActivity.this, BangongdidianMxActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", positon);
				bundle.putString("title", title);
				bundle.putString(BangongdidianMxActivity.TRANSFER_COLUM_NAME[0], orgId);
				bundle.putString(BangongdidianMxActivity.TRANSFER_COLUM_NAME[1], orgQc);
				
				intent.putExtras(bundle);
				BangongdidianActivity.this.startActivity(intent);
				// The fade transition must follow startActivity to apply to this switch.
				BangongdidianActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}

		});

		this.fetchListData();
	}

	private void fetchListData() {
		// The dialog is shown here and only hidden by handler, so every run must end by sending a
		// message.
		LoadingDialog.show(this, null);
		// Runs the HTTP request off the main thread; the worker touches no views and hands its
		// result to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<HashMap<String, Object>> items = BangongdidianActivity.this.getUpOrganizationList();
				Message msg = new Message();
				msg.obj = items;
				BangongdidianActivity.this.handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取上级机构列表
	 * 
	 * @return 机构列表，请求失败时为 null
	 */
	private ArrayList<HashMap<String, Object>> getUpOrganizationList() {

		// Stays null unless the response passes both checks below; an exception during the loop
		// instead returns the rows added before the bad element.
		ArrayList<HashMap<String, Object>> items = null;

		Map<String, String> params = new HashMap<String, String>(0);

		String url = this.getString(R.string.getBgddUpLevelUrl);
		JSONObject json = HttpPostUtil.getJSONObject(url, params);

		// 如果请求成功，则处理数据
		if (json != null && json.optBoolean("flat", false)) {
			// listParam holds the array as a string, so it is parsed again as a JSONArray.
			String jsonArrayString = json.optString("listParam");
			if (jsonArrayString != null && !"".equals(jsonArrayString)) {
				try {
					JSONArray array = new JSONArray(jsonArrayString);
					items = new ArrayList<HashMap<String, Object>>(array.length());
					for (int i = 0; i < array.length(); i++) {
						
						JSONObject jsonObject = array.getJSONObject(i);

						// Pre-incrementing k makes the reads start at DATA_COLUM_NAME[1], skipping
						// the image key, and the six reads end at index 6.
						int k = 0;
						// Row i takes imageId[i], starting again from the first after the last.
						Object image = imageId[i % imageId.length];
						// optString returns "" for a missing key and the text "null" for a JSON
						// null, which the puts below turn into "".
						String orgqc = jsonObject.optString(DATA_COLUM_NAME[++k]);
						String orgaddr = jsonObject.optString(DATA_COLUM_NAME[++k]);
						String orgdh = jsonObject.optString(DATA_COLUM_NAME[++k]);
						String orgbgsj = jsonObject.optString(DATA_COLUM_NAME[++k]);
						String orgId = jsonObject.optString(DATA_COLUM_NAME[++k]);
						String orgmc = jsonObject.optString(DATA_COLUM_NAME[++k]);

						// Reset so the post-increments write keys 0 to 6, this time including the
						// image.
						k=0;
						HashMap<String, Object> item = new HashMap<String, Object>(DATA_COLUM_NAME.length);
						// image is always an Integer resource id, so this test always keeps it.
						// For example, with five images, row 7 gets imageId[7 % 5], which is
						// imageId[2].
						item.put(DATA_COLUM_NAME[k++], (image != null && !"null".equals(image) ? image : ""));
						item.put(DATA_COLUM_NAME[k++], (orgqc != null && !"null".equals(orgqc) ? orgqc : ""));
						item.put(DATA_COLUM_NAME[k++], (orgaddr != null && !"null".equals(orgaddr) ? orgaddr : ""));
						item.put(DATA_COLUM_NAME[k++], (orgdh != null && !"null".equals(orgdh) ? orgdh : ""));
						item.put(DATA_COLUM_NAME[k++], (orgbgsj != null && !"null".equals(orgbgsj) ? orgbgsj : ""));
						item.put(DATA_COLUM_NAME[k++], (orgId != null && !"null".equals(orgId) ? orgId : ""));
						item.put(DATA_COLUM_NAME[k++], (orgmc != null && !"null".equals(orgmc) ? orgmc : ""));

						items.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return items;
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		// Both pages inflate the same layout; page 0 lists bangongInfo[0] and page 1 lists
		// bangongInfo[1].
		viewPagerText = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.layout_b_bangongdidian, null);
		view2 = inflater.inflate(R.layout.layout_b_bangongdidian, null);

		this.initListView(view1, 0);
		this.initListView(view2, 1);

		views.add(view1);
		views.add(view2);
		viewPagerText.setAdapter(new MyViewPagerAdapter(views));
		viewPagerText.setCurrentItem(0);
		// The listener reads offset and bmpW when it is created, so InitImageView has to run
		// before this line or the cursor steps are computed as zero.
		viewPagerText.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化标题
	 */
	private void InitTextView() {
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);

		// Title 0 and title 1 jump to pages 0 and 1.
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 点击标题切换到对应页卡
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPagerText.setCurrentItem(index);
		}
	};

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		// Decodes the whole cursor bitmap just to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the cursor within the left half of the screen. For example, a 720 px screen with
		// a 60 px image gives (360 - 60) / 2 = 150.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * ViewPager适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是页卡列表
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the cursor positions of adjacent pages; with the numbers above, 150 * 2
		 * + 60 = 360, which is half the screen width.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int position) {
			// Moves from the old page's position to the new one; going from page 0 to page 1
			// slides the cursor from 0 to 360 px.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			// Updated only after the animation is built, so its start point uses the previous
			// page.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * 根据索引创建办公地点列表
	 * 
	 * @param view 页卡视图
	 * @param index 索引
	 */
	public void initListView(View view, int index) {
		// Looks the list up inside the page view, not in the activity layout.
		ListView listView = (ListView) view.findViewById(R.id.listview_bangong);

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		String[] bangongInfos = bangongInfo[index];
		for (String bangong : bangongInfos) {
			// The pipe is escaped because split takes a regular expression, and a bare "|" would
			// split between every character.
			String[] bangongs = bangong.split("\\|");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("bangongdidian_textview_mc", bangongs[0]);
			map.put("bangongdidian_textview_dz", "地址：" + bangongs[1]);
			map.put("bangongdidian_textview_dh", "电话：" + bangongs[2]);
			map.put("bangongdidian_textview_bgsj", "办公时间 " + bangongs[3]);
			data.add(map);
		}

		// Keys and view ids pair up by position, so each of the four texts goes to the view at the
		// same index.
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.list_bangongdidian,
				new String[] { "bangongdidian_textview_mc", "bangongdidian_textview_dz", "bangongdidian_textview_dh", "bangongdidian_textview_bgsj" },
				new int[] { R.id.bangongdidian_textview_mc, R.id.bangongdidian_textview_dz, R.id.bangongdidian_textview_dh, R.id.bangongdidian_textview_bgsj });

		listView.setAdapter(adapter);
	}
}
