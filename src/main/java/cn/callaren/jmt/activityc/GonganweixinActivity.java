/*
 * Inflates the same activity_gonganweibo layout as GonganweiboActivity, without filling its list
 * or title.
 */
package cn.callaren.jmt.activityc;

import android.app.Activity;
import android.os.Bundle;

import cn.callaren.jmt.R;

public class GonganweixinActivity extends Activity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonganweibo);
		
	}
}
