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
	 * Two independent checks: button1 checks edittext1 alone, and button2 checks edittext2 to
	 * edittext4. Both only report their result by toast.
	 */
	private ImageButton imagebutton = null;
	private TextView textview = null;
	private EditText edittext1 = null;
	private EditText edittext2 = null;
	private EditText edittext3 = null;
	private EditText edittext4 = null;
	private Button button1 = null;
	private Button button2 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huzhengyewu);
		imagebutton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview = (TextView) findViewById(R.id.titlebase_textview);
		edittext1 = (EditText) findViewById(R.id.edittext_huzhengyewu_search);
		edittext2 = (EditText) findViewById(R.id.edittext_huzhengyewu_xingming);
		edittext3 = (EditText) findViewById(R.id.edittext_huzhengyewu_shenfenzheng);
		edittext4 = (EditText) findViewById(R.id.edittext_huzhengyewu_cailiao);
		button1 = (Button) findViewById(R.id.button_huzhengyewu_chaxun1);
		button2 = (Button) findViewById(R.id.button_huzhengyewu_chaxun2);
		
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
		// An empty field is reported first. Only non-empty text is passed to CommonUtil.isIDCard.
		String text1 = edittext1.getText().toString();
		if (TextUtils.isEmpty(text1)) {
			Toast.makeText(this,getString(R.string.hint_huzhengyewu_shenfenzheng),Toast.LENGTH_LONG).show();
		}else if(!CommonUtil.isIDCard(text1)) {
			Toast.makeText(HuzhengyewuActivity.this, "身份证号码输入有误！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(HuzhengyewuActivity.this, "已提交查询。",Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * 提交2验证
	 */
	public void submit2() {
		String text2 = edittext2.getText().toString();
		String text3 = edittext3.getText().toString();
		String text4 = edittext4.getText().toString();
		// At least one of edittext2 or edittext3 must be filled. edittext3 is validated only when
		// given, and edittext4 is required in every case.
		if (TextUtils.isEmpty(text2) && TextUtils.isEmpty(text3)) {
			// The two hint strings are joined with a comma into one message.
			Toast.makeText(this,new StringBuilder(getString(R.string.hint_huzhengyewu_xingming)).append(",").append(getString(R.string.hint_huzhengyewu_shenfenzheng)).toString(),Toast.LENGTH_LONG).show();
		}else if(!TextUtils.isEmpty(text3) && CommonUtil.isIDCard(text3)==false) {
			Toast.makeText(HuzhengyewuActivity.this, "身份证号码输入有误！", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(text4)) {
			Toast.makeText(this,getString(R.string.hint_huzhengyewu_cailiao),Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(HuzhengyewuActivity.this, "已提交查询。",Toast.LENGTH_LONG).show();
		}

	}
}
