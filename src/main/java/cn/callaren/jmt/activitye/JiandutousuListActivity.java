/*
 * Lists supervision complaints, one page at a time, by filling in the hooks of MyListActivity.
 * generateModelByIntent builds the query from the intent's "parammap" and adds the inherited
 * pageCount and pageSize. getListModel posts that query and turns the reply's listParam array into
 * row maps with a running row number. MyAdapter appends each page to one list and draws the rows.
 * gotoDetail opens JiandutousuDetailActivity with the chosen row's id and content.
 */
package cn.callaren.jmt.activitye;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.util.HttpPostUtil;

import com.melrano.MyListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监督投诉列表
 */
public class JiandutousuListActivity extends MyListActivity<Map<String, Object>> {
	/**
	 * 传递列表的字段
	 */
	public static final String[] TRANS_COLUM_NAME = {"title", "parammap"};
	
	/**
	 * Keys read from each JSON item and reused as row-map keys: index 0 is id, 1 is content, 2 is
	 * tssj.
	 */
	public static final String[] DATA_COLUM_NAME = {"id", "content", "tssj"};
	
	/**
	 * Key under which the parser stores the ready-made row label, such as "21.".
	 */
	public static final String[] INFO_COLUM_NAME = {"num"};
	
	/**
	 * Created once, in generateListAdapter, and then reused.
	 */
	private MyAdapter adapter = null;

	/**
	 * Stays null until generateModelByIntent reads the "title" extra.
	 */
	private String mTitle = null;
	
	/**
	 * Holds the row's view lookups as the view tag, so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private TextView tvNum;
		private TextView tvContent;
		private TextView tvTssj;
	}

	private class MyAdapter extends MyListAdapter<Map<String, Object>>{
		/**
		 * Null until the first addResult, and getCount and getItem treat null as an empty list.
		 */
		protected List<Map<String, Object>> modelList;
		protected LayoutInflater mInflater;

		public MyAdapter(Context mContext) {
			super(mContext);
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return modelList != null ? modelList.size() : 0;
		}

		@Override
		public Map<String, Object> getItem(int position) {
			// A position at or past the end gives null instead of throwing.
			return (modelList != null && position < modelList.size()) ? modelList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void addResult(List<Map<String, Object>> modelList) {
			// Appends, so pages pile up in the list until clearData is called.
			if (this.modelList == null)
				this.modelList = new ArrayList<Map<String, Object>>();
			this.modelList.addAll(modelList);
		}

		@Override
		public void clearData() {
			// Empties the list but keeps the instance, so later pages append to the same list.
			if (modelList != null)
				modelList.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder = null;
			Map<String, Object> model = modelList.get(position);
			String num = null;
			String content = null;
			String sj = null;
			if (model != null) {
				if (convertView == null) {
					viewHolder = new ViewHolder();
					// attachToRoot is false because the list view adds the row to parent itself.
					view = mInflater.inflate(R.layout.list_jiandutousu, parent,
							false);
					viewHolder.tvNum = (TextView) view.findViewById(R.id.label_item_num);
					viewHolder.tvContent = (TextView) view
							.findViewById(R.id.tvContent);
					viewHolder.tvTssj = (TextView) view
							.findViewById(R.id.tvTssj);
					view.setTag(viewHolder);
				} else {
					view = convertView;
					viewHolder = (ViewHolder) view.getTag();
				}
				
				// The parser numbers rows on from the pages before. position + 1 is only the
				// fallback, e.g. position 0 gives "1.".
				if (model.get(INFO_COLUM_NAME[0]) != null) {
					num = model.get(INFO_COLUM_NAME[0]).toString();
				} else {
					// Used only when the parser gave no label. For example, position 4 gives "5.".
					num = new StringBuilder().append(position + 1).append(".").toString();
				}
				
				if (model.get(DATA_COLUM_NAME[1]) != null) {
					content = model.get(DATA_COLUM_NAME[1]).toString();
				} else {
					// A missing content shows "无", but a missing tssj leaves sj null, so that
					// field shows empty.
					content = "无";
				}
				if (model.get(DATA_COLUM_NAME[2]) != null) {
					sj = model.get(DATA_COLUM_NAME[2]).toString();
				}
				viewHolder.tvNum.setText(num);
				viewHolder.tvContent.setText(content);
				viewHolder.tvTssj.setText(sj);
			}
			return view;
		}
	}

	/**
	 * 查询数据
	 */
	@Override
	protected List<Map<String, Object>> getListModel(Map<String, String> paramMap) {
		return getJdtsListByPramMap(paramMap);
	}

