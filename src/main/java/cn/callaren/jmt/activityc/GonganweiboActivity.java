/*
 * Shows a fixed list of six accounts, each with an icon, two text lines and a link, and opens the
 * tapped one in NewsDetailActivity. onCreate merges four parallel arrays, index by index, into one
 * map per row and binds them to the row layout through a SimpleAdapter. The click listener then
 * reads the link and first text line back out of the tapped row's views and passes them as the
 * "url" and "title" extras. The title-bar image button just finishes the activity.
 */
package cn.callaren.jmt.activityc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.callaren.jmt.R;
import cn.callaren.jmt.activitya.NewsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GonganweiboActivity extends Activity{

	/**
	 * weiboMces, weiboMxes, weiboUrls and imageId are parallel: entry i of each describes row i.
	 * The loop runs to weiboMces.length and indexes the others with the same i, so none may be
	 * shorter than weiboMces.
	 */
	private String[] weiboMces = {"平安宁夏", "平安银川","平安石嘴山", "平安吴忠", "平安固原", "平安中卫"};
	private String[] weiboMxes = {"宁夏回族自治区公安厅官方微博", "银川市公安局官方微博", 
			"宁夏石嘴山市公安局官方微博", "吴忠市公安局官方微博",
			"宁夏回族自治区固原市公安局官方微博", "宁夏回族自治区中卫市公安局官方微博" };
	private String[] weiboUrls = { "http://weibo.com/nxgat",
			"http://weibo.com/payc", "http://weibo.com/u/2695574314",
			"http://weibo.com/u/2617959601", "http://weibo.com/u/2768590762",
			"http://weibo.com/pazw" };

	private int[] imageId = { R.drawable.tab_gonganweibo_1,
			R.drawable.tab_gonganweibo_2, R.drawable.tab_gonganweibo_3,
			R.drawable.tab_gonganweibo_4, R.drawable.tab_gonganweibo_5,
			R.drawable.tab_gonganweibo_6 };

	private ListView listView=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonganweibo);
		TextView textview=(TextView) findViewById(R.id.titlebase_textview);
		ImageButton button=(ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview.setText(R.string.title_hudongjiaoliu_gonganweibo);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listView_gonganweibo);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Each row map carries five keys. For example, i = 2 pairs the third name, description,
		// link and drawable into one map.
		for (int i = 0; i < weiboMces.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("weibo_image1", imageId[i]);
			map.put("weibo_text1", weiboMces[i]);
			map.put("weibo_text2", weiboMxes[i]);
			map.put("weibo_url", weiboUrls[i]);
			// Every row gets the same trailing drawable; only weibo_image1 differs per row.
			map.put("weibo_image2", R.drawable.gt);
			list.add(map);
		}
		// The key array and id array pair up by position, so weibo_url lands in the R.id.weibo_url
		// TextView, which is where onItemClick reads the link back.
		SimpleAdapter mSimpleAdapter = new SimpleAdapter(this,
				list,
				R.layout.list_gonganweibo,
				new String[] { "weibo_text1", "weibo_text2", "weibo_url",
						"weibo_image1", "weibo_image2" }, new int[] {
						R.id.weibo_text1, R.id.weibo_text2, R.id.weibo_url,
						R.id.weibo_image1, R.id.weibo_image2 });
		listView.setAdapter(mSimpleAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent=new Intent(GonganweiboActivity.this, NewsDetailActivity.class);
				
				// The values come from the clicked row's views rather than from
				// list.get(position), so they depend on the key-to-view binding above staying
				// intact.
				TextView weiboText1View=(TextView) view.findViewById(R.id.weibo_text1);
				String weiboText1=weiboText1View.getText().toString();
				
				Bundle bundle=new Bundle();
				bundle.putString("url", ((TextView)view.findViewById(R.id.weibo_url)).getText().toString());
				bundle.putString("title", weiboText1);
				intent.putExtras(bundle);
				
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		
	}
}
