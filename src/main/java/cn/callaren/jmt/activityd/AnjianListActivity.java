/*
 * Lists the cases found for an ID number and an optional case number, one page at a time, through
 * hooks of the MyListActivity base. generateModelByIntent builds the request map from intent
 * extras plus the inherited pageCount and pageSize. getListModel posts that map and turns the
 * listParam array into row maps that carry a running number. MyAdapter accumulates those rows and
 * renders them, and gotoDetail opens AnjianInfoActivity for a tapped row. The parser, adapter and
 * gotoDetail must agree on the DATA_COLUM_NAME and INFO_COLUM_NAME keys used in row maps.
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

public class AnjianListActivity extends MyListActivity<Map<String,Object>> {
	/**
	 * 传递参数列表名称数组
	 */
	public static final String[] TRANSFER_DATA_COLUM_NAME = { "ajbh", "sfzh",};
	/**
	 * 展示参数列表名称数组
	 */
	public static final String[] DATA_COLUM_NAME = { "ajbh", "ajmc", "sfzh" };
	
	/**
	 * 序列参数列表名称数组
	 */
	public static final String[] INFO_COLUM_NAME = { "num" };

	private MyAdapter adapter = null;
	private String mTitle = null;

	@Override
	protected List<Map<String,Object>> getListModel(Map<String,String> paramModel) {
		// 非对象获取
		// Null when the request fails, "flat" is not true, or listParam is empty.
		return getAjxxList(paramModel);
	}

	@Override
	protected Map<String, String> generateModelByIntent() {
		// 非对象传递
		Map<String,String> map = new HashMap<String,String>(1);
		// 获取传递参数
		Bundle bundle = this.getIntent().getExtras();
		// 设置标题
		if (bundle != null) {
			// This branch is skipped when there are no extras: only the two paging entries are
			// sent, and getTitleString then returns null.
			mTitle = bundle.getString("title");
			map.put(TRANSFER_DATA_COLUM_NAME[0], bundle.getString(TRANSFER_DATA_COLUM_NAME[0]));
			map.put(TRANSFER_DATA_COLUM_NAME[1], bundle.getString(TRANSFER_DATA_COLUM_NAME[1]));
		}
		//设置获取标签
		map.put("PAGECOUNT", String.valueOf(pageCount));
		// Paging values are stored as strings read at call time. getAjxxList parses PAGECOUNT back
		// to compute row numbers, so it must stay a decimal integer.
		map.put("PAGESIZE", String.valueOf(pageSize));
		return map;
	}

	@Override
	protected void gotoDetail(Map<String, Object> model) {
		// 跳转到详细界面

		if (model != null && model.size() > 0) {
			// Absent keys fall back to empty strings. An empty sfzh makes AnjianInfoActivity skip
			// its request and show the no-data toast.
			String ajbh = "";
			String sfzh = "";
			
			if(model.get(DATA_COLUM_NAME[0]) != null ){
				ajbh = model.get(DATA_COLUM_NAME[0]).toString();
			}
			if(model.get(DATA_COLUM_NAME[2]) != null ){
				sfzh = model.get(DATA_COLUM_NAME[2]).toString();
			}

			Intent intent = new Intent(this, AnjianInfoActivity.class);
			// 封装附加参数
			Bundle bundle = new Bundle();
			bundle.putString("title",getString(R.string.label_ajcx_detail));
			bundle.putString(AnjianInfoActivity.TRANSFER_DATA_COLUM_NAME[0], ajbh);
			bundle.putString(AnjianInfoActivity.TRANSFER_DATA_COLUM_NAME[1], sfzh);
			// 添加附加参数
			intent.putExtras(bundle);
			// 显示界面
			startActivity(intent);
			// 切换动画
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		} else {
			Toast.makeText(this, R.string.no_more_data_text, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected String getTitleString() {
		// 返回标题在子类中实现
		return mTitle;
	}

	@Override
	protected MyListAdapter<Map<String,Object>> generateListAdapter() {
		// 创建Adapter在子类中实现
		if (adapter == null) {
			// The adapter is created once and reused on later calls, so rows added through
			// addResult persist between calls.
			adapter = new MyAdapter(this);
		}
		return adapter;
	}

	/**
	 * 获取案件列表数据
	 * 
	 * @param map
	 *            查询参数
	 * @return List数据
	 */
	private List<Map<String,Object>> getAjxxList(Map<String,String> map) {
		List<Map<String,Object>> list = null;

		JSONObject jsonObject = HttpPostUtil.getJSONObject(
				getString(R.string.getAjxxListUrl), map);

		if(jsonObject != null && jsonObject.optBoolean("flat",false) ){
			// Works for a nested array or JSON text alike, because optString turns a nested array
			// into its JSON text, which is parsed again below.
			String listParmaString = jsonObject.optString("listParam");
			// 判空
			if (listParmaString == null || "".equals(listParmaString)) {
				
			} else {
				try {
					JSONArray jsonArray = new JSONArray(listParmaString);
					// 封装主键
					list = new ArrayList<Map<String,Object>>( jsonArray.length() );

					// A non-object element makes getJSONObject throw. The catch then keeps the
					// rows already added, so a partial page is returned.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						//根据关键字获取数据参数
						String ajbh = json.optString(DATA_COLUM_NAME[0]);
						String ajmc = json.optString(DATA_COLUM_NAME[1]);
						String sfzh = json.optString(DATA_COLUM_NAME[2]);
						//封装显示参数
						HashMap<String, Object> item = new HashMap<String, Object>(4);
						//封装序列号参数
						item.put(INFO_COLUM_NAME[0],((Integer.parseInt(map.get("PAGECOUNT")) - 1) * pageSize + i + 1) + ".");
						// A JSON null becomes "null" through optString and is stored as an empty
						// string, so the adapter's 无 default only appears for keys absent from the
						// map.
						item.put(DATA_COLUM_NAME[0],(ajbh == null || "null".equals(ajbh)) ? "":ajbh);
						item.put(DATA_COLUM_NAME[1],(ajmc == null || "null".equals(ajmc)) ? "":ajmc);
						item.put(DATA_COLUM_NAME[2],(sfzh == null || "null".equals(sfzh)) ? "":sfzh);
						//添加本数据至主列表
						list.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}

	/**
	 * 自定义适配器
	 */
	private class MyAdapter extends MyListAdapter<Map<String,Object>> {
		protected LayoutInflater mInflater;
		/**
		 * Null until the first addResult; getCount and getItem treat null as an empty list.
		 */
		protected List<Map<String,Object>> modelList;

		public MyAdapter(Context mContext) {
			super(mContext);
			this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return modelList != null ? modelList.size() : 0;
		}

		@Override
		public Map<String,Object> getItem(int position) {
			// Positions at or past the end of the list return null.
			return modelList != null && position < modelList.size() ? modelList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void addResult(List<Map<String,Object>> modelList) {
			// Rows are appended, so successive pages accumulate. clearData empties the list but
			// keeps the same instance.
			if (this.modelList == null) {
				this.modelList = new ArrayList<Map<String,Object>>();
			}
			this.modelList.addAll(modelList);
		}

		@Override
		public void clearData() {
			if (this.modelList != null) {
				modelList.clear();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Map<String,Object> map = modelList.get(position);
			if (map != null) {
				ViewHolder viewHolder = null;
				// Only new views are inflated and tagged with a ViewHolder. Recycled views reuse
				// that tag, so any convertView passed in must come from this method.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = mInflater.inflate(R.layout.list_anjian, parent,false);
					//添加序号控件支持
					//封装ViewHolder用作缓存
					viewHolder.tvNum = (TextView) view.findViewById(R.id.label_item_num);
					viewHolder.tvAjbh = (TextView) view.findViewById(R.id.label_ajcx_ajbh_textview);
					viewHolder.tvAjmc = (TextView) view.findViewById(R.id.label_ajcx_ajmc_textview);
					viewHolder.tvSfzh = (TextView) view.findViewById(R.id.label_ajcx_sfzh_textview);
					view.setTag(viewHolder);
				} else {
					view = convertView;
					
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				//根据参数关键字获取数据
				String num = "";
				String ajbh = "无";
				String ajmc = "无";
				String sfzh = "无";
				
				if(map.get(INFO_COLUM_NAME[0]) != null){
					num = map.get(INFO_COLUM_NAME[0]).toString();
				}else{
					// Fallback when a row has no num entry: position 0 shows "1.".
					num = new StringBuilder(String.valueOf(position+1)).append(".").toString();
				}
				if(map.get(DATA_COLUM_NAME[0]) != null){
					ajbh = map.get(DATA_COLUM_NAME[0]).toString();
				}
				if(map.get(DATA_COLUM_NAME[1]) != null){
					ajmc = map.get(DATA_COLUM_NAME[1]).toString();
				}
				if(map.get(DATA_COLUM_NAME[2]) != null){
					sfzh = map.get(DATA_COLUM_NAME[2]).toString();
				}
				//装载显示数据
				viewHolder.tvNum.setText(num);
				viewHolder.tvAjbh.setText(ajbh);
				viewHolder.tvAjmc.setText(ajmc);
				viewHolder.tvSfzh.setText(sfzh);
			}
			return view;
		}
	}
	
	/**
	 * 视图封装类
	 */
	private class ViewHolder{
		private TextView tvNum;
		private TextView tvAjbh;
		private TextView tvAjmc;
		private TextView tvSfzh;
	}

}
