/*
 * Shows a fixed web page in an embedded WebView, and holds the parts of a news screen: three
 * swipeable news-list pages and a self-advancing image carousel. Each list is fetched on a new
 * thread by posting a typeid to the endpoint named by getTop6NewsByTypeIdUrl. The JSON "listParam"
 * array is turned into row maps keyed by DATA_COLUM_NAME, and a Message carries the rows to a
 * main-thread Handler that fills the views. The carousel rows go to carouselHandler, which builds
 * indicator dots and image views and starts ImageHandler. ImageHandler advances the page every
 * MSG_DELAY ms; ImagePageChangeListener pauses it on drag, resumes it on idle and reports the new
 * page number.
 */
package cn.callaren.jmt;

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
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.activitya.NewsInfoDetailActivity;
import cn.callaren.jmt.activitya.NewsInfoListActivity;
import cn.callaren.jmt.common.Constants;
import cn.callaren.jmt.common.NewsAdapter;
import cn.callaren.jmt.util.HttpPostUtil;

import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANActivity extends Activity {
	private ImageView mImageView;
	private TextView m1TextView;
	private TextView m2TextView;
	private TextView m3TextView;
	private TextView m4TextView;
	private TextView mTitleTextView;
	private ViewPager mViewPager;
	private ViewPager mTopViewPager;
	private List<View> views;
	private View view1, view2, view3, view4;
	/**
	 * Left margin in pixels that centres the cursor image within one third of the screen width;
	 * set by InitImageView and read by MyOnPageChangeListener.
	 */
	private int offset = 0;
	/**
	 * Page index the tab cursor last animated to, so the next animation starts from there.
	 */
	private int currIndex = 0;
	private int bmpW;

	/**
	 * Key of each news row map and also the JSON field read from the server; the code indexes it
	 * as 0 id, 1 title, 2 img, 3 style, 4 imgurl.
	 */
	public static final String[] DATA_COLUM_NAME = { "id", "title", "img",
			"style", "imgurl" };
	/**
	 * Keys of the map that initialNewsListInfo passes to handler: the target ListView, its
	 * ProgressBar and the fetched rows.
	 */
	public static final String[] TRANS_COLUM_NAME = { "listview", "progressbar",
			"data" };

	/**
	 * carouselHandler builds the carousel only while this is null.
	 */
	private MyAdapter mAdapter = null;
	/**
	 * One view per carousel row; MyAdapter reuses them cyclically by position modulo length.
	 */
	private ImageView[] mImageViews;
	/**
	 * Indicator dots, one per carousel image; the focused one matches the page position modulo the
	 * image count.
	 */
	private ImageView[] mTips;
	private ViewGroup mTipViewgroup;
	private ProgressBar mTopProgessBar = null;

	private ImageLoader mImageloader = null;
	private ImageHandler mImgHandler = null;

	/**
	 * Only the layout and the web view are set up here; any exception from InitWebView is printed
	 * and swallowed, so onCreate still returns normally.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_an);

		try {
			this.InitWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The carousel views must be bound before fetchListData starts, because carouselHandler later
	 * uses mTipViewgroup, mTopViewPager and mTopProgessBar.
	 */
	private void initTopViewPager() {
		mTipViewgroup = (ViewGroup) findViewById(R.id.viewGroup);
		mTopViewPager = (ViewPager) findViewById(R.id.viewPager);
		mTitleTextView = (TextView) findViewById(R.id.tvSlideTitle);
		mTopProgessBar = (ProgressBar) findViewById(R.id.load_image);
		this.fetchListData(Constants.NEWS_TYPE_RDXW);
	}

	private void InitImageView() {
		mImageView = (ImageView) findViewById(R.id.cursor);
		// The cursor's width is taken from the drawable's decoded bitmap, so the centring below
		// follows the actual image size.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: a 1080 px screen and a 100 px bitmap give (360 - 100) / 2 = 130, so the matrix
		// shifts the cursor 130 px to centre it under the first of three tabs.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mImageView.setImageMatrix(matrix);
	}

	/**
	 * Each label is bound to a fixed page index, 0 to 2, of mViewPager.
	 */
	private void InitTextView() {
		m1TextView = (TextView) findViewById(R.id.text1);
		m2TextView = (TextView) findViewById(R.id.text2);
		m3TextView = (TextView) findViewById(R.id.text3);
		m1TextView.setOnClickListener(new MyOnClickListener(0));
		m2TextView.setOnClickListener(new MyOnClickListener(1));
		m3TextView.setOnClickListener(new MyOnClickListener(2));
	}

	private void InitWebView() {
		String url = "http://wap.gov-news.example/jwyw.htm";
		this.web_view = (WebView) findViewById(R.id.main_web);
		this.web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.web_view.getSettings().setJavaScriptEnabled(true);// 设置可以与Js交互
		this.web_view.getSettings().setDomStorageEnabled(true);
		this.web_view.loadUrl(url);
		 // Loading the requested URL into the same view and returning true keeps link navigation
		 // inside this WebView instead of passing it to another app.
		 this.web_view.setWebViewClient(new
		 WebViewClient(){
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		 }
		 });
	}

	private WebView web_view;
	private TextView tv;

	/** 初始化ViewPager */
	private void InitViewPager() {
		// The same layout is inflated three times, one page per news type. Pages are added to the
		// adapter at once, but their lists are filled only after the delayed runnable below fires.
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.layout_an_news, null);
		view2 = inflater.inflate(R.layout.layout_an_news, null);
		view3 = inflater.inflate(R.layout.layout_an_news, null);

		// The Handler posts to the current thread's looper; the lists start loading 5 * 1000 =
		// 5000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initListView(view1, Constants.NEWS_TYPE_ZXDT);
				initListView(view2, Constants.NEWS_TYPE_JWGK);
				initListView(view3, Constants.NEWS_TYPE_AQFF);
			}
		}, 5 * 1000);

		views.add(view1);
		views.add(view2);
		views.add(view3);
		mViewPager.setAdapter(new MyViewPagerAdapter(views));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Starts a background fetch for typeId into this page's ListView and wires the page's clicks.
	 * Both depend on the ids listview_news, more_text_view and load_image existing in the given
	 * view.
	 */
	public void initListView(View view, final String typeId) {
		final ListView listView = (ListView) view
				.findViewById(R.id.listview_news);
		final TextView mMoreTextView = (TextView) view
				.findViewById(R.id.more_text_view);
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.load_image);

		// 初始化填充listView
		Map<String, String> paramMap = new HashMap<String, String>(1);
		paramMap.put("typeid", typeId);
		initialNewsListInfo(listView, progressBar, paramMap);

		// listView 项点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows come from the adapter set by handler; a missing id or title is sent as an
				// empty string.
				NewsAdapter adapter = (NewsAdapter) listView.getAdapter();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter
						.getItem(position);
				if (map != null) {
					// 获取参数
					String title = "";
					String nid = "";
					if (map.get(DATA_COLUM_NAME[1]) != null) {
						title = map.get(DATA_COLUM_NAME[1]).toString();
					}

					if (map.get(DATA_COLUM_NAME[0]) != null) {
						nid = map.get(DATA_COLUM_NAME[0]).toString();
					}

					// 跳转到相关界面
					Intent intent = new Intent(ANActivity.this,
							NewsInfoDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(NewsInfoDetailActivity.TRANS_COLUM_NAME[0],
							nid);
					bundle.putString(
							NewsInfoDetailActivity.TRANS_COLUM_NAME[1], title);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		});

		// 更多...按钮点击事件
		mMoreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ANActivity.this,
						NewsInfoListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(NewsInfoListActivity.TRANS_COLUM_NAME[0],
						getString(R.string.label_news_list_title));
				bundle.putString(NewsInfoListActivity.TRANS_COLUM_NAME[1],
						typeId);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
	}

	/**
	 * The blocking network call runs on a new thread. Its result is bundled with the ListView and
	 * ProgressBar it belongs to, so one handler can serve all three pages. The list may be null;
	 * handler reports that with a toast.
	 */
	private void initialNewsListInfo(final ListView listView,
			final ProgressBar progressBar, final Map<String, String> paramMap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> list = getTop6InfoListByTypeId(paramMap);
				Map<String, Object> result = new HashMap<String, Object>();
				result.put(TRANS_COLUM_NAME[0], listView);
				result.put(TRANS_COLUM_NAME[1], progressBar);
				result.put(TRANS_COLUM_NAME[2], list);
				// 更新前台显示
				Message msg = new Message();
				// The payload is always a map here, even when the fetch failed, so a failure shows
				// up as a null list inside it.
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 共用：根据类型Id获取前6条记录信息
	 * 
	 * @param paramMap
	 *            参数Map
	 */
	private List<Map<String, Object>> getTop6InfoListByTypeId(
			Map<String, String> paramMap) {
		// Returns null when the response is null, "flat" is not true, "listParam" is empty, or the
		// array itself fails to parse. If parsing fails partway through, the rows read so far are
		// returned.
		List<Map<String, Object>> list = null;
		// 调用远程服务获取信息
		JSONObject jsonObject = HttpPostUtil.getJSONObject(
				getString(R.string.getTop6NewsByTypeIdUrl), paramMap);
		if (jsonObject != null && jsonObject.optBoolean("flat", false)) {
			String listParmaString = jsonObject.optString("listParam");
			// 解析获取的列表对象
			if (listParmaString != null && !"".equals(listParmaString)) {
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					// Capacity is the JSON array length, one row per element.
					list = new ArrayList<Map<String, Object>>(jsonAry.length());
					for (int k = 0; k < jsonAry.length(); k++) {
						JSONObject jsonObj = jsonAry.getJSONObject(k);
						String id = jsonObj.optString(DATA_COLUM_NAME[0]);
						String title = jsonObj.optString(DATA_COLUM_NAME[1]);
						String img = jsonObj.optString(DATA_COLUM_NAME[2]);
						String style = jsonObj.optString(DATA_COLUM_NAME[3]);
						String imgUrl = jsonObj.optString(DATA_COLUM_NAME[4]);
						// optString gives "" for an absent key and "null" for a JSON null; both
						// end up as "". Example: {"id":12,"title":null} becomes id "12" and title
						// "", with img, style and imgurl "".
						@SuppressWarnings("rawtypes")
						Map row = new HashMap<String, Object>(4);
						row.put(DATA_COLUM_NAME[0], (null == id || "null"
								.equals(id)) ? "" : id);
						row.put(DATA_COLUM_NAME[1], (null == title || "null"
								.equals(title)) ? "" : title);
						row.put(DATA_COLUM_NAME[2], (null == img || "null"
								.equals(img)) ? "" : img);
						row.put(DATA_COLUM_NAME[3], (null == style || "null"
								.equals(style)) ? "" : style);
						row.put(DATA_COLUM_NAME[4], (null == imgUrl || "null"
								.equals(imgUrl)) ? "" : imgUrl);
						list.add(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 图片轮播调用
	 * 
	 * @param typeId
	 *            信息类型
	 */
	private void fetchListData(final String typeId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramMap = new HashMap<String, String>(1);
				paramMap.put("typeid", typeId);
				// 调用远程服务获取信息
				List<Map<String, Object>> list = getRdxwTop6InfoListByTypeId(paramMap);
				// 更新前台显示
				Message msg = new Message();
				msg.obj = list;
				carouselHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 热点新闻：根据类型Id获取前6条记录信息
	 * 
	 * @param paramMap
	 *            参数Map
	 */
	private List<Map<String, Object>> getRdxwTop6InfoListByTypeId(
			Map<String, String> paramMap) {
		// Same request and parsing as getTop6InfoListByTypeId, with the same null and partial-list
		// results; here the rows feed the carousel instead of a list page.
		List<Map<String, Object>> list = null;
		// 调用远程服务获取信息
		JSONObject jsonObject = HttpPostUtil.getJSONObject(
				getString(R.string.getTop6NewsByTypeIdUrl), paramMap);
		if (jsonObject != null && jsonObject.optBoolean("flat", false)) {
			String listParmaString = jsonObject.optString("listParam");
			// 解析获取的列表对象
			if (listParmaString != null && !"".equals(listParmaString)) {
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					list = new ArrayList<Map<String, Object>>(jsonAry.length());
					for (int k = 0; k < jsonAry.length(); k++) {
						JSONObject jsonObj = jsonAry.getJSONObject(k);
						String id = jsonObj.optString(DATA_COLUM_NAME[0]);
						String title = jsonObj.optString(DATA_COLUM_NAME[1]);
						String img = jsonObj.optString(DATA_COLUM_NAME[2]);
						String style = jsonObj.optString(DATA_COLUM_NAME[3]);
						String imgurl = jsonObj.optString(DATA_COLUM_NAME[4]);

						@SuppressWarnings("rawtypes")
						Map row = new HashMap<String, Object>(4);
						row.put(DATA_COLUM_NAME[0], (null == id || "null"
								.equals(id)) ? "" : id);
						row.put(DATA_COLUM_NAME[1], (null == title || "null"
								.equals(title)) ? "" : title);
						row.put(DATA_COLUM_NAME[2], (null == img || "null"
								.equals(img)) ? "" : img);
						row.put(DATA_COLUM_NAME[3], (null == style || "null"
								.equals(style)) ? "" : style);
						row.put(DATA_COLUM_NAME[4], (null == imgurl || "null"
								.equals(imgurl)) ? "" : imgurl);
						list.add(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Runs on the looper of the thread that created the Activity and unpacks the map sent by
	 * initialNewsListInfo. A message with no payload only shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj == null) {// 没有初始化到数据
				Toast.makeText(ANActivity.this, R.string.no_more_data_text,
						Toast.LENGTH_LONG).show();
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				ListView listView = null;
				ProgressBar progressBar = null;
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = null;

				if (result.get(TRANS_COLUM_NAME[0]) != null) {
					listView = (ListView) result.get(TRANS_COLUM_NAME[0]);
				}

				if (result.get(TRANS_COLUM_NAME[1]) != null) {
					progressBar = (ProgressBar) result.get(TRANS_COLUM_NAME[1]);
				}

				if (result.get(TRANS_COLUM_NAME[2]) != null) {
					list = (List<Map<String, Object>>) result
							.get(TRANS_COLUM_NAME[2]);
				}

				// The spinner is hidden whatever the outcome, so the page never stays in a loading
				// state.
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				// A null list and an empty list both show a toast. A non-empty list with a
				// ListView gets a new NewsAdapter, replacing any earlier one.
				if (list == null) {
					Toast.makeText(ANActivity.this, R.string.no_more_data_text,
							Toast.LENGTH_LONG).show();
				} else if (list != null && list.size() > 0) {
					if (listView != null) {
						NewsAdapter adapter = new NewsAdapter(ANActivity.this);
						adapter.addResult(list);
						listView.setAdapter(adapter);
					}
				} else {
					Toast.makeText(ANActivity.this, R.string.no_more_data_text,
							Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler carouselHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The top spinner is hidden before any checks, so it goes away on failure too.
			mTopProgessBar.setVisibility(View.GONE);
			if (msg.obj == null) {// 没有初始化到数据
				Toast.makeText(ANActivity.this, R.string.no_more_data_text,
						Toast.LENGTH_LONG).show();
			} else {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if (list != null && list.size() > 0) {
					if (mAdapter == null) {
						// The same row count sizes both the dots and the image views, so their
						// indexes and the data indexes line up.
						int picNum = list.size();
						// 为图片控件设置图片 初始化选择点图片
						initTipsImgView(picNum);
						initImgViews(picNum, list);
						mTopViewPager.setAdapter(new MyAdapter(mImageViews));// 给ViewPager传递适配器数据
						mTopViewPager
								.setOnPageChangeListener(new ImagePageChangeListener(
										mImageViews, list));

						// Start at item 0; the first automatic advance follows MSG_DELAY (6000 ms)
						// later.
						mTopViewPager.setCurrentItem(0);
						mImgHandler.sendEmptyMessageDelayed(
								ImageHandler.MSG_UPDATE_IMAGE,
								ImageHandler.MSG_DELAY);// 发送图片轮播消息
					}
				} else {
					Toast.makeText(ANActivity.this, R.string.no_more_data_text,
							Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	/**
	 * Message-driven carousel timer. An advance is kept alive by re-sending MSG_UPDATE_IMAGE with
	 * a delay. currentItem is the pager position it will advance from.
	 */
	private static class ImageHandler extends Handler {

		/**
		 * 请求更新显示的View。
		 */
		protected static final int MSG_UPDATE_IMAGE = 1;
		/**
		 * 请求暂停轮播。
		 */
		protected static final int MSG_KEEP_SILENT = 2;
		/**
		 * 请求恢复轮播。
		 */
		protected static final int MSG_BREAK_SILENT = 3;
		/**
		 * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
		 * 则应该播放的是第一页，如果继续按照原来的第二页播放，则不合逻辑。
		 */
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 6000;

		// 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
		private WeakReference<ANActivity> weakReference;
		private int currentItem = 0;

		protected ImageHandler(WeakReference<ANActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Holds the Activity only weakly; once it has been collected, messages are ignored.
			ANActivity mActivity = weakReference.get();
			if (mActivity == null) {
				// Activity已经回收，无需再处理UI了
				return;
			}
			// 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
			if (mActivity.mImgHandler.hasMessages(MSG_UPDATE_IMAGE)) {
				// This runs for every message type, so MSG_KEEP_SILENT and MSG_PAGE_CHANGED cancel
				// the pending advance. A new one is scheduled when the pager's scroll state
				// returns to idle or MSG_BREAK_SILENT arrives.
				mActivity.mImgHandler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// The pager count is Integer.MAX_VALUE, so the position only grows. Example: with
				// 4 images, position 5 shows image 5 % 4 = 1.
				currentItem++;
				mActivity.mTopViewPager.setCurrentItem(currentItem);
				// 准备下次播放
				mActivity.mImgHandler.sendEmptyMessageDelayed(
						ImageHandler.MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_KEEP_SILENT:
				// 只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				mActivity.mImgHandler.sendEmptyMessageDelayed(
						ImageHandler.MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// 记录当前的页号
				currentItem = msg.arg1;
				break;
			default:
				break;
			}
		}
	}

	// Label slide
	private class MyAdapter extends PagerAdapter {

		/**
		 * Serves an effectively endless carousel by mapping every position onto the image array
		 * modulo its length.
		 */
		private ImageView[] mImageViews;

		public MyAdapter(ImageView[] mImageViews) {
			super();
			this.mImageViews = mImageViews;
		}

		@Override
		public int getCount() {
			// A very large count lets the user and ImageHandler keep moving forward without
			// reaching an end.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position
					% mImageViews.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = mImageViews[position % mImageViews.length];
			// One ImageView serves many positions (with 4 images, positions 2, 6, 10…), so it may
			// still be attached. It is detached first because adding a child that already has a
			// parent throws IllegalStateException.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			((ViewPager) container).addView(view);
			return view;
		}
	}

	/**
	 * Syncs the title and dots with the selected page and drives ImageHandler from the pager's
	 * scroll states.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		private ImageView[] mImageViews;

		private List<Map<String, Object>> dataList = null;

		public ImagePageChangeListener(ImageView[] mImageViews,
				List<Map<String, Object>> dataList) {
			this.mImageViews = mImageViews;
			this.dataList = dataList;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Idle is reached after both user swipes and automatic moves, so each settle schedules
			// the next advance; dragging sends a pause.
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE: // 0 No operation
				// 开始轮播效果
				mImgHandler.sendEmptyMessageDelayed(
						ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
				break;
			case ViewPager.SCROLL_STATE_DRAGGING: // 1 start sliding
				// 暂停轮播效果
				mImgHandler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
				break;
			case ViewPager.SCROLL_STATE_SETTLING: // 2 End sliding
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position modulo the image count selects both the data row and the dot; this relies
			// on dataList holding at least as many rows as mImageViews, which holds because both
			// come from the same list.
			setImageBackground(position % mImageViews.length);
			// Passes the selected position in arg1 for MSG_PAGE_CHANGED.
			mImgHandler.sendMessage(Message.obtain(handler,
					ImageHandler.MSG_PAGE_CHANGED, position, 0));
		}

		private void setImageBackground(int selectItems) {
			// 切换数据
			Map<String, Object> map = dataList.get(selectItems);
			// The "无标题" fallback applies only when the title key is absent; parsed rows always
			// carry it, possibly as "".
			if (map != null) {
				String title = "无标题";
				if (map.get(DATA_COLUM_NAME[1]) != null) {
					title = map.get(DATA_COLUM_NAME[1]).toString();
				}
				mTitleTextView.setText(title);
			}

			// 切换小圆点
			for (int i = 0; i < mTips.length; i++) {
				// Exactly one dot, the one at selectItems, is shown as focused.
				if (i == selectItems) {
					mTips[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					mTips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}

	}

	private void initTipsImgView(int picNum) {
		// Creates picNum 10×10 px dots with the first focused and appends them to mTipViewgroup;
		// the dots are not cleared first.
		mTips = new ImageView[picNum];
		for (int i = 0; i < mTips.length; i++) {
			ImageView imageView = new ImageView(this);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(10, 10);
			imageView.setLayoutParams(params);

			mTips[i] = imageView;
			if (i == 0) {
				mTips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mTips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			mTipViewgroup.addView(imageView);
		}
	}

	/**
	 * Builds one full-size image view per row. Each view is tagged with its row map, so a click
	 * opens the detail screen for that row.
	 */
	private void initImgViews(int picNum, List<Map<String, Object>> dataList) {
		mImageViews = new ImageView[picNum];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageViews[i] = imageView;

			Map<String, Object> map = dataList.get(i);
			String style = null;
			if (map.get(DATA_COLUM_NAME[3]) != null) {
				style = map.get(DATA_COLUM_NAME[3]).toString();
			}
			String img = null;
			if (map.get(DATA_COLUM_NAME[2]) != null) {
				img = map.get(DATA_COLUM_NAME[2]).toString();
			}

			String imgUrl = null;
			if (map.get(DATA_COLUM_NAME[4]) != null) {
				imgUrl = map.get(DATA_COLUM_NAME[4]).toString();
			}
			// Only rows whose style equals Constants.IMG_NEWS_STYLE get a remote image, and only
			// if imgurl has a '.' after its first character. default_loading serves as both
			// placeholder and error image. Other rows get default_no_pic.
			if (Constants.IMG_NEWS_STYLE.toString().equals(style)) {
				if (imgUrl.indexOf(".") > 0) {
					mImageloader.get(imgUrl, ImageLoader.getImageListener(
							imageView, R.drawable.default_loading,
							R.drawable.default_loading));
				}
			} else {
				imageView.setBackgroundResource(R.drawable.default_no_pic);
			}

			imageView.setTag(map);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> model = null;
					// The tag is the row map set just above when the view was built.
					if (v.getTag() != null) {
						model = (Map<String, Object>) v.getTag();
					}
					if (model != null) {
						String nid = "";
						if (model.get(DATA_COLUM_NAME[0]) != null) {
							nid = model.get(DATA_COLUM_NAME[0]).toString();
						}
						String title = "";
						if (model.get(DATA_COLUM_NAME[1]) != null) {
							title = model.get(DATA_COLUM_NAME[1]).toString();
						}

						// 跳转到相关界面
						Intent intent = new Intent(ANActivity.this,
								NewsInfoDetailActivity.class);
						Bundle bundle = new Bundle();
						// Title is sent both under "title" and under
						// NewsInfoDetailActivity.TRANS_COLUM_NAME[1].
						bundle.putString("title", title);
						bundle.putString(
								NewsInfoDetailActivity.TRANS_COLUM_NAME[0], nid);
						bundle.putString(
								NewsInfoDetailActivity.TRANS_COLUM_NAME[1],
								title);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				}
			});
		}

	}

	/**
	 * 底部按钮点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index fixed at construction; a click only switches mViewPager to it.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};

	/** Pager适配器 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Serves a fixed list of page views. Each page's view is also its key object, which
		 * isViewFromObject compares by identity.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are inserted at index 0 of the container.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/** 动态图效果 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance in pixels between adjacent tab cursor positions. These initialisers run when
		 * the listener is created, so InitImageView must run first; otherwise offset and bmpW are
		 * 0. Example: offset 130 and bmpW 100 give one = 360.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Moves the cursor from the last page's slot to the new one over 300 ms, and fillAfter
			// keeps it there. Example: with one = 360, going from page 0 to 2 translates x from 0
			// to 720.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			mImageView.startAnimation(animation);
		}
	}

}
