/*
 * Collects an offence code typed by the user. When the trimmed text is non-empty, it opens
 * JiaoguanyewuClwfdmListActivity with the code stored under that class's CLWF_DM key. An empty
 * entry keeps the user here, focuses the field and shows an error built from the hint string. The
 * title-bar button closes the screen.
 */
package cn.callaren.jmt.activityb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.callaren.jmt.R;

public class JiaoguanyewuClwfdmActivity extends Activity {

	//标题
	private ImageButton imagebutton = null;
	private TextView textview = null;

	private TextView mClwfdmTextView;
	private Button mQueryButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoguanyewu_clwfdm);
		//标题控件
		textview = (TextView)findViewById(R.id.titlebase_textview);
		imagebutton = (ImageButton)findViewById(R.id.titlebase_imagebutton);
		//代码输入框
		mClwfdmTextView = (TextView) findViewById(R.id.textview_clwf_wfdm);
		//查询按钮
		mQueryButton = (Button) findViewById(R.id.clwf_search_btn);
		
		//标题
		textview.setText(R.string.label_jgyw_cxclwfdm);
		
		imagebutton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				JiaoguanyewuClwfdmActivity.this.finish();
			}
		});
		mQueryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取违法代码
				String wfdm = mClwfdmTextView.getText().toString().trim();
				
				// Because of trim(), input made only of spaces becomes "" and is rejected here
				// like an empty field.
				if (wfdm == null || "".equals(wfdm)) {
					//代码不能为空
					mClwfdmTextView.requestFocus();
					// Html.fromHtml turns the font tag into styled text, so the error popup shows
					// the hint in red.
					mClwfdmTextView.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jgyw_clwf_input_dm) +"</font>"));
				} else {
					//根据输入的代码,跳转到城市违法代码列表查询Activity
					Intent intent = new Intent(JiaoguanyewuClwfdmActivity.this, JiaoguanyewuClwfdmListActivity.class);
					
					Bundle bundle = new Bundle();
					// The list screen reads the code back with this same CLWF_DM key in its
					// onCreate.
					bundle.putString(JiaoguanyewuClwfdmListActivity.CLWF_DM, wfdm);
					intent.putExtras(bundle);
					
					//启动新建活动的方法
					JiaoguanyewuClwfdmActivity.this.startActivity(intent);
					//启动切换动画,参数1:进入动画，参数：退出动画
					JiaoguanyewuClwfdmActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
	}
}
