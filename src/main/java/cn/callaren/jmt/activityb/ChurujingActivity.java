/*
 * A form screen for a certificate number: the back button closes it, and the query button calls
 * submit, which checks the text and reports the outcome with toasts.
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

public class ChurujingActivity extends Activity {

	private ImageButton imagebutton = null;
	private TextView textview = null;
	private EditText edittext = null; // 出入境业务证件信息输入框
	private Button button = null; // 查询按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_churujing);
		imagebutton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview = (TextView) findViewById(R.id.titlebase_textview);
		edittext = (EditText) findViewById(R.id.edittext_churujing_content);
		button = (Button) findViewById(R.id.button_churujing_chaxun);
		// 设置标题中的文字
		textview.setText(R.string.title_banshidating_churujingyewu);

		imagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * The checks run in order: empty input shows the hint string, then CommonUtil.isIDCard chooses
	 * between the error toast and the submitted toast, so an empty field never reaches isIDCard.
	 */
	public void submit() {
		// 获取出入境证件编号
		String zjhm = edittext.getText().toString();

		// TextUtils.isEmpty is true only for null or a length of zero, so input made only of
		// spaces is passed on to isIDCard.
		if (TextUtils.isEmpty(zjhm)) {
			Toast.makeText(this, getString(R.string.hint_churujing_content),
					Toast.LENGTH_LONG).show();
		} else {
			if (!CommonUtil.isIDCard(zjhm)) {
				Toast.makeText(this, "身份证号码输入有误！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "已提交查询", Toast.LENGTH_LONG).show();
			}
		}
	}
}
