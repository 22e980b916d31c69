/*
 * Main screen with a five-tab radio group at the bottom: checking a tab starts that tab's menu
 * activity with a fade. Every return here clears the check, so the same tab can be chosen again.
 * On resume, a logged-in user (a non-null login id in JmtApplication) also gets PushService3
 * started.
 */
package cn.callaren.jmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import cn.callaren.jmt.services.PushService3;

/**
 * 主界面：底部五个标签，选中后打开对应界面
 */
public class MainActivity extends Activity {

	private RadioGroup mRadioGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Stays null for any id not listed, including the -1 that clearCheck reports, so
				// unchecking starts nothing.
				Class<?> tab = null;
				switch (checkedId) {
				case R.id.radio_button0:
					tab = ANActivity.class;
					break;
				case R.id.radio_button1:
					tab = BActivity.class;
					break;
				case R.id.radio_button2:
					tab = CActivity.class;
					break;
				case R.id.radio_button3:
					tab = DActivity.class;
					break;
				case R.id.radio_button4:
					tab = EActivity.class;
					break;
				}
				if (tab != null) {
					startActivity(new Intent(MainActivity.this, tab));
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting an already running service creates no second instance and only delivers another
		// start command, so this can run on every resume.
		if (((JmtApplication) getApplication()).getLoginid() != null)
			startService(new Intent(this, PushService3.class));
		// 返回主界面后可再次选择同一标签
		mRadioGroup.clearCheck();
	}
}