	/**
	 * 组织查询数据的条件
	 */
	@Override
	protected Map<String, String> generateModelByIntent() {
		Map<String, String> paramMap = new HashMap<String, String>(1);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mTitle = bundle.getString(TRANS_COLUM_NAME[0]);
			// The search screen sends a HashMap with xm, sfzh, tssjq and tssjz. It is cast back
			// here.
			HashMap<String, String> transMap = (bundle.getSerializable(TRANS_COLUM_NAME[1]) != null) ? (HashMap<String, String>) bundle
					.getSerializable(TRANS_COLUM_NAME[1]) : null;
			if (transMap != null) {
				paramMap.putAll(transMap);
			}
		}
		// Put after the intent values, so these two keys override any same keys from parammap. For
		// example, pageCount 2 and pageSize 10 become "2" and "10".
		paramMap.put("PAGECOUNT", String.valueOf(pageCount));
		paramMap.put("PAGESIZE", String.valueOf(pageSize));
		return paramMap;
	}

	/**
	 * 点击列表某一项的条目，进入到详情页面
	 */
	@Override
	protected void gotoDetail(Map<String, Object> t) {
		// A null or empty row shows a toast instead of opening the detail screen.
		if (t != null && t.size() > 0) {
			String id = "";
			// A row without an id passes "", and the detail screen then sends no request.
			if (t.get(DATA_COLUM_NAME[0]) != null) {
				id = t.get(DATA_COLUM_NAME[0]).toString();
			}
			String content = "";
			if (t.get(DATA_COLUM_NAME[1]) != null) {
				content = t.get(DATA_COLUM_NAME[1]).toString();
			}
			
			Intent intent = new Intent(this, JiandutousuDetailActivity.class);
			Bundle bundle = new Bundle();
			// The complaint content serves as the detail screen's title and is also passed under
			// "content".
			bundle.putString("title", content);
			bundle.putString(JiandutousuDetailActivity.TRANS_COLUM_NAME[0], id);
			bundle.putString(JiandutousuDetailActivity.TRANS_COLUM_NAME[1], content);
			intent.putExtras(bundle);
			this.startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			Toast.makeText(this, R.string.no_more_data_text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected String getTitleString() {
		return mTitle;
	}

	@Override
	protected MyListAdapter<Map<String, Object>> generateListAdapter() {
		if (adapter == null) {
			adapter = new MyAdapter(this);
		}
		return adapter;
	}
	
	
	/**
	 * 根据监督投诉查询条件获取投诉列表信息
	 * @param paramMap
	 * @return list 投诉列表信息
	 */
	private List<Map<String, Object>> getJdtsListByPramMap(Map<String, String> paramMap) {
		List<Map<String, Object>> list = null;
		String url = getString(R.string.getJdtsListByParamMapUrl);
		JSONObject obj = HttpPostUtil.getJSONObject(url, paramMap);
		if (obj != null && obj.optBoolean("flat", false)) {
			String listParmaString = obj.optString("listParam");
			if (listParmaString != null && !"".equals(listParmaString)) {
				try {
					// listParam is parsed from its text form, so it works whether the server sends
					// an array or a string holding one.
					JSONArray list_array = new JSONArray(listParmaString);
					list = new ArrayList<Map<String, Object>>(list_array.length());
					for (int i = 0; i < list_array.length(); i++) {
						JSONObject jsonObject = list_array.getJSONObject(i);
						String id = jsonObject.optString(DATA_COLUM_NAME[0]);
						String content = jsonObject.optString(DATA_COLUM_NAME[1]);
						String tssj = jsonObject.optString(DATA_COLUM_NAME[2]);
						
						Map<String, Object> item = new HashMap<String, Object>(6);
						// Numbering continues across pages: (PAGECOUNT − 1) × pageSize + i + 1.
						// For example, PAGECOUNT "3", pageSize 10 and i 0 give "21.".
						item.put(INFO_COLUM_NAME[0], new StringBuilder().append((Integer.parseInt(paramMap.get("PAGECOUNT")) - 1) * pageSize + i + 1).append(".").toString());
						// optString gives "null" for a JSON null, and that is stored as "".
						item.put(DATA_COLUM_NAME[0], (id == null || "null".equals(id)) ? "" : id);
						item.put(DATA_COLUM_NAME[1], (content == null || "null".equals(content)) ? "" : content);
						item.put(DATA_COLUM_NAME[2], (tssj == null || "null".equals(tssj)) ? "" : tssj);
						list.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}

}
