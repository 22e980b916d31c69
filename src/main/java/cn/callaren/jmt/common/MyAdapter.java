/*
 * Turns a list of maps into one-line spinner rows that show each map's "mc" value, using the
 * platform dropdown row layout. getItem returns the whole map, and the item id is just the
 * position.
 */
package cn.callaren.jmt.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 下拉列表适配器，显示每行的 "mc"
 */
public class MyAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;

	public MyAdapter(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; the platform layout's root is itself a
		// TextView, which the cast below relies on.
		View view = convertView != null ? convertView : LayoutInflater.from(
				mContext).inflate(android.R.layout.simple_spinner_dropdown_item,
				parent, false);
		// A map without "mc" shows an empty line rather than the text "null"; BaseAdapter's
		// getDropDownView calls getView, so the open dropdown uses these same rows.
		Object mc = mList.get(position).get("mc");
		((TextView) view).setText(mc != null ? mc.toString() : "");
		return view;
	}
}
