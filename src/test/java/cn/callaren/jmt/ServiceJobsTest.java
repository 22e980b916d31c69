/*
 * Walks the B tab's service screens against the server: office locations, service guides,
 * household and exit-entry status lookups, traffic queries, and the older query forms. Here entry
 * and next return only the started intent, and open builds a screen from that intent. A test can
 * therefore assert on the intent alone, or reopen the same screen from it after swapping an
 * endpoint. Rows are read by building fresh row views from the adapter. Lists are read only after
 * loadedList sees the adapter that the screen sets when its load answers.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.callaren.jmt.activitya.NewsDetailActivity;
import cn.callaren.jmt.activityb.BangongdidianActivity;
import cn.callaren.jmt.activityb.BangongdidianMxActivity;
import cn.callaren.jmt.activityb.BangongdidianMxDetailActivity;
import cn.callaren.jmt.activityb.BanshizhinanActivity;
import cn.callaren.jmt.activityb.BanshizhinanDetailActivity;
import cn.callaren.jmt.activityb.BanshizhinanMxActivity;
import cn.callaren.jmt.activityb.ChurujingActivity;
import cn.callaren.jmt.activityb.ChurujingInfoActivity;
import cn.callaren.jmt.activityb.ChurujingSearchActivity;
import cn.callaren.jmt.activityb.HuzhengyewuActivity;
import cn.callaren.jmt.activityb.HuzhengyewuInfoActivity;
import cn.callaren.jmt.activityb.HuzhengyewuSearchActivity;
import cn.callaren.jmt.activityb.JiaoguanyewuActivity;
import cn.callaren.jmt.activityb.JiaoguanyewuClwfdmActivity;
import cn.callaren.jmt.activityb.JiaoguanyewuClwfdmDetailActivity;
import cn.callaren.jmt.activityb.JiaoguanyewuClwfdmListActivity;
import cn.callaren.jmt.activityb.JiaoguanyewuSearch1Activity;
import cn.callaren.jmt.activityb.JiaoguanyewuSearch2Activity;
import cn.callaren.jmt.activityb.JiaoguanyewuSearch4Activity;
import cn.callaren.jmt.activityb.JiaoguanyewuSearch5Activity;
import cn.callaren.jmt.stub.StandInServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceJobsTest extends StandInTest {

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Runs the full lifecycle, so a screen that loads on creation starts its request at once.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that BActivity's entry opens. */
	private static Intent entry(int viewId) {
		// Only the intent is taken and the target is not built, so the caller chooses the class to
		// build it as.
		BActivity menu = Robolectric.buildActivity(BActivity.class).setup().get();
		menu.findViewById(viewId).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	private static Intent next(Activity activity) {
		// Gives null when the screen started nothing, which the refusal checks rely on.
		return shadowOf(activity).getNextStartedActivity();
	}


	private static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a new row view on every call, without a recycled view, so the text shows the
		// adapter's current data for that position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		// Hands the listener a real row view, with the position also used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static ListView loadedList(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Waits until the screen has set its adapter after its load answers; callers count rows
		// straight away after that.
		await(() -> list.getAdapter() != null);
		return list;
	}

	/** Clicks the button and gives the toast it shows. */
	private static String submit(Activity activity, int buttonId) {
		// Clears earlier toasts, so a click that shows none returns null rather than an old text.
		ShadowToast.reset();
		activity.findViewById(buttonId).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void officeLocationsDrillDownToAnOffice() {
		BangongdidianActivity top = open(BangongdidianActivity.class, entry(R.id.imageview_service_003));
		ListView topList = loadedList(top, R.id.listView1);
		// The top level answers with two organisations.
		assertEquals(2, topList.getAdapter().getCount());
		assertEquals("市公安局", rowText(topList, 0, R.id.bangongdidian_textview_mc));
		tapRow(topList, 0);

		BangongdidianMxActivity offices = open(BangongdidianMxActivity.class, next(top));
		ListView list = loadedList(offices, R.id.listView1);
		assertEquals("市公安局城关分局", rowText(list, 0, R.id.bangongdidian_textview_mc));
		// Tapping an office that has children reloads this same list in place, with a new title, a
		// toast and one child row.
		tapRow(list, 0);
		await(() -> "城关分局".equals(text(offices, R.id.titlebase_textview)));
		assertEquals("该单位下设以下办公地点", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());

		// The row's detail link, not the row itself, opens the office detail.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bangongdidian_textview_detail).performClick();
		BangongdidianMxDetailActivity detail = open(BangongdidianMxDetailActivity.class, next(offices));
		await(() -> "城关区东街12号".equals(text(detail, R.id.bgdd_orgaddr_textview)));
		assertEquals("城关派出所", text(detail, R.id.titlebase_textview));
		assertEquals("0000-2234580", text(detail, R.id.bgdd_orgdh_textview));

		// more offices than icons: the icons start again
		List<Map<String, String>> six = Collections.nCopies(6, server.first("bgdd", "orgid", "100"));
		// Six copies of the record with orgid 100 replace the top level's answer for the rest of
		// this test.
		answer("getBgddUpLevelUrl", (params, exchange) -> StandInServer.list(six, "orgqc", "orgaddr", "orgdh", "orgbgsj", "orgid", "orgmc"));
		ListView many = loadedList(open(BangongdidianActivity.class, entry(R.id.imageview_service_003)), R.id.listView1);
		assertEquals(6, many.getAdapter().getCount());
		// Compares the image values held in the adapter's row maps, not the drawn views.
		assertEquals(((Map<?, ?>) many.getAdapter().getItem(0)).get("bangongdidian_image1"), ((Map<?, ?>) many.getAdapter().getItem(5)).get("bangongdidian_image1"));
	}

	@Test
	public void serviceGuideShowsAGuideOfAType() {
		BanshizhinanActivity types = open(BanshizhinanActivity.class, entry(R.id.imageview_service_002));
		ListView typeList = loadedList(types, R.id.listView1);
		assertEquals("户政业务", rowText(typeList, 0, R.id.banshizhinan_text));
		tapRow(typeList, 0);

		BanshizhinanMxActivity guides = open(BanshizhinanMxActivity.class, next(types));
		ListView guideList = loadedList(guides, R.id.listView2);
		// The first type has two guides.
		assertEquals(2, guideList.getAdapter().getCount());
		assertEquals("居民身份证申领", rowText(guideList, 0, R.id.banshizhinan_mx_text2));
		tapRow(guideList, 0);

		// The intent is kept so the detail can be opened a second time.
		Intent guide = next(guides);
		BanshizhinanDetailActivity detail = open(BanshizhinanDetailActivity.class, guide);
		await(() -> "居民身份证申领".equals(text(detail, R.id.bszn_item_title_text_view)));
		assertEquals("20元", text(detail, R.id.ywxx_sfbz_textview));
		assertEquals("受理、审核、制证、发证", text(detail, R.id.ywxx_bllc_textview));
		assertEquals("申领人持户口簿到户籍所在地派出所办理。", text(detail, R.id.ywxx_content_textview));

		// The reopened detail must fill the same fields from objParam sent as text.
		objParamAsText("bsznGetDetailByIdUrl");
		BanshizhinanDetailActivity again = open(BanshizhinanDetailActivity.class, guide);
		await(() -> "20元".equals(text(again, R.id.ywxx_sfbz_textview)));
	}

	@Test
	public void householdRegistrationStatusById() {
		HuzhengyewuSearchActivity search = open(HuzhengyewuSearchActivity.class, entry(R.id.imageview_service_005));
		assertEquals("户政业务", text(search, R.id.titlebase_textview));
		// The accepted id number; the refusal test uses it with only the last digit changed.
		type(search, R.id.hzyw_search_sfzh_edittext, "110101199003078515");
		search.findViewById(R.id.hzyw_search_btn_search).performClick();

		Intent byId = next(search);
		HuzhengyewuInfoActivity info = open(HuzhengyewuInfoActivity.class, byId);
		await(() -> "已制证，待领取".equals(text(info, R.id.crj_hzyw_detail_blzt_view)));
		assertEquals("张三", text(info, R.id.cjr_hzyw_derail_name_view));
		assertEquals("城关派出所", text(info, R.id.crj_hzyw_detail_sldw_view));

		// a success that holds no record leaves the screen as it was
		answer("getHzjdInfoDetailBySfzhUrl", (params, exchange) -> StandInServer.ok().put("objParam", JSONObject.NULL));
		HuzhengyewuInfoActivity none = open(HuzhengyewuInfoActivity.class, byId);
		// With no text to wait for, the loading dialog closing marks the answer as handled.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The fields keep their empty text when the answer holds no record.
		assertEquals("", text(none, R.id.cjr_hzyw_derail_name_view));
	}

	@Test
	public void exitAndEntryStatusByBarcode() {
		ChurujingSearchActivity search = open(ChurujingSearchActivity.class, entry(R.id.imageview_service_006));
		type(search, R.id.hzyw_search_barcode_edittext, "CRJ20260001");
		search.findViewById(R.id.crjyw_search_btn_search).performClick();

		Intent byBarcode = next(search);
		ChurujingInfoActivity info = open(ChurujingInfoActivity.class, byBarcode);
		await(() -> "审批中".equals(text(info, R.id.crj_hzyw_detail_note_view)));
		assertEquals("李四", text(info, R.id.crj_label_hzyw_search_name_view));
		assertEquals("A2026070100012", text(info, R.id.cjr_hzyw_derail_tblno_view));

		// The same empty success as for household status, here on the barcode lookup.
		answer("getCrjJdInfoDetailBySfzhUrl", (params, exchange) -> StandInServer.ok().put("objParam", JSONObject.NULL));
		ChurujingInfoActivity none = open(ChurujingInfoActivity.class, byBarcode);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(none, R.id.crj_label_hzyw_search_name_view));
	}

	@Test
	public void trafficWebQueriesAndViolationCodes() {
		JiaoguanyewuActivity menu = open(JiaoguanyewuActivity.class, entry(R.id.imageview_service_004));
		// Entries and titles are paired by index.
		int[] queries = { R.id.textview_jgyw_cxclwzxx, R.id.textview_jgyw_cxjszwfxx };
		String[] titles = { "车辆违章信息查询", "驾驶证违法信息查询" };
		for (int i = 0; i < queries.length; i++) {
			menu.findViewById(queries[i]).performClick();
			Intent web = next(menu);
			// The web queries are checked only through the intent: screen class, title and url
			// extras.
			assertEquals(NewsDetailActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(titles[i], web.getStringExtra("title"));
			assertEquals("http://nx.122.gov.cn/views/inquiry.html", web.getStringExtra("url"));
		}

		menu.findViewById(R.id.textview_jgyw_cxclwfdm).performClick();
		JiaoguanyewuClwfdmActivity code = open(JiaoguanyewuClwfdmActivity.class, next(menu));
		type(code, R.id.textview_clwf_wfdm, "1039");
		code.findViewById(R.id.clwf_search_btn).performClick();

		JiaoguanyewuClwfdmListActivity codes = open(JiaoguanyewuClwfdmListActivity.class, next(code));
		ListView list = loadedList(codes, R.id.listView1);
		// The search for 1039 lists two codes, and row 1 holds 10391.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("10391", rowText(list, 1, R.id.label_clfm_dm));
		tapRow(list, 1);

		Intent codeIntent = next(codes);
		// Installed before the detail is built, so the detail's request is held on the server side
		// until countDown.
		CountDownLatch answer = gate("getClwfdmDetailByIdUrl");
		JiaoguanyewuClwfdmDetailActivity detail = open(JiaoguanyewuClwfdmDetailActivity.class, codeIntent);
		assertNotEquals("the request waits on a worker thread", "10391", text(detail, R.id.jgyw_clwf_dm_text_view));
		// Releases the held answer; the screen fills its fields once await runs the looper.
		answer.countDown();
		await(() -> "10391".equals(text(detail, R.id.jgyw_clwf_dm_text_view)));
		assertEquals("机动车违反规定临时停车、妨碍其他车辆通行的", text(detail, R.id.jgyw_clwf_mc_text_view));

		// Wraps the gated endpoint, but the latch is already at zero, so the gate no longer holds
		// answers.
		objParamAsText("getClwfdmDetailByIdUrl");
		JiaoguanyewuClwfdmDetailActivity again = open(JiaoguanyewuClwfdmDetailActivity.class, codeIntent);
		await(() -> "10391".equals(text(again, R.id.jgyw_clwf_dm_text_view)));
	}

	@Test
	public void officeWithoutChildrenShowsTheHint() {
		// Built straight from extras, the way the top level passes title and orgid.
		Bundle extras = new Bundle();
		extras.putString("title", "市公安局");
		extras.putString("orgid", "100");
		BangongdidianMxActivity offices = open(BangongdidianMxActivity.class,
				new Intent().putExtras(extras));
		ListView list = loadedList(offices, R.id.listView1);
		assertEquals("市公安局出入境管理支队", rowText(list, 1, R.id.bangongdidian_textview_mc));
		// Row 1 has no children: only a toast, with the title and rows left unchanged.
		tapRow(list, 1);
		await(() -> "该单位没有下级办公地点".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("市公安局", text(offices, R.id.titlebase_textview));
		assertEquals(2, list.getAdapter().getCount());

		// a count that can't be had is no answer, not an office without children
		answer("getBgddCountByUpNodeIdUrl", (params, exchange) -> StandInServer.fail("查询失败"));
		// With the count endpoint failing, the tap gives the 没有更多数据 toast rather than the
		// no-children one.
		tapRow(list, 0);
		await(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchesRefuseEmptyFieldsAndWrongIdNumbers() {
		HuzhengyewuSearchActivity household = open(HuzhengyewuSearchActivity.class, entry(R.id.imageview_service_005));
		EditText sfzh = (EditText) household.findViewById(R.id.hzyw_search_sfzh_edittext);
		household.findViewById(R.id.hzyw_search_btn_search).performClick();
		// An empty id number is refused first.
		assertEquals("请输入身份证号码", sfzh.getError().toString());
		// Differs from the accepted number only in its last digit.
		sfzh.setText("110101199003078516");
		household.findViewById(R.id.hzyw_search_btn_search).performClick();
		assertEquals("身份证号码输入有误", sfzh.getError().toString());
		// No list screen was started after either refusal.
		assertNull(next(household));

		ChurujingSearchActivity exit = open(ChurujingSearchActivity.class, entry(R.id.imageview_service_006));
		exit.findViewById(R.id.crjyw_search_btn_search).performClick();
		assertEquals("请输入受理回执条形码",
				((EditText) exit.findViewById(R.id.hzyw_search_barcode_edittext)).getError().toString());
		assertNull(next(exit));

		// Built with an empty intent, because this search screen reads no extras.
		JiaoguanyewuClwfdmActivity code = open(JiaoguanyewuClwfdmActivity.class, new Intent());
		// Spaces alone count as an empty code.
		type(code, R.id.textview_clwf_wfdm, "  ");
		code.findViewById(R.id.clwf_search_btn).performClick();
		assertEquals("请输入违法代码", ((TextView) code.findViewById(R.id.textview_clwf_wfdm)).getError().toString());
		assertNull(next(code));
	}

	@Test
	public void olderFormsAnswerWithToasts() {
		ChurujingActivity churujing = open(ChurujingActivity.class, new Intent());
		// These forms are checked only by their toasts, each read fresh through submit.
		assertEquals("请输入身份证号码", submit(churujing, R.id.button_churujing_chaxun));
		type(churujing, R.id.edittext_churujing_content, "110101199003078516");
		assertEquals("身份证号码输入有误！", submit(churujing, R.id.button_churujing_chaxun));
		type(churujing, R.id.edittext_churujing_content, "110101199003078515");
		assertEquals("已提交查询", submit(churujing, R.id.button_churujing_chaxun));

		HuzhengyewuActivity huzheng = open(HuzhengyewuActivity.class, new Intent());
		type(huzheng, R.id.edittext_huzhengyewu_search, "110101199003078516");
		assertEquals("身份证号码输入有误！", submit(huzheng, R.id.button_huzhengyewu_chaxun1));
		type(huzheng, R.id.edittext_huzhengyewu_search, "110101199003078515");
		assertEquals("已提交查询。", submit(huzheng, R.id.button_huzhengyewu_chaxun1));
		// With both fields empty, the second button names both missing fields in one toast.
		assertEquals("请输入姓名,请输入身份证号码", submit(huzheng, R.id.button_huzhengyewu_chaxun2));
		type(huzheng, R.id.edittext_huzhengyewu_xingming, "张三");
		assertEquals("请输入所需材料", submit(huzheng, R.id.button_huzhengyewu_chaxun2));
		type(huzheng, R.id.edittext_huzhengyewu_cailiao, "户口簿");
		assertEquals("已提交查询。", submit(huzheng, R.id.button_huzhengyewu_chaxun2));

		// The four traffic forms share the button id; fields holds each form's required inputs in
		// the order the form checks them.
		Activity[] forms = { open(JiaoguanyewuSearch1Activity.class, new Intent()),
				open(JiaoguanyewuSearch2Activity.class, new Intent()),
				open(JiaoguanyewuSearch4Activity.class, new Intent()),
				open(JiaoguanyewuSearch5Activity.class, new Intent()) };
		int[][] fields = { { R.id.jiashizhengzhuangtai_edittext1, R.id.jiashizhengzhuangtai_edittext2 },
				{ R.id.jidongchezhuangtai_edittext2, R.id.jidongchezhuangtai_edittext3, R.id.jidongchezhuangtai_edittext4 },
				{ R.id.jiashirenjiaotongweifajilu_edittext1, R.id.jiashirenjiaotongweifajilu_edittext2 },
				{ R.id.jidongcheweifajilu_edittext2, R.id.jidongcheweifajilu_edittext3, R.id.jidongcheweifajilu_edittext4 } };
		String[] firstHints = { "请输入驾驶证号", "请输入号牌号码", "请输入驾驶证号", "请输入号牌号码" };
		// Each form first names its first missing field and accepts once every listed field holds
		// A1.
		for (int i = 0; i < forms.length; i++) {
			assertEquals(firstHints[i], submit(forms[i], R.id.button_chaxun));
			for (int field : fields[i]) {
				type(forms[i], field, "A1");
			}
			assertEquals("提交查询成功。", submit(forms[i], R.id.button_chaxun));
		}
	}
}
