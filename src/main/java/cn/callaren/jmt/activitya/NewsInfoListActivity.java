/*
 * Lists news items of one type on top of MyListActivity. generateModelByIntent builds the request
 * parameters from the title and typeid extras plus pageCount and pageSize. getListModel fetches
 * rows through getNewsListByTypeId, and a single lazily created MyAdapter collects them and draws
 * each in one of two layouts chosen by its style value. gotoDetail opens NewsInfoDetailActivity
 * with a row's id and title.
 */
package cn.callaren.jmt.activitya;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.ANActivity;
import cn.callaren.jmt.R;
import cn.callaren.jmt.common.Constants;
import cn.callaren.jmt.util.HttpPostUtil;

import com.melrano.MyListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoListActivity extends
		MyListActivity<Map<String, Object>> {

	/**
	 * 页面传输过来的列数据
	 */
	public static final String[] TRANS_COLUM_NAME = { "title", "typeid" };

	/**
	 * 数据列
	 */
	public static final String[] DATA_COLUM_NAME = { "id", "title", "img",
			"style" };

	private MyAdapter adapter = null;
	/**
	 * Set only by generateModelByIntent, so getTitleString returns null before that runs or when
	 * the intent has no extras.
	 */
	private String mTitle = null;

	@Override
	protected List<Map<String, Object>> getListModel(
			Map<String, String> paramModel) {
		return getNewsListByTypeId(paramModel);
	}

	@Override
	protected Map<String, String> generateModelByIntent() {
		Map<String, String> map = new HashMap<String, String>(1);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTitle = bundle.getString(TRANS_COLUM_NAME[0]);
			String typeid = bundle.getString(TRANS_COLUM_NAME[1]);

			map.put(TRANS_COLUM_NAME[0], mTitle);
			map.put(TRANS_COLUM_NAME[1], typeid);
		}

		// Page parameters are sent even when the intent carried no extras.
		map.put(Constants.PAGE_COUNT, String.valueOf(pageCount));
		map.put(Constants.PAGE_SIZE, String.valueOf(pageSize));

		return map;
	}

	@Override
	protected String getTitleString() {
		return mTitle;
	}

	@Override
	protected void gotoDetail(Map<String, Object> model) {
		if (model != null && model.size() > 0) {
			// Missing values become empty strings. An empty id reaches NewsInfoDetailActivity,
			// which then makes no request and shows its no-data toast.
			String id = "";
			String title = "";

			if (model.get(DATA_COLUM_NAME[0]) != null) {
				id = model.get(DATA_COLUM_NAME[0]).toString();
			}

			if (model.get(DATA_COLUM_NAME[1]) != null) {
				title = model.get(DATA_COLUM_NAME[1]).toString();
			}

			Intent intent = new Intent(this, NewsInfoDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString(NewsInfoDetailActivity.TRANS_COLUM_NAME[0], id);
			// NewsInfoDetailActivity.TRANS_COLUM_NAME[1] is also "title", so this put writes the
			// same key and value as the "title" put above.
			bundle.putString(NewsInfoDetailActivity.TRANS_COLUM_NAME[1], title);
			intent.putExtras(bundle);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} else {
			Toast.makeText(this, R.string.no_more_data_text, Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected MyListActivity<Map<String, Object>>.MyListAdapter<Map<String, Object>> generateListAdapter() {
		// One adapter per activity: later calls return the same instance, along with the rows it
		// already holds.
		if (adapter == null) {
			adapter = new MyAdapter(this);
		}

		return adapter;
	}

	private class MyAdapter extends
			MyListActivity<Map<String, Object>>.MyListAdapter<Map<String, Object>> {
		public MyAdapter(Context context) {
			super(context);

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		protected List<Map<String, Object>> modelList;
		protected LayoutInflater mInflater;

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 when the row's style text equals IMG_NEWS_STYLE as a string, otherwise 1.
			// This must agree with the layout getView inflates, because a recycled convertView is
			// reused without reinflating.
			return Constants.IMG_NEWS_STYLE.toString().equals(getItem(position).get(DATA_COLUM_NAME[3])) ? 0 : 1;
		}

		@Override
		public int getCount() {
			return modelList != null ? modelList.size() : 0;
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return (null == modelList || position >= modelList.size()) ? null
					: modelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void addResult(List<Map<String, Object>> modelList) {
			// Appends rather than replaces, so each added batch extends the list. clearData
			// empties the list but keeps the same list object.
			if (this.modelList == null) {
				this.modelList = new ArrayList<Map<String, Object>>();
			}

			this.modelList.addAll(modelList);
		}

		@Override
		public void clearData() {
			if (modelList != null) {
				modelList.clear();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			final Map<String, Object> map = modelList.get(position);

			if (map == null)
				return view;

			int styleNumber = 0;
			// A style text, where there is one, must parse as an integer; an empty one is style 0.
			// Rows were stored with this class's DATA_COLUM_NAME, but these lookups use
			// ANActivity.DATA_COLUM_NAME, so they find values only where both arrays hold the
			// same key at indices 1 to 3.
			if (map.get(ANActivity.DATA_COLUM_NAME[3]) != null && !"".equals(map.get(ANActivity.DATA_COLUM_NAME[3]))) {
				styleNumber = Integer.valueOf(map
						.get(ANActivity.DATA_COLUM_NAME[3]).toString());
			}

			ViewHolder viewHolder;

			// New views pick a layout by style. The image style inflates news_item1 with a 100×100
			// image view; any other style inflates news_item2, which has a title only. The holder
			// caches these lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				if (Constants.IMG_NEWS_STYLE.intValue() == styleNumber) {
					view = mInflater.inflate(R.layout.news_item1, parent, false);
					viewHolder.ivImg1 = (ImageView) view
							.findViewById(R.id.ivNewsImg);
					
					viewHolder.ivImg1.setLayoutParams(new RelativeLayout.LayoutParams(100, 100));
				} else {
					view = mInflater.inflate(R.layout.news_item2, parent, false);
				}

				viewHolder.tvTilte = (TextView) view.findViewById(R.id.tvTitle);

				view.setTag(viewHolder);
			} else {
				// A recycled view keeps its old layout and holder, and only the title and image
				// are rewritten below.
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			String title = "无";
			String imgData = null;

			if (map.get(ANActivity.DATA_COLUM_NAME[1]) != null) {
				title = map.get(ANActivity.DATA_COLUM_NAME[1]).toString();
			}
			if (map.get(ANActivity.DATA_COLUM_NAME[2]) != null) {
				imgData = map.get(ANActivity.DATA_COLUM_NAME[2]).toString();
			}

			viewHolder.tvTilte.setText(title);

			// 图片以 Base64 编码传输
			if (Constants.IMG_NEWS_STYLE.intValue() == styleNumber) {
				// If the decoded bytes are not an image, decodeByteArray returns null and the view
				// is cleared. An empty img leaves whatever bitmap a recycled view last showed.
				if (null != imgData && !"".equals(imgData)) {
					byte[] picByte = Base64.decode(imgData, Base64.DEFAULT);
					Bitmap bmp = BitmapFactory.decodeByteArray(picByte, 0,
							picByte.length);
					viewHolder.ivImg1.setImageBitmap(bmp);
				}
			}

			return view;
		}

		/**
		 * Matches the two values, 0 and 1, that getItemViewType returns.
		 */
		private final int TYPE_COUNT = 2;
	}

	private List<Map<String, Object>> getNewsListByTypeId(
			Map<String, String> map) {
		// Returns null when the reply is null, when its "flat" flag is false, or when listParam is
		// empty or not a JSON array.
		List<Map<String, Object>> newsList = null;

		JSONObject jsonObject = HttpPostUtil.getJSONObject(
				getString(R.string.getNewsListByTypeIdUrl), map);

		if (jsonObject != null
				&& jsonObject.optBoolean("flat", false)) {

			String listParmaString = jsonObject
					.optString("listParam");

			if (listParmaString != null && !"".equals(listParmaString)) {
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					// The list is created before the loop, so a JSONException partway through
					// returns the rows parsed so far. For example, with three elements where the
					// third is not an object, two rows come back.
					newsList = new ArrayList<Map<String, Object>>(
							jsonAry.length());
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject jsonObj = jsonAry.getJSONObject(i);

						String id = jsonObj.optString(DATA_COLUM_NAME[0]);

						String title = jsonObj.optString(DATA_COLUM_NAME[1]);
						String img = jsonObj.optString(DATA_COLUM_NAME[2]);
						String style = jsonObj.optString(DATA_COLUM_NAME[3]);

						// Each row maps the four DATA_COLUM_NAME keys to strings, with a JSON null
						// (read as "null") stored as an empty string.
						HashMap<String, Object> item = new HashMap<String, Object>(
								6);
						item.put(DATA_COLUM_NAME[0],
								(id == null || "null".equals(id)) ? ""
										: id);
						item.put(DATA_COLUM_NAME[1],
								(title == null || "null".equals(title)) ? ""
										: title);
						item.put(DATA_COLUM_NAME[2],
								(img == null || "null".equals(img)) ? ""
										: img);
						item.put(DATA_COLUM_NAME[3],
								(style == null || "null".equals(style)) ? ""
										: style);

						newsList.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return newsList;
	}

	private class ViewHolder {
		private TextView tvTilte;
		private ImageView ivImg1;
	}
}
