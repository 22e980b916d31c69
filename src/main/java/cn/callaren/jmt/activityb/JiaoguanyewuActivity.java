/*
 * Shows a menu screen with a title bar and three tappable text entries. The first two open
 * NewsDetailActivity, passing a title and a URL in a Bundle under the keys "title" and "url". The
 * third opens JiaoguanyewuClwfdmActivity with no extras. The title-bar image button closes this
 * screen, and every navigation uses a fade transition.
 */
package cn.callaren.jmt.activityb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.callaren.jmt.R;
import cn.callaren.jmt.activitya.NewsDetailActivity;

public class JiaoguanyewuActivity extends Activity {

	//标题
	private ImageButton imagebutton = null;
	private TextView textview = null;
	
	private TextView mCxclwzTextView;

	private TextView mCxjszwfTextView;

	private TextView mCxclwfdmTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoguanyewu);
		//标题控件
		textview = (TextView)findViewById(R.id.titlebase_textview);
		imagebutton = (ImageButton)findViewById(R.id.titlebase_imagebutton);
		//城市出行违章信息查询
		mCxclwzTextView = (TextView) findViewById(R.id.textview_jgyw_cxclwzxx);
		//城市驾驶证违法信息查询
		mCxjszwfTextView = (TextView) findViewById(R.id.textview_jgyw_cxjszwfxx);
		//城市出行违法代码查询
		mCxclwfdmTextView = (TextView) findViewById(R.id.textview_jgyw_cxclwfdm);
		
		//标题
		textview.setText(R.string.title_banshidating_jiaoguanyewu);
		
		// Finishing the activity returns the user to whichever screen started it.
		imagebutton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				JiaoguanyewuActivity.this.finish();
			}
		});
		/**
		 * 点击跳转到城市出行违章信息查询页面
		 */
		mCxclwzTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The second entry loads this same URL; the two entries differ only in the title
				// text passed along.
				String url = "http://nx.122.gov.cn/views/inquiry.html";
				String title = getString(R.string.label_jgyw_cxclwzxx);
				
				Intent intent = new Intent(JiaoguanyewuActivity.this, NewsDetailActivity.class);
				
				//通过Bundle传输数据
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", url);
				// overridePendingTransition is called straight after startActivity below, which is
				// the point at which Android applies the fade-in and fade-out animations to this
				// transition.
				intent.putExtras(bundle);
				//启动新建活动的方法
				JiaoguanyewuActivity.this.startActivity(intent);
				//启动切换动画,参数1:进入动画，参数：退出动画
				JiaoguanyewuActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		/**
		 * 点击跳转到城市驾驶证违法信息查询页面
		 */
		mCxjszwfTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "http://nx.122.gov.cn/views/inquiry.html";
				String title = getString(R.string.label_jgyw_cxjszwfxx);

				Intent intent = new Intent(JiaoguanyewuActivity.this, NewsDetailActivity.class);
				//通过Bundle传输数据
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", url);
				intent.putExtras(bundle);
				//启动新建活动的方法
				JiaoguanyewuActivity.this.startActivity(intent);
				//启动切换动画,参数1:进入动画，参数：退出动画
				JiaoguanyewuActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		/**
		 * 点击跳转到城市违法代码查询列表Activity
		 */
		mCxclwfdmTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No extras are needed here, because the next screen asks the user for the code
				// itself.
				Intent intent = new Intent(JiaoguanyewuActivity.this, JiaoguanyewuClwfdmActivity.class);
				//启动新建活动的方法
				JiaoguanyewuActivity.this.startActivity(intent);
				//启动切换动画,参数1:进入动画，参数：退出动画
				JiaoguanyewuActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}
}
