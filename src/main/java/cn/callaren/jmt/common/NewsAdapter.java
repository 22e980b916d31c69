/*
 * Feeds news rows into a ListView using two row layouts, one with an image and one with text only.
 * Each row is a map keyed by ANActivity.DATA_COLUM_NAME. Rows are appended with addResult and
 * removed with clearData. getView picks the layout from column 3 and sets the title from column 1.
 * For image rows it loads the URL in column 4 through the ImageLoader that JmtApplication shares
 * across the app.
 */
package cn.callaren.jmt.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callaren.jmt.ANActivity;
import cn.callaren.jmt.JmtApplication;
import cn.callaren.jmt.R;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {
	/**
	 * Must match the two values getItemViewType returns, 0 and 1, or ListView could hand a row the
	 * wrong kind of recycled view.
	 */
	private final int TYPE_COUNT = 2;
	
	protected LayoutInflater mInflater;

	/**
	 * Null until the first addResult; getCount and getItem treat null as an empty list.
	 */
	protected List<Map<String, Object>> modelList;
	private ImageLoader mImageLoader = null;
	
	
	public NewsAdapter(Context mContext) {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be an Activity whose Application is JmtApplication, otherwise these
		// casts throw ClassCastException.
		mImageLoader = ((JmtApplication) ((Activity) mContext).getApplication()).getmImageLoader();
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT ;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 only when column 3 holds the string "1", which is the text of IMG_NEWS_STYLE.
		// Image rows and text rows are therefore recycled from separate pools.
		return Constants.IMG_NEWS_STYLE.toString().equals(modelList.get(position).get(ANActivity.DATA_COLUM_NAME[3])) ? 0 : 1;
	}

	@Override
	public int getCount() {
		return modelList != null ? modelList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (modelList != null && position < modelList.size()) ? modelList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addResult(List<Map<String, Object>> list) {
		if (modelList == null) {
			modelList = new ArrayList<Map<String, Object>>();

		}
		modelList.addAll(list);
	}

	public void clearData() {
		if (modelList != null) {
			modelList.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int style ;
		View view = null;
		Map<String, Object> map = modelList.get(position);
		
		if(map==null)
			return view ;
		
		// A missing or empty column 3 gives style 0, which takes the text-only layout. For example
		// "1" gives style 1 and news_item1, while "2" gives news_item2.
		if(map.get(ANActivity.DATA_COLUM_NAME[3])!=null && !"".equals(map.get(ANActivity.DATA_COLUM_NAME[3]))){
			style = Integer.valueOf(map.get(ANActivity.DATA_COLUM_NAME[3]).toString()) ;
		}else{
			style = 0 ;
		}
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// IMG_NEWS_STYLE is unboxed here, so this is a numeric comparison and not a reference
			// check.
			if(Constants.IMG_NEWS_STYLE == style){
				view = mInflater.inflate(R.layout.news_item1, parent, false);
				viewHolder.ivImg1 = (ImageView) view.findViewById(R.id.ivNewsImg);
				// A fixed 100 by 100 pixel size replaces whatever size the layout file gives the
				// image.
				viewHolder.ivImg1.setLayoutParams(new RelativeLayout.LayoutParams(100, 100));
				viewHolder.ivImg1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}else{
				view = mInflater.inflate(R.layout.news_item2, parent, false);
			}
			// ivImg1 is set only for image rows, which is why the image load below is guarded by
			// the same style check.
			viewHolder.tvTilte = (TextView) view.findViewById(R.id.tvTitle);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		String title = "无" ;
		
		if(map.get(ANActivity.DATA_COLUM_NAME[1])!=null)
			title = map.get(ANActivity.DATA_COLUM_NAME[1]).toString() ;
		
		String url = null ;
		if(map.get(ANActivity.DATA_COLUM_NAME[4])!=null)
			url = map.get(ANActivity.DATA_COLUM_NAME[4]).toString() ;

		viewHolder.tvTilte.setText(title);

		// The URL must contain a '.' after its first character: "a.jpg" is loaded, while ".jpg" or
		// a URL without a dot is skipped. While loading and on error the view shows
		// default_loading.
		if(Constants.IMG_NEWS_STYLE == style && url != null && url.indexOf(".")>0){
			mImageLoader.get(url,
					ImageLoader.getImageListener(viewHolder.ivImg1, R.drawable.default_loading,
							R.drawable.default_loading));
		}
		
		return view ;
	}

	private class ViewHolder {
		private ImageView ivImg1;
		private TextView tvTilte;
	}
}
