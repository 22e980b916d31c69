/*
 * Builds the service-hall menu: each image on activity_b opens one screen when clicked. setEntry
 * holds the click wiring, and CActivity and DActivity reuse it for their own menus. Only the
 * household and entry-exit entries pass a heading, because setEntry adds a "title" extra only for
 * a non-zero string id.
 */
package cn.callaren.jmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.callaren.jmt.activityb.BangongdidianActivity;
import cn.callaren.jmt.activityb.BanshizhinanActivity;
import cn.callaren.jmt.activityb.ChurujingSearchActivity;
import cn.callaren.jmt.activityb.HuzhengyewuSearchActivity;
import cn.callaren.jmt.activityb.JiaoguanyewuActivity;
import cn.callaren.jmt.activityb.ZaixianyuyueSearchActivity;

/**
 * 办事大厅菜单
 */
public class BActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b);

		setEntry(this, R.id.imageview_service_001, ZaixianyuyueSearchActivity.class, 0);
		setEntry(this, R.id.imageview_service_002, BanshizhinanActivity.class, 0);
		setEntry(this, R.id.imageview_service_003, BangongdidianActivity.class, 0);
		setEntry(this, R.id.imageview_service_004, JiaoguanyewuActivity.class, 0);
		setEntry(this, R.id.imageview_service_005, HuzhengyewuSearchActivity.class, R.string.title_banshidating_huzhengyewu);
		setEntry(this, R.id.imageview_service_006, ChurujingSearchActivity.class, R.string.title_banshidating_churujingyewu);
	}

	/**
	 * 点击菜单项打开界面，titleId 不为 0 时以 "title" 传递标题（B、C、D 三个菜单共用）
	 */
	static void setEntry(final Activity activity, int viewId,
			final Class<?> target, final int titleId) {
		// viewId must exist in the layout already set by setContentView, otherwise findViewById
		// returns null and this call throws; the listener captures activity, target and titleId,
		// so every click builds a fresh Intent.
		activity.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, target);
				if (titleId != 0) {
					// The string is resolved at click time rather than when the menu is built.
					intent.putExtra("title", activity.getString(titleId));
				}
				activity.startActivity(intent);
				// Must come right after startActivity to swap the default transition for a fade on
				// this launch.
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
	}
}
