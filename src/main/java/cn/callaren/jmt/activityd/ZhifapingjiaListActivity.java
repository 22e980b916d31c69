/*
 * Shows a paged list of evaluation records fetched from the server, using the search keys and
 * title passed in the launching intent. The overridden hooks connect to the inherited list
 * activity: generateModelByIntent builds the request parameters, getListModel posts them and turns
 * the JSON reply into one map per row, and the single MyAdapter appends pages and draws each row.
 * A tapped row goes to gotoDetail, which opens one of two detail screens depending on the row's
 * pjlx value.
 */
package cn.callaren.jmt.activityd;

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

public class ZhifapingjiaListActivity extends MyListActivity<Map<String, Object>> {
	/**
	 * Extra keys read from the launching intent and sent unchanged as request parameters; the
	 * search screen writes these same four keys.
	 */
	public static final String[] TRANSFER_DATA_COLUM_NAME = {"pjlx","fqdw","fqsjq","fqsjz"};
	/**
	 * Keys of each row map; gotoDetail and MyAdapter read rows by index into this array, so the
	 * order of entries matters.
	 */
	public static final String[] DATA_COLUM_NAME = {"id","title","fqdw","fqsj","pjlx"};
	/**
	 * Key of the display-only row number label, which is computed when a page is parsed.
	 */
	public static final String[] INFO_COLUM_NAME = {"num"};

	private MyAdapter adapter = null;
	/**
	 * Set only from intent extras, so the title stays null when the activity starts without
	 * extras.
	 */
	private String mTitle = null;

	@Override
	protected List<Map<String, Object>> getListModel(Map<String, String> paramModel) {
		return getZfpjList(paramModel);
	}

	@Override
	protected Map<String, String> generateModelByIntent() {
		// The paging fields are read at call time, so the parameters reflect whatever page the
		// inherited pageCount and pageSize hold when this is called.
		Map<String, String> params = new HashMap<String, String>(1);
		Bundle bundle = getIntent().getExtras();
		// Without extras, only the two paging parameters are sent and the title stays null.
		if (bundle != null) {
			mTitle = bundle.getString("title");
			
			params.put(TRANSFER_DATA_COLUM_NAME[0], bundle.getString(TRANSFER_DATA_COLUM_NAME[0]));
			params.put(TRANSFER_DATA_COLUM_NAME[1], bundle.getString(TRANSFER_DATA_COLUM_NAME[1]));
			params.put(TRANSFER_DATA_COLUM_NAME[2], bundle.getString(TRANSFER_DATA_COLUM_NAME[2]));
			params.put(TRANSFER_DATA_COLUM_NAME[3], bundle.getString(TRANSFER_DATA_COLUM_NAME[3]));
		}
		params.put("PAGECOUNT", String.valueOf(pageCount));
		params.put("PAGESIZE", String.valueOf(pageSize));
		return params;
	}

