/*
 * Collects an identity number, checks it, and opens HuzhengyewuInfoActivity for it. onCreate sets
 * the title from the "title" extra and wires the query button to queryInfo. queryInfo checks
 * emptiness, then format with CommonUtil.isIDCard, and launches the detail screen only when both
 * checks pass.
 */
package cn.callaren.jmt.activityb;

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

public class HuzhengyewuSearchActivity extends Activity {
	
	private TextView textView = null;
	private ImageButton imageButton = null;
	private EditText mSfzhEditText = null;
	private Button mQueryButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huzhengyewu_search);
		
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");

		textView = (TextView) findViewById(R.id.titlebase_textview);
		imageButton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textView.setText(title);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuzhengyewuSearchActivity.this.finish();
			}
		});
		mSfzhEditText = (EditText) findViewById(R.id.hzyw_search_sfzh_edittext);
		mQueryButton = (Button) findViewById(R.id.hzyw_search_btn_search);
		mQueryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryInfo();
			}
		});
	}
	
	private void queryInfo(){
		// Not trimmed, so the text is checked and passed on exactly as typed.
		String sfzh = mSfzhEditText.getText().toString(); 
		//身份证号码不能为空
		if(TextUtils.isEmpty(sfzh)){
			mSfzhEditText.requestFocus();
			mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_hzyw_search_sfzh) + "</font>"));
		}else if(!CommonUtil.isIDCard(sfzh)){
			mSfzhEditText.requestFocus();
			mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_hzyw_search_sfzh_not_valid) + "</font>"));
		}else{
			Intent intent = new Intent(HuzhengyewuSearchActivity.this, HuzhengyewuInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.label_hzyw_list));
			// Uses HuzhengyewuInfoActivity's own constant as the key, so that activity reads the
			// number back under the same name.
			bundle.putString(HuzhengyewuInfoActivity.TRANSFER_DATA_COLUM_NAME[0], sfzh);
			
			intent.putExtras(bundle);
			startActivity(intent);
			// Replaces the default transition with a cross-fade.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

}
