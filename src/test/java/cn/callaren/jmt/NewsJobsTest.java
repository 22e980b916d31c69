/*
 * Tests of the news screens: tab A's web page, the paged news list with picture and plain rows,
 * the news detail with its pictures, and the plain page detail. openList starts the list for one
 * type id and waits until rows are loaded; the layout helper sizes a list smaller than its rows,
 * so that scrolling must recycle the row views of each kind. The server field is filled in or read
 * so that expected titles line up with what the screens show, and picture loads are waited on by
 * advancing the main looper.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.callaren.jmt.activitya.NewsDetailActivity;
import cn.callaren.jmt.activitya.NewsInfoDetailActivity;
import cn.callaren.jmt.activitya.NewsInfoListActivity;
import cn.callaren.jmt.common.NewsAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsJobsTest extends StandInTest {


	/** Lays the list out 480 x 400 px, as a screen shows part of it. */
	private static void layout(View view) {
		// Exact measure specs of 480 by 400 px make the list show only some rows, so scrolling has
		// to reuse row views.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 400);
	}

	/** The width of the picture an image view shows (the placeholders in stubs/files are 64 px wide). */
	private static int pictureWidth(View view) {
		// Throws ClassCastException unless the view is an ImageView showing a BitmapDrawable, so a
		// row without a loaded picture fails here.
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
	}

	private NewsInfoListActivity openList(String typeid) {
		// The title and the type id go under TRANS_COLUM_NAME keys 0 and 1, which the list reads
		// for its title bar and its request.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsInfoListActivity.class)
				.putExtra(NewsInfoListActivity.TRANS_COLUM_NAME[0], "新闻列表")
				.putExtra(NewsInfoListActivity.TRANS_COLUM_NAME[1], typeid);
		NewsInfoListActivity list = Robolectric.buildActivity(NewsInfoListActivity.class, intent).setup().get();
		ListView listView = list.findViewById(R.id.refreshlistview);
		// The count includes one row beyond the data (the 10 + 1 checks show it), so a count above
		// 1 means that at least one news row has arrived.
		await(() -> listView.getCount() > 1);
		return list;
	}

	@Test
	public void tabALoadsItsPageAndKeepsLinksInside() {
		ANActivity tab = Robolectric.buildActivity(ANActivity.class).setup().get();
		WebView web = tab.findViewById(R.id.main_web);
		assertEquals("http://wap.gov-news.example/jwyw.htm", shadowOf(web).getLastLoadedUrl());
		// The client returns true and loads the link itself, so the link stays inside the same
		// WebView, which the last loaded address then shows.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wap.gov-news.example/a.htm"));
		assertEquals("http://wap.gov-news.example/a.htm", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void newsListShowsPageOneThenPageTwoOfMixedRowsAndScrolls() {
		NewsInfoListActivity list = openList("1");
		assertEquals("新闻列表", text(list, R.id.titlebase_textview));
		ListView listView = list.findViewById(R.id.refreshlistview);
		// Page one holds ten news rows, plus the one extra row.
		assertEquals(10 + 1, listView.getCount());
		View picture = listView.getAdapter().getView(0, null, listView);
		assertEquals("全市公安机关开展夏季治安巡查", ((TextView) picture.findViewById(R.id.tvTitle)).getText());
		// Row 0 is a picture row whose image is the 64 px placeholder; row 1 has no ivNewsImg view
		// at all, so it is built from the plain row layout.
		assertEquals(64, pictureWidth(picture.findViewById(R.id.ivNewsImg)));
		assertEquals(null, listView.getAdapter().getView(1, null, listView).findViewById(R.id.ivNewsImg));

		// The "more" row loads page two, which adds two rows, so the count becomes 12 + 1, and
		// index 10 is the first row of page two.
		list.findViewById(R.id.more_text_view).performClick();
		await(() -> listView.getCount() == 12 + 1);
		assertEquals("打击电信诈骗专项行动通报", ((java.util.Map<?, ?>) listView.getItemAtPosition(10)).get("title"));
		// After the last page the same view shows the no-more-data text.
		assertEquals(list.getString(R.string.no_more_data_text), text(list, R.id.more_text_view));

		// scrolling recycles the rows of each kind for rows of the same kind
		layout(listView);
		// Twelve scrolls of 120 px, 1440 px in all, each followed by a layout so that the list
		// really recycles and binds rows; position 12 is the extra row at the end.
		for (int i = 0; i < 12; i++) {
			listView.scrollListBy(120);
			layout(listView);
		}
		assertEquals(12, listView.getLastVisiblePosition());
	}

	@Test
	public void newsWithoutStyleAndTheTabAdapterShowPlainAndPictureRows() {
		Map<String, String> plain = new HashMap<String, String>();
		plain.put("typeid", "3");
		plain.put("title", "无样式的新闻");
		// The inserted row has only a type id and a title, so type 3 shows at least one row
		// without a style value.
		server.insert("news", plain);
		ListView listView = openList("3").findViewById(R.id.refreshlistview);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("无样式的新闻", ((TextView) row.findViewById(R.id.tvTitle)).getText());

		// the tab's own adapter, scrolled over picture and plain rows
		ANActivity tab = Robolectric.buildActivity(ANActivity.class).setup().get();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 12; i++) {
			Map<String, Object> news = new HashMap<String, Object>();
			news.put(ANActivity.DATA_COLUM_NAME[1], "新闻" + i);
			// i % 3 cycles column 3 through "1", "" and "2": i = 0 gives "1", i = 1 gives "", i =
			// 2 gives "2", so the row kinds alternate down the list.
			news.put(ANActivity.DATA_COLUM_NAME[3], i % 3 == 0 ? "1" : i % 3 == 1 ? "" : "2");
			news.put(ANActivity.DATA_COLUM_NAME[4], "http://127.0.0.1:18080/files/news_a.png");
			rows.add(news);
		}
		NewsAdapter adapter = new NewsAdapter(tab);
		// The rows go into the adapter directly, so no request is made for this list.
		adapter.addResult(rows);
		ListView tabList = new ListView(tab);
		tabList.setAdapter(adapter);
		layout(tabList);
		for (int i = 0; i < 12; i++) {
			tabList.scrollListBy(120);
			layout(tabList);
		}
		// With twelve rows and no extra row, the last position is 11.
		assertEquals(11, tabList.getLastVisiblePosition());
	}

	@Test
	public void tappedRowShowsItsDetailWithItsPictures() {
		NewsInfoListActivity list = openList("1");
		ListView listView = list.findViewById(R.id.refreshlistview);
		// Position 0 is the first news row of type 1.
		listView.performItemClick(null, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsInfoDetailActivity.class.getName(), next.getComponent().getClassName());

		NewsInfoDetailActivity detail = Robolectric.buildActivity(NewsInfoDetailActivity.class, next).setup().get();
		ViewGroup pictures = detail.findViewById(R.id.layout_news_info_img);
		// Waiting for two picture children means the detail has answered and the picture views
		// exist before any text is checked.
		await(() -> pictures.getChildCount() == 2);
		assertEquals("全市公安机关开展夏季治安巡查", text(detail, R.id.titlebase_textview));
		assertEquals("全市公安机关开展夏季治安巡查", text(detail, R.id.news_info_title_text_view));
		assertTrue(text(detail, R.id.news_info_content_textview).contains("详情请咨询当地公安机关。"));
		// Volley loads on its threads and hands the pictures over on the main looper, 100 ms batched
		await(() -> {
			// Each poll advances the main looper clock by 100 ms so that batched picture
			// deliveries run, and the check repeats until both pictures are the 64 px placeholder.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return pictureWidth(pictures.getChildAt(0)) == 64 && pictureWidth(pictures.getChildAt(1)) == 64;
		});
	}

	@Test
	public void detailWithoutPicturesOrRecord() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsInfoDetailActivity.class)
				.putExtra("title", "新闻咨询").putExtra(NewsInfoDetailActivity.TRANS_COLUM_NAME[0], "2");
		NewsInfoDetailActivity detail = Robolectric.buildActivity(NewsInfoDetailActivity.class, intent).setup().get();
		TextView title = detail.findViewById(R.id.news_info_title_text_view);
		// The title view is empty until the answer arrives, so a non-zero length marks the load as
		// done.
		await(() -> title.length() > 0);
		assertEquals("交警部门发布节假日出行提示", title.getText().toString());
		// This record has no pictures, so no image views are added.
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.layout_news_info_img)).getChildCount());

		// After objParamAsText is called for getNewsInfoDetailByIdUrl, a fresh detail from the
		// same intent must still show the title.
		objParamAsText("getNewsInfoDetailByIdUrl");
		TextView again = Robolectric.buildActivity(NewsInfoDetailActivity.class, intent).setup().get()
				.findViewById(R.id.news_info_title_text_view);
		await(() -> "交警部门发布节假日出行提示".equals(again.getText().toString()));

		// The same intent now asks for id 99, and the screen answers with the no-more-data toast
		// instead of a title.
		intent.putExtra(NewsInfoDetailActivity.TRANS_COLUM_NAME[0], "99");
		detail = Robolectric.buildActivity(NewsInfoDetailActivity.class, intent).setup().get();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(detail.getString(R.string.no_more_data_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsDetailShowsTheUrlItWasGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra("title", "公安微博").putExtra("url", "http://127.0.0.1:18080/page.htm");
		NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		assertEquals("公安微博", text(page, R.id.titlebase_textview));
		WebView web = page.findViewById(R.id.webView1);
		// The page loads the "url" extra exactly as it was given.
		assertEquals("http://127.0.0.1:18080/page.htm", shadowOf(web).getLastLoadedUrl());
	}
}