	@Override
	protected void gotoDetail(Map<String, Object> data) {
		// A null or empty row only produces a toast, and nothing is opened.
		if (data == null || data.size() <= 0) {
			Toast.makeText(ZhifapingjiaListActivity.this, R.string.no_more_data_text, Toast.LENGTH_SHORT).show();
		} else {
			String id = "";
			if (data.get(DATA_COLUM_NAME[0]) != null) {
				id = data.get(DATA_COLUM_NAME[0]).toString();
			}
			String title = "";
			if (data.get(DATA_COLUM_NAME[1]) != null) {
				title = data.get(DATA_COLUM_NAME[1]).toString();
			}
			
			String fqdw = "";
			if (data.get(DATA_COLUM_NAME[2]) != null) {
				fqdw = data.get(DATA_COLUM_NAME[2]).toString();
			}
			String pjlx = "";
			if (data.get(DATA_COLUM_NAME[4]) != null) {
				pjlx = data.get(DATA_COLUM_NAME[4]).toString();
			}
			// Routing depends on the exact pjlx text: each of two literal values picks a detail
			// screen, and any other value, including an empty one, leaves the tap without effect.
			if ("法制".equals(pjlx)) {
				Intent intent = new Intent(ZhifapingjiaListActivity.this, ZhifapingjiaFzDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("title", title);
				// Slots 0, 1, 3 and 5 of the detail screen's key array carry id, title, pjlx and
				// fqdw; the other slots are not filled here.
				mBundle.putString(ZhifapingjiaFzDetailActivity.TRANS_COLUM_NAME[0], id);
				mBundle.putString(ZhifapingjiaFzDetailActivity.TRANS_COLUM_NAME[1], title);
				mBundle.putString(ZhifapingjiaFzDetailActivity.TRANS_COLUM_NAME[3], pjlx);
				mBundle.putString(ZhifapingjiaFzDetailActivity.TRANS_COLUM_NAME[5], fqdw);
				intent.putExtras(mBundle);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else if ("执法".equals(pjlx)) {
				Intent intent = new Intent(ZhifapingjiaListActivity.this, ZhifapingjiaZfDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("title", title);
				mBundle.putString(ZhifapingjiaZfDetailActivity.TRANS_COLUM_NAME[0], id);
				mBundle.putString(ZhifapingjiaZfDetailActivity.TRANS_COLUM_NAME[1], title);
				mBundle.putString(ZhifapingjiaZfDetailActivity.TRANS_COLUM_NAME[3], pjlx);
				mBundle.putString(ZhifapingjiaZfDetailActivity.TRANS_COLUM_NAME[5], fqdw);
				intent.putExtras(mBundle);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}

	@Override
	protected MyListActivity<Map<String, Object>>.MyListAdapter<Map<String, Object>> generateListAdapter() {
		// Created once and reused, so the pages appended through addResult accumulate in the same
		// adapter.
		if (adapter == null) {
			adapter = new MyAdapter(ZhifapingjiaListActivity.this);
		}
		return adapter;
	}

	@Override
	protected String getTitleString() {
		return mTitle;
	}

	/**
	 * 执法评价列表
	 */
	private List<Map<String, Object>> getZfpjList(Map<String, String> paramModel) {
		List<Map<String, Object>> dataList = null;
		// Returns null when there is no reply, when the reply's flat flag is false, or when
		// listParam is empty.
		JSONObject jsonData = HttpPostUtil.getJSONObject(getString(R.string.getZfpjListUrl), paramModel);
		if (jsonData != null && jsonData.optBoolean("flat", false)) {
			String listParamString = jsonData.optString("listParam");
			if (listParamString != null && !"".equals(listParamString)) {
				try {
					// listParam holds the array as a JSON string, so it is parsed a second time
					// here. If parsing fails partway through the loop, the rows built before the
					// failure are still returned, because the list already exists.
					JSONArray jsonAry = new JSONArray(listParamString);
					dataList = new ArrayList<Map<String, Object>>(jsonAry.length());
					
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject tempObj = jsonAry.getJSONObject(i);
						
						// optString yields an empty string for a missing key and the text "null"
						// for a JSON null; the checks below turn the latter into an empty string
						// as well.
						String id = tempObj.optString(DATA_COLUM_NAME[0]);
						String title = tempObj.optString(DATA_COLUM_NAME[1]);
						String fqdw = tempObj.optString(DATA_COLUM_NAME[2]);
						String fqsj = tempObj.optString(DATA_COLUM_NAME[3]);
						String pjlx = tempObj.optString(DATA_COLUM_NAME[4]);
						
						Map<String, Object> map = new HashMap<String, Object>(6);
						// The label numbers on from the pages before, e.g. the third item of page 2
						// is "13." with pages of 10.
						map.put(INFO_COLUM_NAME[0], ((Integer.parseInt(paramModel.get("PAGECOUNT")) - 1) * pageSize + i + 1) + ".");
						map.put(DATA_COLUM_NAME[0], id == null || "null".equals(id) ? "" : id);
						map.put(DATA_COLUM_NAME[1], title == null || "null".equals(title) ? "" : title);
						map.put(DATA_COLUM_NAME[2], fqdw == null || "null".equals(fqdw) ? "" : fqdw);
						map.put(DATA_COLUM_NAME[3], fqsj == null || "null".equals(fqsj) ? "" : fqsj);
						map.put(DATA_COLUM_NAME[4], pjlx == null || "null".equals(pjlx) ? "" : pjlx);
						dataList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return dataList;
	}

	private class MyAdapter extends MyListActivity<Map<String, Object>>.MyListAdapter<Map<String, Object>> {

		protected LayoutInflater mInflater;
		protected List<Map<String, Object>> modelList;

		public MyAdapter(Context context) {
			super(context);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Before the first addResult call there are no rows, so the count is zero rather than
			// failing on a null list.
			return modelList != null ? modelList.size() : 0;
		}

		@Override
		public Map<String, Object> getItem(int position) {
			// Positions past the end yield null instead of throwing.
			return modelList != null && position < modelList.size() ? modelList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void addResult(List<Map<String, Object>> results) {
			// The list is created on the first append and only grows here; clearData empties it
			// but keeps the same instance.
			if (modelList == null) {
				modelList = new ArrayList<Map<String, Object>>();
			}
			modelList.addAll(results);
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

			Map<String, Object> curData = modelList.get(position);
			if (curData == null) {
				return null;
			}
			ViewHolder holder = null;
			// Recycled row views carry their ViewHolder as the tag, so the four findViewById
			// lookups happen once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_zhifapingjia, parent, false);
				holder.tvNum = (TextView) view.findViewById(R.id.label_item_num);
				holder.tvTitle = (TextView) view.findViewById(R.id.label_zfpj_title_textview);
				holder.tvFqdw = (TextView) view.findViewById(R.id.label_zfpj_fqdw_textview);
				holder.tvFqsj = (TextView) view.findViewById(R.id.label_zfpj_fqsj_textview);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			String num = "";
			if (curData.get(INFO_COLUM_NAME[0]) != null) {
				num = curData.get(INFO_COLUM_NAME[0]).toString();
			} else {
				// This fallback numbers rows from 1 by adapter position and is used only when a
				// row has no precomputed label.
				num = (position + 1) + ".";
			}
			
			// The placeholder appears only when the key is absent. Rows from getZfpjList always
			// hold the key, so a blank value shows as empty text.
			String title = "无";
			if (curData.get(DATA_COLUM_NAME[1]) != null) {
				title = curData.get(DATA_COLUM_NAME[1]).toString();
			}
			String fqdw = "无";
			if (curData.get(DATA_COLUM_NAME[2]) != null) {
				fqdw = curData.get(DATA_COLUM_NAME[2]).toString();
			}
			String fqsj = "无";
			if (curData.get(DATA_COLUM_NAME[3]) != null) {
				fqsj = curData.get(DATA_COLUM_NAME[3]).toString();
			}
			
			holder.tvNum.setText(num);
			holder.tvTitle.setText(title);
			holder.tvFqdw.setText(fqdw);
			holder.tvFqsj.setText(fqsj);
			return view;
		}
	}
	
	/**
	 * Caches the four text views of one row layout.
	 */
	private class ViewHolder {

		private TextView tvNum;
		private TextView tvTitle;
		private TextView tvFqdw;
		private TextView tvFqsj;
	}
}
