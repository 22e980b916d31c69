/*
 * Shows the office locations under one organization node as a numbered list and lets the user step
 * down through the levels below it. Each fetch runs on a background thread that posts a request,
 * turns the JSON reply into row maps and sends them in a Message to one of three handlers. Those
 * handlers run on the main thread, hide the loading dialog and either fill the list or show a
 * toast. Tapping a row first asks the server how many children that node has, and loads and swaps
 * in the child rows only when that count is positive. The detail link inside each row opens a
 * detail screen instead.
 */
package cn.callaren.jmt.activityb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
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

/**
 * 办公地点明细
 * 
 * @ClassName: BangongdidianMxActivity
 * @Description:办公地点明细
 */
public class BangongdidianMxActivity extends Activity {
	/** 跳转参数列名 */
	public final static String[] TRANSFER_COLUM_NAME = {"orgid","orgqc"};
	/** 服务器列名 */
	public final static String[] DATA_COLUM_NAME = {"orgqc","orgaddr","orgdh","orgbgsj","orgid","orgmc"};
	/** 列表显示列名 */
	public final static String[] INFO_COLUM_NAME = {"num","orgqc"};
	
	/**
	 * Title bar text: set from the "title" extra, then replaced with the name of the node whose
	 * children are being shown.
	 */
	TextView textview = null;
	private ListView listView = null;
	/**
	 * Created by whichever handler first receives a non-empty list and never reset, so every later
	 * level goes through the replace branch of childListHandler.
	 */
	private MyAdapter mAdapter = null;;
	/**
	 * Receives the first level's rows from fetchListData. It is created with the activity on the
	 * main thread, so handleMessage runs there and may touch views. A null or empty list only
	 * shows a toast, and a list arriving after the adapter exists is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(BangongdidianMxActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			}else{
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (list == null || list.size() <= 0) {
					Toast.makeText(BangongdidianMxActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				} else {
					if (mAdapter == null) {
						mAdapter = new MyAdapter(BangongdidianMxActivity.this, list, R.layout.list_bangongdidian_mx, INFO_COLUM_NAME, new int[] {R.id.label_item_num, R.id.bangongdidian_textview_mc});
						listView.setAdapter(mAdapter);
					}
				}
			}
		}
	};
	
	/**
	 * Receives [node name, child rows] from fetchChildListData, or a null object when the count
	 * request failed. If an adapter already exists, the rows replace its list in place and the
	 * title becomes the node name; notifyDataSetChanged makes the ListView call getCount and
	 * getView again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler childListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			if(msg.obj == null){
				Toast.makeText(BangongdidianMxActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			}else{
				@SuppressWarnings("unchecked")
				ArrayList<Object> paramList = (ArrayList<Object>) msg.obj;
				if(2 > paramList.size()){
					Toast.makeText(BangongdidianMxActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				}else{
					String orgMc = (String)paramList.get(0);
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) paramList.get(1);
					if (list == null || list.size() <= 0) {
						Toast.makeText(BangongdidianMxActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
					} else {
						if (mAdapter == null) {
							mAdapter = new MyAdapter(BangongdidianMxActivity.this, list, R.layout.list_bangongdidian_mx, INFO_COLUM_NAME, new int[] {R.id.label_item_num, R.id.bangongdidian_textview_mc});
							listView.setAdapter(mAdapter);
						} else {
							textview.setText(orgMc);
							mAdapter.mItemList = list;
			                mAdapter.count = list.size();
							mAdapter.notifyDataSetChanged();
							Toast.makeText(BangongdidianMxActivity.this, R.string.hint_bgdd_many_data, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	};

	/**
	 * Used when the count request succeeded but reported zero or fewer children, so the current
	 * list and title stay as they are.
	 */
	@SuppressLint("HandlerLeak")
	private Handler noChildrenHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			Toast.makeText(BangongdidianMxActivity.this, R.string.hint_bgdd_no_data, Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangongdidian_mx);

