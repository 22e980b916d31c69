/*
 * Collects a case number and an ID number and checks the ID number. It then opens
 * AnjianListActivity, passing both values and a title as intent extras under the list screen's own
 * key names. Validation and navigation happen only when the query button is tapped.
 */
package cn.callaren.jmt.activityd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.callaren.jmt.R;
import cn.callaren.jmt.util.CommonUtil;

public class AnjianSearchActivity extends Activity {
	
	private TextView textView = null;
	private ImageButton imageButton = null;
	
	private EditText mAjbhEditText = null;
	private EditText mSfzhEditText = null;
	private Button mQueryButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_anjian_search);
		
		//获取传递参数
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");
		
		//初始化界面标题组件
		textView = (TextView) findViewById(R.id.titlebase_textview);
		imageButton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textView.setText(title);
		//设置返回按钮响应
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnjianSearchActivity.this.finish();
			}
		});
				
		//初始化界面组件
		mAjbhEditText = (EditText) findViewById(R.id.ajcx_search_ajbh_edittext);
		mSfzhEditText = (EditText) findViewById(R.id.ajcx_search_sfzh_edittext);
		mQueryButton = (Button) findViewById(R.id.ajcx_search_btn_search);
		mQueryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryInfo();
			}
		});
		
		// Both inputs start with fixed text; queryInfo reads whatever the fields hold at the
		// moment of the tap.
		mAjbhEditText.setText("Z1101011401010000001");
		mSfzhEditText.setText("110101199001011237");
	}
	
	/**
	 * 查询案件信息
	 */
	private void queryInfo(){
		String mAjbhText = mAjbhEditText.getText().toString();
		String mSfzhText = mSfzhEditText.getText().toString();

		//验证身份证号
		if(TextUtils.isEmpty(mSfzhText)){
			mSfzhEditText.requestFocus();
			mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>"+getString(R.string.hint_hzyw_search_sfzh)+"</font>"));
		}else if(!CommonUtil.isIDCard(mSfzhText)){
			mSfzhEditText.requestFocus();
			mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>"+getString(R.string.hint_hzyw_search_sfzh_not_valid)+"</font>"));
		}else {
			//跳转页面
			Intent intent = new Intent(this, AnjianListActivity.class);
			//封装附加参数
			Bundle bundle = new Bundle();
			bundle.putString("title",getString(R.string.label_ajcx_list));
			// Keys come from AnjianListActivity, so its generateModelByIntent reads them back
			// under the same names.
			bundle.putString(AnjianListActivity.TRANSFER_DATA_COLUM_NAME[0], mAjbhText);
			bundle.putString(AnjianListActivity.TRANSFER_DATA_COLUM_NAME[1], mSfzhText);
			//添加附加参数
			intent.putExtras(bundle);
			//显示界面
			startActivity(intent);
			//切换动画
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		
	}
	
	
}
