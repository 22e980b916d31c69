/*
 * Lists records and opens the detail screen for a tapped row by overriding the hooks of
 * MyListActivity. generateModelByIntent builds the request parameters from the intent extras plus
 * the pageCount and pageSize fields. getListModel fetches and parses one page through
 * getXzcjwsList. MyAdapter appends each page to its list and renders the rows. gotoDetail picks
 * the detail activity from the row's tablename value.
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

public class XingzhengcaijueListActivity extends MyListActivity<Map<String, Object>> {
	public static final String[] TRANSFER_DATA_COLUM_NAME = {"sjdm", "cjsjq", "cjsjz", "xjdm"}; //从上一activity传过来的参数
	
	public static final String[] DATA_COLUM_NAME = {"id", "badw", "wsmc", "basj", "tablename"};//从webservice返回的jsonArray列名
	
	/**
	 * The "num" entry holds the 1-based row label, such as "3." for the third row of a page.
	 */
	public static final String[] INFO_COLUM_NAME = {"num"};//列表序号列名
	
	private MyAdapter adapter = null;
	/**
	 * Set from the "title" extra in generateModelByIntent and returned by getTitleString; it stays
	 * null when the intent has no extras.
	 */
	private String mTitle = null;
	
	@Override
	protected List<Map<String, Object>> getListModel(Map<String, String> paramModel) {
		return getXzcjwsList(paramModel);
	}

	@Override
	protected Map<String, String> generateModelByIntent() {
		Map<String, String> map = new HashMap<String, String>(1);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, only the two paging entries are sent.
		if (bundle != null) {
			mTitle = bundle.getString("title");
			map.put(TRANSFER_DATA_COLUM_NAME[0], bundle.getString(TRANSFER_DATA_COLUM_NAME[0]));
			map.put(TRANSFER_DATA_COLUM_NAME[1], bundle.getString(TRANSFER_DATA_COLUM_NAME[1]));
			map.put(TRANSFER_DATA_COLUM_NAME[2], bundle.getString(TRANSFER_DATA_COLUM_NAME[2]));
			map.put(TRANSFER_DATA_COLUM_NAME[3], bundle.getString(TRANSFER_DATA_COLUM_NAME[3]));
		}
		
		// pageCount and pageSize are read each time the map is built, so the map carries their
		// values at that moment.
		map.put("PAGECOUNT", String.valueOf(pageCount));
		map.put("PAGESIZE", String.valueOf(pageSize));
		return map;
	}

	@Override
	protected void gotoDetail(Map<String, Object> model) {
		String id = "";
		String title = "";
		String tablename = "";
		// A null or empty row shows a toast instead of navigating.
		if(model != null && model.size() > 0) {
			if (model.get(DATA_COLUM_NAME[0]) != null) {
				id = model.get(DATA_COLUM_NAME[0]).toString();
			}
			if(model.get(DATA_COLUM_NAME[2]) != null) {
				title = model.get(DATA_COLUM_NAME[2]).toString();
			}
			if (model.get(DATA_COLUM_NAME[4]) != null) {
				tablename = model.get(DATA_COLUM_NAME[4]).toString();
			}
			
			// The match ignores case. Any other tablename, including "" from a row without one,
			// does nothing.
			if ("ZFBA_AJ_XZ_CFJD".equalsIgnoreCase(tablename)) {
				Intent intent = new Intent(XingzhengcaijueListActivity.this, XingzhengcaijueDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString(XingzhengcaijueDetailActivity.TRANS_COLUM_NAME[0], id);
				bundle.putString(XingzhengcaijueDetailActivity.TRANS_COLUM_NAME[1], title);
				bundle.putString(XingzhengcaijueDetailActivity.TRANS_COLUM_NAME[2], tablename);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else if("ZFBA_AJ_XZ_CFJD_DW".equalsIgnoreCase(tablename)) {
				Intent intent = new Intent(XingzhengcaijueListActivity.this, XingzhengcaijueDwDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				// For this activity TRANS_COLUM_NAME[1] is "title", so the next put stores the
				// same value under the same key again.
				bundle.putString(XingzhengcaijueDwDetailActivity.TRANS_COLUM_NAME[0], id);
				bundle.putString(XingzhengcaijueDwDetailActivity.TRANS_COLUM_NAME[1], title);
				bundle.putString(XingzhengcaijueDwDetailActivity.TRANS_COLUM_NAME[2], tablename);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} else {
			Toast.makeText(XingzhengcaijueListActivity.this, R.string.no_more_data_text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected MyListAdapter<Map<String, Object>> generateListAdapter() {
		// Created once and reused, so later calls return the same adapter and its accumulated
		// rows.
		if (adapter == null) {
			adapter = new MyAdapter(this);
		}
		return adapter;
	}

	@Override
	protected String getTitleString() {
		return mTitle;
	}
	
	/**
	 * Returns null when the request fails, "flat" is not true, or listParam is empty. If parsing
	 * fails partway, the rows built so far are returned.
	 */
	private List<Map<String, Object>> getXzcjwsList(Map<String, String> map) {
		List<Map<String, Object>> modelList = null;
		JSONObject jsonObject = HttpPostUtil.getJSONObject(getString(R.string.getXzcjwsListUrl), map);
		if(jsonObject != null && jsonObject.optBoolean("flat", false)) {
			String listParamString = jsonObject.optString("listParam");
			if(listParamString != null && !"".equals(listParamString)) {
				try{
					JSONArray jsonAry = new JSONArray(listParamString);
					modelList = new ArrayList<Map<String, Object>>(jsonAry.length());
					for(int i = 0; i < jsonAry.length(); i++) {
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						String id = jsonObj.optString(DATA_COLUM_NAME[0]);
						String badw = jsonObj.optString(DATA_COLUM_NAME[1]);
						String wsmc = jsonObj.optString(DATA_COLUM_NAME[2]);
						String basj = jsonObj.optString(DATA_COLUM_NAME[3]);
						String tablename = jsonObj.optString(DATA_COLUM_NAME[4]);
						
						Map<String, Object> model = new HashMap<String, Object>(DATA_COLUM_NAME.length);
						model.put(INFO_COLUM_NAME[0], (i+1)+".");
						// A JSON null arrives as the text "null" and is stored as "", so stored
						// values are never null.
						model.put(DATA_COLUM_NAME[0], id == null || "null".equals(id)?"":id);
						model.put(DATA_COLUM_NAME[1], badw == null || "null".equals(badw)?"":badw);
						model.put(DATA_COLUM_NAME[2], wsmc == null || "null".equals(wsmc)?"":wsmc);
						model.put(DATA_COLUM_NAME[3], basj == null || "null".equals(basj)?"":basj);
						model.put(DATA_COLUM_NAME[4], tablename == null || "null".equals(tablename)?"":tablename);
						modelList.add(model);
					}
				} catch(JSONException ex) {
					ex.printStackTrace();
				}
			}
		}
		return modelList;
	}
	private class MyAdapter extends MyListAdapter<Map<String, Object>> {

		/**
		 * Null until the first addResult; getCount and getItem treat null as empty.
		 */
		protected List<Map<String, Object>> modelList;
		protected LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			super(context);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return modelList != null ? modelList.size() : 0;
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return modelList != null && position >= 0 && position < modelList.size() ? modelList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across clearData.
			return position;
		}

		@Override
		public void addResult(List<Map<String, Object>> modelList) {
			if(this.modelList == null) {
				this.modelList = new ArrayList<Map<String, Object>>();
			}
			// Pages are appended, so the list grows page by page until clearData empties it.
			this.modelList.addAll(modelList);
		}

		@Override
		public void clearData() {
			if(modelList != null) {
				modelList.clear();
			}
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder holder;
			Map<String, Object> model = modelList.get(position);
			if(model == null) {
				v = null;
			} else {
				// A recycled convertView already carries its ViewHolder as its tag, which avoids
				// repeated findViewById calls.
				if(convertView == null) {
					holder = new ViewHolder();
					v = mInflater.inflate(R.layout.list_xingzhengcaijue, parent, false);
					holder.tvNum = (TextView)v.findViewById(R.id.label_item_num);
					holder.tvBadw = (TextView)v.findViewById(R.id.label_xzcjws_badw_textview);
					holder.tvWsmc = (TextView)v.findViewById(R.id.label_xzcjws_wsmc_textview);
					holder.tvBasj = (TextView)v.findViewById(R.id.label_zzyy_basj_textview);
					v.setTag(holder);
				}else {  
                    v = convertView;  
                    holder = (ViewHolder) convertView.getTag();  
                }  
				
				// The label is recomputed from the position, so it counts across all appended
				// pages: position 0 gives "1." and position 25 gives "26.".
				String num = (position + 1) + ".";
				// 无 appears only when the key is absent; rows from getXzcjwsList hold "" instead
				// of null, so those show blank.
				String badw = (model.get(DATA_COLUM_NAME[1]) != null ? model.get(DATA_COLUM_NAME[1]).toString() : "无");
				String wsmc = (model.get(DATA_COLUM_NAME[2]) != null ? model.get(DATA_COLUM_NAME[2]).toString() : "无");
				String basj = (model.get(DATA_COLUM_NAME[3]) != null ? model.get(DATA_COLUM_NAME[3]).toString() : "无");
				
				holder.tvNum.setText(num);
				holder.tvBadw.setText(badw);
				holder.tvWsmc.setText(wsmc);
				holder.tvBasj.setText(basj);
			}
			return v;
		}
	}
	
	/**
	 * Caches the four row TextViews so that a recycled row can be refilled without looking its
	 * views up again.
	 */
	private class ViewHolder {
		private TextView tvNum;
		private TextView tvBadw;
		private TextView tvWsmc;
		private TextView tvBasj;
	}
}
