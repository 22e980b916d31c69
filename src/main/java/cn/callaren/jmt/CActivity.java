/*
 * Builds the interaction menu on activity_c by wiring its five buttons through BActivity.setEntry.
 * The last two buttons both open WaitForSystemConstructing and differ only in the title string
 * sent with them, so that extra is the only thing that sets them apart.
 */
package cn.callaren.jmt;

import android.app.Activity;
import android.os.Bundle;

import cn.callaren.jmt.activityb.WaitForSystemConstructing;
import cn.callaren.jmt.activityc.GonganweiboActivity;
import cn.callaren.jmt.activityc.GonganweixinActivity;
import cn.callaren.jmt.activityc.YewuzixunActivity;

/**
 * 互动交流菜单
 */
public class CActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c);

		BActivity.setEntry(this, R.id.communication_btn1, GonganweiboActivity.class, 0);
		BActivity.setEntry(this, R.id.communication_btn2, GonganweixinActivity.class, 0);
		BActivity.setEntry(this, R.id.communication_ywzx_btn3, YewuzixunActivity.class, 0);
		BActivity.setEntry(this, R.id.communication_btn4, WaitForSystemConstructing.class, R.string.title_hudongjiaoliu_jiaotongbaoliao);
		BActivity.setEntry(this, R.id.communication_btn5, WaitForSystemConstructing.class, R.string.title_hudongjiaoliu_xinfangtousu);
	}

}
