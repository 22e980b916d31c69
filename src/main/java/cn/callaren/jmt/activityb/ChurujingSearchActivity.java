/*
 * Collects a barcode and opens ChurujingInfoActivity for it. onCreate sets the title bar from the
 * "title" extra and wires the query button to queryInfo. queryInfo either flags an empty field or
 * launches the detail screen with the barcode in its extras.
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

public class ChurujingSearchActivity extends Activity {
	
	private TextView textView = null;
	private ImageButton imageButton = null;
	private EditText mBarcodeEditText = null;
	private Button mQueryButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_churujing_search);
		
		// The caller must supply the title shown in the bar under the "title" extra.
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");

		textView = (TextView) findViewById(R.id.titlebase_textview);
		imageButton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textView.setText(title);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChurujingSearchActivity.this.finish();
			}
		});
		mBarcodeEditText = (EditText) findViewById(R.id.hzyw_search_barcode_edittext);
		mQueryButton = (Button) findViewById(R.id.crjyw_search_btn_search);
		mQueryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryInfo();
			}
		});
	}
	
	private void queryInfo(){
		// The text is not trimmed, so input made only of spaces is not empty and is passed on as
		// typed.
		String barcode = mBarcodeEditText.getText().toString(); 
		//条形码不能为空
		if(TextUtils.isEmpty(barcode)){
			mBarcodeEditText.requestFocus();
			// The error text is shown on the field itself, and focus moves there so the message is
			// visible. Nothing is launched in this case.
			mBarcodeEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_hzyw_search_barcode) + "</font>"));
		}else{
			Intent intent = new Intent(ChurujingSearchActivity.this, ChurujingInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.label_cjrjyw_list));
			// This must be the key that ChurujingInfoActivity reads back in its onCreate.
			bundle.putString(ChurujingInfoActivity.TRANSFER_DATA_COLUM_NAME[0], barcode);
			
			intent.putExtras(bundle);
			startActivity(intent);
			// Replaces the default transition with a cross-fade.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

}
