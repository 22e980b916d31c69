/*
 * A form with two text fields and a query button. submit requires both fields to be non-empty and
 * shows the first missing field's hint in a toast, or otherwise a fixed success toast. The values
 * are not sent anywhere. The image view at the top closes the screen.
 */
package cn.callaren.jmt.activityb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.callaren.jmt.R;

public class JiaoguanyewuSearch4Activity extends Activity {
	
	private ImageView imageButton = null;
	private Button button = null;
	
	private EditText mJszhEditText = null;
	private EditText mDabhEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoguanyewu_search4);
		imageButton = (ImageView) findViewById(R.id.imagebutton_search1);
		button = (Button) findViewById(R.id.button_chaxun);
		
		mJszhEditText = (EditText) findViewById(R.id.jiashirenjiaotongweifajilu_edittext1);
		mDabhEditText = (EditText) findViewById(R.id.jiashirenjiaotongweifajilu_edittext2);
		
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				JiaoguanyewuSearch4Activity.this.finish();
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 提交查询
				submit();
			}
		});
	}
	/**
	 * Checks run in field order on untrimmed text, so a field holding only spaces passes. For
	 * example, with the first field filled and the second empty, the hint2 toast appears.
	 */
	public void submit() {
		String jszh = mJszhEditText.getText().toString();
		String dabh = mDabhEditText.getText().toString();
		if(TextUtils.isEmpty(jszh)) {
			Toast.makeText(this, getString(R.string.jiashirenjiaotongweifajilu_hint1), Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(dabh)) {
			Toast.makeText(this, getString(R.string.jiashirenjiaotongweifajilu_hint2), Toast.LENGTH_LONG).show();
		}else {
			Toast.makeText(this, "提交查询成功。", Toast.LENGTH_LONG).show();
		}
	}
}
