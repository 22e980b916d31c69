/*
 * A form with a spinner, three text fields and a query button. The button runs submit, which
 * checks the three fields and shows a toast with either the hint for the first empty one or a
 * fixed success message. Nothing is sent anywhere with the values. The image view at the top
 * closes the screen.
 */
package cn.callaren.jmt.activityb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.callaren.jmt.R;

public class JiaoguanyewuSearch2Activity extends Activity {
	
	private ImageView imageButton = null;
	private Button button = null;
	
	private Spinner spinner = null;
	
	private EditText mHphmEditText = null;
	private EditText mClsbdhEditText = null;
	private EditText mFdjhEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoguanyewu_search2);
		imageButton = (ImageView) findViewById(R.id.imagebutton_search1);
		button = (Button) findViewById(R.id.button_chaxun);
		
		spinner = (Spinner) findViewById(R.id.jidongchezhuagntai_spinner);

		mHphmEditText = (EditText) findViewById(R.id.jidongchezhuangtai_edittext2);
		mClsbdhEditText = (EditText) findViewById(R.id.jidongchezhuangtai_edittext3);
		mFdjhEditText = (EditText) findViewById(R.id.jidongchezhuangtai_edittext4);
		
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				JiaoguanyewuSearch2Activity.this.finish();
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
	public void submit() {
		// The spinner's selected item is read first, but the checks below look only at the three
		// text fields.
		String str1 = spinner.getSelectedItem().toString();
		String hphm = mHphmEditText.getText().toString();
		String clsbdh = mClsbdhEditText.getText().toString();
		String fdjh = mFdjhEditText.getText().toString();
		// Only the first empty field is reported, checked in the order hphm, clsbdh, fdjh. Text is
		// not trimmed, so spaces count as filled.
		if(TextUtils.isEmpty(hphm)) {
			Toast.makeText(this, getString(R.string.jidongchezhuangtai_hint2), Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(clsbdh)) {
			Toast.makeText(this, getString(R.string.jidongchezhuangtai_hint3), Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(fdjh)) {
			Toast.makeText(this, getString(R.string.jidongchezhuangtai_hint4), Toast.LENGTH_LONG).show();
		}else {
			// Reached only when all three fields are non-empty; with hphm and fdjh filled but
			// clsbdh empty, the hint3 toast shows instead.
			Toast.makeText(this, "提交查询成功。", Toast.LENGTH_LONG).show();
		}
	}
}
