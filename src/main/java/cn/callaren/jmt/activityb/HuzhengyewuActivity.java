/*
 * Form screen with two validation paths that send nothing and report only through toasts. button1
 * runs submit1 on a single identity-number field. button2 runs submit2 on the name,
 * identity-number and materials fields. onCreate binds all views, sets a fixed title resource and
 * makes the title-bar image button close the activity. Identity numbers are checked with
 * CommonUtil.isIDCard, and both paths end with the same submitted toast once every check passes.
 */
package cn.callaren.jmt.activityb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.util.CommonUtil;

/**
 * 户政业务
 */
public class HuzhengyewuActivity extends Activity{
	/**
	 * Two independent checks: button1 checks mSearchSfzhEditText alone, and button2 checks
	 * mXingmingEditText, mSfzhEditText and mCailiaoEditText. Both only report their result by toast.
	 */
	private ImageButton imagebutton = null;
	private TextView textview = null;
	private EditText mSearchSfzhEditText = null;
	private EditText mXingmingEditText = null;
	private EditText mSfzhEditText = null;
	private EditText mCailiaoEditText = null;
	private Button button1 = null;
	private Button button2 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huzhengyewu);
		imagebutton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview = (TextView) findViewById(R.id.titlebase_textview);
		mSearchSfzhEditText = (EditText) findViewById(R.id.edittext_huzhengyewu_search);
		mXingmingEditText = (EditText) findViewById(R.id.edittext_huzhengyewu_xingming);
		mSfzhEditText = (EditText) findViewById(R.id.edittext_huzhengyewu_shenfenzheng);
		mCailiaoEditText = (EditText) findViewById(R.id.edittext_huzhengyewu_cailiao);
		button1 = (Button) findViewById(R.id.button_huzhengyewu_chaxun1);
		button2 = (Button) findViewById(R.id.button_huzhengyewu_chaxun2);
		
		// Unlike the search and detail screens, the title comes from a fixed string resource
		// rather than from intent extras.
		textview.setText(R.string.title_banshidating_huzhengyewu);
		imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuzhengyewuActivity.this.finish();
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit1();
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit2();
			}
		});
	}
	
	/**
	 * 提交1验证
	 */
	public void submit1() {
		// Emptiness is checked before format. For example, an empty field shows the
		// identity-number hint and never calls isIDCard.
		String sfzh = mSearchSfzhEditText.getText().toString();
		if (TextUtils.isEmpty(sfzh)) {
			Toast.makeText(this,getString(R.string.hint_huzhengyewu_shenfenzheng),Toast.LENGTH_LONG).show();
		}else if(!CommonUtil.isIDCard(sfzh)) {
			Toast.makeText(HuzhengyewuActivity.this, "身份证号码输入有误！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(HuzhengyewuActivity.this, "已提交查询。",Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * 提交2验证
	 */
	public void submit2() {
		String xingming = mXingmingEditText.getText().toString();
		String sfzh = mSfzhEditText.getText().toString();
		String cailiao = mCailiaoEditText.getText().toString();
		// At least one of mXingmingEditText or mSfzhEditText must be filled. mSfzhEditText is
		// validated only when given, and mCailiaoEditText is required in every case.
		if (TextUtils.isEmpty(xingming) && TextUtils.isEmpty(sfzh)) {
			// Both hints are joined with a comma into one toast, because filling either field
			// satisfies this rule.
			Toast.makeText(this,new StringBuilder(getString(R.string.hint_huzhengyewu_xingming)).append(",").append(getString(R.string.hint_huzhengyewu_shenfenzheng)).toString(),Toast.LENGTH_LONG).show();
		}else if(!TextUtils.isEmpty(sfzh) && CommonUtil.isIDCard(sfzh)==false) {
			Toast.makeText(HuzhengyewuActivity.this, "身份证号码输入有误！", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(cailiao)) {
			// Reached only after the name/identity checks pass, so a blank materials field is
			// reported last.
			Toast.makeText(this,getString(R.string.hint_huzhengyewu_cailiao),Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(HuzhengyewuActivity.this, "已提交查询。",Toast.LENGTH_LONG).show();
		}

	}
}
