/*
 * Builds the online-110 and law-enforcement supervision menu on activity_d, routing each of its
 * seven views to a screen through BActivity.setEntry.
 */
package cn.callaren.jmt;

import android.app.Activity;
import android.os.Bundle;

import cn.callaren.jmt.activityd.AnjianSearchActivity;
import cn.callaren.jmt.activityd.JiandutousuActivity;
import cn.callaren.jmt.activityd.ShipinbaojingActivity;
import cn.callaren.jmt.activityd.XiansuojubaoActivity;
import cn.callaren.jmt.activityd.XingzhengcaijueSearchActivity;
import cn.callaren.jmt.activityd.YiJianJianYiActivity;
import cn.callaren.jmt.activityd.ZhifapingjiaSearchActivity;

/**
 * 网上110与执法监督菜单
 */
public class DActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d);

		// The first three screens get no "title" extra, while the four query and complaint screens
		// below receive their heading as an already resolved string.
		BActivity.setEntry(this, R.id.onling110_picteres, XiansuojubaoActivity.class, 0);
		BActivity.setEntry(this, R.id.onling110_video, ShipinbaojingActivity.class, 0);
		BActivity.setEntry(this, R.id.onling110_suggesstion, YiJianJianYiActivity.class, 0);
		BActivity.setEntry(this, R.id.onling110_ajcx, AnjianSearchActivity.class, R.string.title_ajcx_search);
		BActivity.setEntry(this, R.id.onling110_xzcjws, XingzhengcaijueSearchActivity.class, R.string.title_xzcjws_search);
		BActivity.setEntry(this, R.id.onling110_zfpj, ZhifapingjiaSearchActivity.class, R.string.title_zfpj);
		BActivity.setEntry(this, R.id.onling110_jdts, JiandutousuActivity.class, R.string.title_jdts);
	}

}