		// The starting Intent must carry extras with "title" and the orgid key; getExtras returns
		// null when there are none.
		Bundle bundle = this.getIntent().getExtras();  
		String title = bundle.getString("title");
    	final String orgId = bundle.getString(TRANSFER_COLUM_NAME[0]);
    	final String orgQc = bundle.getString(TRANSFER_COLUM_NAME[1]);
		
		this.textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BangongdidianMxActivity.this.finish();
			}
		});
        this.listView = (ListView) findViewById(R.id.listView1);
        // Tapping a row drills into that node. Its short name travels along so it can become the
        // title once the children arrive.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // The adapter is read back from the ListView because a handler creates it
		        // asynchronously; until the first list arrives there are no rows to tap.
		        MyAdapter adapter = (MyAdapter) listView.getAdapter();
		        List<Map<String, Object>> data = adapter.getmItemList();
		        Map<String, Object> map = data.get(position);
		        
		        String rowOrgId = "";
		        if(map.get(DATA_COLUM_NAME[4])!=null){
		        	rowOrgId = map.get(DATA_COLUM_NAME[4]).toString();
		        }else{
		        	rowOrgId = "";
		        }
		        String rowOrgQc = "";
		        if(map.get(DATA_COLUM_NAME[0])!=null){
		        	rowOrgQc = map.get(DATA_COLUM_NAME[0]).toString();
		        }else{
		        	rowOrgQc = "";
		        }
		        String rowOrgMc = "";
		        if(map.get(DATA_COLUM_NAME[5])!=null){
		        	rowOrgMc = map.get(DATA_COLUM_NAME[5]).toString();
		        }else{
		        	rowOrgMc = "";
		        }
		        
		        fetchChildListData(rowOrgId, rowOrgMc);
			}
		});
        
        fetchListData(orgId);
	}
	
	/**
	 * 获取网络数据
	 */
	private void fetchListData(final String orgid){

		// Every handler calls LoadingDialog.hide, so each request started here must end in exactly
		// one message, whether or not data came back.
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			public void run() {
        		// Runs off the main thread because it does network I/O; the result may be null,
        		// and the handler treats null like an empty list.
        		ArrayList<Map<String, Object>> list = getOrganizationListByUpId(orgid);
        		
                Message msg = new Message();
                msg.obj = list;
                handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 获取子层级网络数据
	 */
	private void fetchChildListData(final String orgId, final String orgMc){

		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			public void run() {
        		// The count is fetched first, so the list request is made only for a node with a
        		// positive count.
        		Integer count = getOrganizationCountByUpId(orgId);
        		if(count!=null&&count>0){
        			ArrayList<Object> paramList = new ArrayList<Object>(2);
            		ArrayList<Map<String, Object>> list = getOrganizationListByUpId(orgId);
            		
            		// Index 0 holds the name and index 1 the rows, matching the casts in
            		// childListHandler.
            		paramList.add(orgMc);
            		paramList.add(list);
            		
            		Message msg = new Message();
                    msg.obj = paramList;
                    childListHandler.sendMessage(msg);
        		}else{
        			// A null count goes to childListHandler, which shows the no-more-data toast; a
        			// zero or negative count goes to noChildrenHandler.
        			Message msg = new Message();
                    msg.obj = null;
        			// no count at all is a failed request, not an office without children
        			(count == null ? childListHandler : noChildrenHandler).sendMessage(msg);
        		}
			}
		}).start();
	}
	
	/**
	 * 获取数据
	 * 
	 * @return ArrayList<Map<String, Object>>
	 */
	private ArrayList<Map<String, Object>> getOrganizationListByUpId(String orgid){
		
		// Stays null when the request returns nothing, the "flat" field is not true, or listParam
		// is missing or empty.
		ArrayList<Map<String, Object>> list = null;
		Map<String, String> map = new HashMap<String, String>(1);
		
		map.put("orgid", orgid);
		
		JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.getBgddListByUpNodeIdUrl), map);
		if(json!=null&&json.optBoolean("flat", false)){
			String listParmaString = json.optString("listParam");
			if (!(listParmaString == null || "".equals(listParmaString))) {
		        try {  
		            JSONArray jsonAry = new JSONArray(listParmaString);	
		            // Allocated before the loop, so when a later element throws JSONException the
		            // rows parsed up to that point are still returned.
		            list = new ArrayList<Map<String, Object>>(jsonAry.length());
		            for (int i = 0; i < jsonAry.length(); i++) {
		            	JSONObject jsonObj = jsonAry.getJSONObject(i);

		            	// optString gives "" for a missing key and the text "null" for a JSON
		            	// null, which is why the checks below test for "null" as well as "".
		            	String rowOrgId = jsonObj.optString(DATA_COLUM_NAME[4]);//办公地点id
		                String orgqc = jsonObj.optString(DATA_COLUM_NAME[0]);//办公地点全称
		                String orgaddr = jsonObj.optString(DATA_COLUM_NAME[1]);//办公地址
		                String orgdh = jsonObj.optString(DATA_COLUM_NAME[2]);//电话
		                String orgbgsj = jsonObj.optString(DATA_COLUM_NAME[3]);//办公时间
		                String orgmc = jsonObj.optString(DATA_COLUM_NAME[5]);//部门名称

		                // The full name falls back to the short name: an orgqc of "null" with an
		                // orgmc of "Branch A" becomes "Branch A". If orgmc is also "null", orgqc
		                // keeps "null" and is blanked below.
		                if( (orgqc==null || "".equals(orgqc) || "null".equals(orgqc)) 
		                	&& ( orgmc!=null && !("null".equals(orgmc)) ) ){
		                	orgqc=orgmc;
		                }

		                HashMap<String, Object> row = new HashMap<String, Object>(6);
		                // i+1 is added before "." is appended, so the row at index 0 gets "1." and
		                // not "01.".
		                row.put(INFO_COLUM_NAME[0], i+1+".");
		                // Each stored field has "null" mapped to "", so the views and click
		                // handlers never show that word.
		                row.put(DATA_COLUM_NAME[0], orgqc==null||"null".equals(orgqc)?"":orgqc);
		                row.put(DATA_COLUM_NAME[1], orgaddr==null||"null".equals(orgaddr)?"":orgaddr);
		                row.put(DATA_COLUM_NAME[2], orgdh==null||"null".equals(orgdh)?"":orgdh);
		                row.put(DATA_COLUM_NAME[3], orgbgsj==null||"null".equals(orgbgsj)?"":orgbgsj);
		                
		                row.put(DATA_COLUM_NAME[4], rowOrgId==null||"null".equals(rowOrgId)?"":rowOrgId);
		                row.put(DATA_COLUM_NAME[5], orgmc==null||"null".equals(orgmc)?"":orgmc);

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
	 * 子层级数据个数
	 * 
	 * @return Integer
	 */
	private Integer getOrganizationCountByUpId(String orgId){
		
		// Null means the request returned nothing, the "flat" field was not true, or the count was
		// a JSON null; fetchChildListData treats null differently from zero.
		Integer count = null;
		Map<String, String> map = new HashMap<String, String>(1);
		
		map.put("orgid", orgId);
		
		JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.getBgddCountByUpNodeIdUrl), map);
		if(json!=null&&json.optBoolean("flat", false)){
			String countParam = json.optString("count");
			if (!(countParam == null || "null".equals(countParam))) {
	        	// A reply count of "3" becomes 3, which makes fetchChildListData go on to load the
	        	// children.
	        	count = Integer.valueOf(countParam);
			}
		}
		
		return count;
	}
	
	/**
	 * 适配器
	 * 
	 * @ClassName: MyAdapter
	 * @Description:适配器
	 */
	private class MyAdapter extends SimpleAdapter{
		
		/**
		 * The rows actually shown: getCount, getItem and getView all read this list rather than
		 * SimpleAdapter's own data, so assigning a new list and calling notifyDataSetChanged
		 * changes the display.
		 */
		private List<Map<String, Object>> mItemList;
		/**
		 * Set here and by childListHandler alongside mItemList; getCount takes its size from
		 * mItemList.
		 */
		int count = 0;
		@SuppressWarnings("unchecked")
		public MyAdapter(Context context, List<? extends Map<String, Object>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);//设置显示的item数据源
			// The cast lets callers pass either ArrayList<HashMap<String, Object>> or
			// ArrayList<Map<String, Object>>.
			mItemList = (List<Map<String, Object>>) data;
			if(data == null){
				count = 0;
			}else{
				count = data.size();
			}
		}
		@Override
		public int getCount() {
			// The handlers only build or refill the adapter with a non-null, non-empty list.
			return mItemList.size();
		}
		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row id is the position, so the id given to onItemClick equals the position.
			return position;
		}
		
		public List<Map<String, Object>> getmItemList() {
			return mItemList;
		}
		public void setmItemList(List<Map<String, Object>> mItemList) {
			this.mItemList = mItemList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured as final for the detail listener below; each call sets a new listener, so a
			// recycled view opens the row it currently shows.
			final Map<String, Object> map = mItemList.get(position);
			
			String num = "";
			if(map.get(INFO_COLUM_NAME[0])!=null){
				num = map.get(INFO_COLUM_NAME[0]).toString();
			}else{
				// Rows without a "num" entry are numbered from their position, so position 2 shows
				// "3.".
				num = position+1+".";
			}
			String rowOrgQc = "";
			if(map.get(DATA_COLUM_NAME[0])!=null){
				rowOrgQc = map.get(DATA_COLUM_NAME[0]).toString();
			}else{
				rowOrgQc = "";
			}
			String _orgAddr = "";
			if(map.get(DATA_COLUM_NAME[1])!=null){
				_orgAddr = map.get(DATA_COLUM_NAME[1]).toString();
			}else{
				_orgAddr = "";
			}
			String _orgTel = "";
			if(map.get(DATA_COLUM_NAME[2])!=null){
				_orgTel = map.get(DATA_COLUM_NAME[2]).toString();
			}else{
				_orgTel = "";
			}
			String _orgTime = "";
			if(map.get(DATA_COLUM_NAME[3])!=null){
				_orgTime = map.get(DATA_COLUM_NAME[3]).toString();
			}else{
				_orgTime = "";
			}
			
			// Reuses the recycled row view when the ListView passes one and inflates a new one
			// only when it passes none.
			if(convertView == null){
				convertView = LayoutInflater.from(BangongdidianMxActivity.this).inflate(R.layout.list_bangongdidian_mx, null);
			}
			TextView mNumTextView = (TextView) convertView.findViewById(R.id.label_item_num);
			TextView mMcTextView = (TextView) convertView.findViewById(R.id.bangongdidian_textview_mc);
			TextView mdetailView = (TextView) convertView.findViewById(R.id.bangongdidian_textview_detail);
			
			mNumTextView.setText(num);
			mMcTextView.setText(rowOrgQc);
			
			mdetailView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

			        String rowOrgId = "";
			        if(map.get(DATA_COLUM_NAME[4])!=null){
			        	rowOrgId = map.get(DATA_COLUM_NAME[4]).toString();
			        }else{
			        	rowOrgId = "";
			        }
			        String rowOrgQc = "";
			        if(map.get(DATA_COLUM_NAME[0])!=null){
			        	rowOrgQc = map.get(DATA_COLUM_NAME[0]).toString();
			        }else{
			        	rowOrgQc = "";
			        }
			        String rowOrgMc = "";
			        if(map.get(DATA_COLUM_NAME[5])!=null){
			        	rowOrgMc = map.get(DATA_COLUM_NAME[5]).toString();
			        }else{
			        	rowOrgMc = "";
			        }
					// The detail screen gets the short name as its title, plus the id, full name
					// and short name under its own three transfer keys; the fade animations
					// replace the default transition.
					Intent intent = new Intent(BangongdidianMxActivity.this, BangongdidianMxDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", rowOrgMc);
					bundle.putString(BangongdidianMxDetailActivity.TRANSFER_COLUM_NAME[0], rowOrgId);
					bundle.putString(BangongdidianMxDetailActivity.TRANSFER_COLUM_NAME[1], rowOrgQc);
					bundle.putString(BangongdidianMxDetailActivity.TRANSFER_COLUM_NAME[2], rowOrgMc);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			return convertView;
		}
	}
}
