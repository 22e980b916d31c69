/*
 * Tests the D and E tabs' supervision screens: penalty documents, evaluations and complaints, from
 * filling a form to what the server stores and what the detail screens show. The forms load their
 * spinners from the server, so each test waits for spinner counts before choosing or typing.
 * pickDate drives the date dialogs, and awaitRows waits for list pages. Refusals are checked in
 * the order the forms test their fields, through either the field error or the latest toast.
 * withoutRecords empties server tables for the cases where the spinners receive nothing.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.callaren.jmt.activityd.JiandutousuActivity;
import cn.callaren.jmt.activityd.XingzhengcaijueDetailActivity;
import cn.callaren.jmt.activityd.XingzhengcaijueDwDetailActivity;
import cn.callaren.jmt.activityd.XingzhengcaijueListActivity;
import cn.callaren.jmt.activityd.XingzhengcaijueSearchActivity;
import cn.callaren.jmt.activityd.ZhifapingjiaFzDetailActivity;
import cn.callaren.jmt.activityd.ZhifapingjiaListActivity;
import cn.callaren.jmt.activityd.ZhifapingjiaSearchActivity;
import cn.callaren.jmt.activityd.ZhifapingjiaZfDetailActivity;
import cn.callaren.jmt.activitye.JiandutousuDetailActivity;
import cn.callaren.jmt.activitye.JiandutousuListActivity;
import cn.callaren.jmt.activitye.JiandutousuSearchActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SupervisionJobsTest extends StandInTest {

	/**
	 * The seven rating bars, in the order the form checks them, matching the asked labels in the
	 * refusal test.
	 */
	private static final int[] RATINGS = { R.id.ratingbar_zfpj_zf_xcczxl, R.id.ratingbar_zfpj_zf_cjbssd,
			R.id.ratingbar_zfpj_zf_mjzfbstd, R.id.ratingbar_zfpj_zf_zfbsxl, R.id.ratingbar_zfpj_zf_zfgzqk,
			R.id.ratingbar_zfpj_zf_ljqk, R.id.ratingbar_zfpj_zf_cljg };


	private static <T extends Activity> T fromD(int entry, Class<T> type) {
		DActivity d = Robolectric.buildActivity(DActivity.class).setup().get();
		d.findViewById(entry).performClick();
		return next(d, type);
	}


	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	/** Opens the field's date picker, sets the date (month from 0) unless null, and presses OK. */
	private static void pickDate(Activity activity, int field, int... date) {
		activity.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// With no date given, the dialog's preset date is kept; any count other than three is
		// treated the same way.
		if (date.length == 3) {
			dialog.updateDate(date[0], date[1], date[2]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the date listener writes the field before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(ListView list) {
		// Footer rows, such as the more link, are not counted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static ListView awaitRows(Activity activity, int count) {
		ListView list = (ListView) activity.findViewById(R.id.refreshlistview);
		// Waits for an exact count, so a list that has more rows fails by timeout.
		await(() -> rows(list) == count);
		return list;
	}

	private static void submitRefused(Activity activity, int button, int field, String error) {
		activity.findViewById(button).performClick();
		// A field with no error gives null from getError, so toString throws there.
		assertEquals(error, ((EditText) activity.findViewById(field)).getError().toString());
	}

	private static void submitToasts(Activity activity, int button, String toast) {
		activity.findViewById(button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Runs the screen with the table's records away from the server, then puts them back. */
	private static JiandutousuActivity complaintForm() {
		// Ready once all three spinners have items, because the complaint steps select from them
		// right away.
		JiandutousuActivity form = fromD(R.id.onling110_jdts, JiandutousuActivity.class);
		await(() -> spinner(form, R.id.spinner_jdts_xj).getCount() > 0 && spinner(form, R.id.spinner_jdts_bm).getCount() > 0
				&& spinner(form, R.id.spinner_jdts_tslx).getCount() > 0);
		return form;
	}

	private static JiandutousuActivity complain(String content, String xm, String sfzh) {
		JiandutousuActivity form = complaintForm();
		// Index 1 of the complaint type spinner, which is stored as tslxdm 2.
		spinner(form, R.id.spinner_jdts_tslx).setSelection(1);
		type(form, R.id.edittext_jdts_content, content);
		type(form, R.id.edittext_jdts_xm, xm);
		type(form, R.id.edittext_jdts_sfzh, sfzh);
		type(form, R.id.edittext_jdts_dh, "13912345678");
		form.findViewById(R.id.button_jdts_tijiao).performClick();
		// The region and department spinners keep their first items, and success is seen through
		// the toast.
		await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		return form;
	}

	private static <T extends Activity> T evaluate(ZhifapingjiaSearchActivity search, int type, Class<T> form, String title) {
		// Index 0 leads to 执法 forms and index 1 to 法制 forms, as the stored pjlxmc values show.
		spinner(search, R.id.zfpj_search_pjlx_spinner).setSelection(type);
		search.findViewById(R.id.zfpj_search_btn_search).performClick();
		ZhifapingjiaListActivity list = next(search, ZhifapingjiaListActivity.class);
		// Exactly one row is expected within the chosen dates.
		ListView rows = awaitRows(list, 1);
		assertEquals(title, rowText(rows, 0, R.id.label_zfpj_title_textview));
		rows.performItemClick(null, 0, 0);
		return next(list, form);
	}

	@Test
	public void penaltyDocumentsOpenAPersonsOrAUnitsDocument() {
		XingzhengcaijueSearchActivity search = fromD(R.id.onling110_xzcjws, XingzhengcaijueSearchActivity.class);
		assertEquals("行政裁决文书", text(search, R.id.titlebase_textview));
		await(() -> spinner(search, R.id.spinner_xzcjws_xj).getCount() > 0);
		// Months count from 0, so 2024, 11, 31 gives 2024-12-31.
		pickDate(search, R.id.xzcjws_search_cjsjq_edittext, 2024, 0, 1);
		pickDate(search, R.id.xzcjws_search_cjsjz_edittext, 2024, 11, 31);
		assertEquals("2024-12-31", text(search, R.id.xzcjws_search_cjsjz_edittext));
		search.findViewById(R.id.xzcjws_search_btn_search).performClick();

		XingzhengcaijueListActivity list = next(search, XingzhengcaijueListActivity.class);
		// A first page of 10 rows.
		ListView rows = awaitRows(list, 10);
		list.findViewById(R.id.more_text_view).performClick();
		// 城关区 in 2024: the 2023 document and 北山县's stay out
		await(() -> rows(rows) == 12);
		assertEquals("行政处罚决定书（青山饭店消防案）", rowText(rows, 0, R.id.label_xzcjws_wsmc_textview));
		assertEquals("2024-03-05", rowText(rows, 1, R.id.label_zzyy_basj_textview));

		// Row 1 opens the person detail and row 0 opens the unit detail, so the screen that opens
		// depends on the row.
		rows.performItemClick(null, 1, 1);
		XingzhengcaijueDetailActivity person = next(list, XingzhengcaijueDetailActivity.class);
		await(() -> "张三".equals(text(person, R.id.xzcjws_info_xm_text_view)));
		assertEquals("行政处罚决定书（张三殴打他人案）", text(person, R.id.xzcjws_info_wsmc_text_view));
		assertEquals("青山市公安局城关分局", text(person, R.id.xzcjws_info_jg_text_view));

		rows.performItemClick(null, 0, 0);
		XingzhengcaijueDwDetailActivity unit = next(list, XingzhengcaijueDwDetailActivity.class);
		await(() -> "青山饭店有限公司".equals(text(unit, R.id.xzcjws_info_dwmc_text_view)));
		assertEquals("《消防法》第六十条", text(unit, R.id.xzcjws_info_cftl_text_view));

		// The reopened person detail must fill its fields from objParam sent as text.
		objParamAsText("getXzcjwsInfoDetailByIdUrl");
		rows.performItemClick(null, 1, 1);
		XingzhengcaijueDetailActivity again = next(list, XingzhengcaijueDetailActivity.class);
		await(() -> "青山市公安局城关分局".equals(text(again, R.id.xzcjws_info_jg_text_view)));
	}

	@Test
	public void evaluationsOfBothTypesAreStored() {
		ZhifapingjiaSearchActivity search = fromD(R.id.onling110_zfpj, ZhifapingjiaSearchActivity.class);
		await(() -> spinner(search, R.id.zfpj_search_pjlx_spinner).getCount() > 0
				&& spinner(search, R.id.zfpj_search_fqdw_spinner).getCount() > 0);
		pickDate(search, R.id.zfpj_search_fqsjq_edittext, 2024, 0, 1);
		pickDate(search, R.id.zfpj_search_fqsjz_edittext, 2024, 11, 31);

		// one row: the 2023 evaluation of the type stays out
		ZhifapingjiaZfDetailActivity zf = evaluate(search, 0, ZhifapingjiaZfDetailActivity.class, "2024年一季度窗口执法评议");
		assertEquals("青山市公安局", text(zf, R.id.textview_zfpj_zf_fqdwmc));
		// city, then its first county, then that county's first township
		await(() -> spinner(zf, R.id.spinner_zfpj_zf_xz).getCount() > 0);
		type(zf, R.id.edittext_zfpj_zf_sfzh, "370102198806150015");
		type(zf, R.id.edittext_zfpj_zf_dh, "13912345678");
		type(zf, R.id.edittext_zfpj_zf_mark, "出警及时");
		// i % 4 + 1 gives 1, 2, 3, 4, 1, 2, 3: the fourth bar, zfbsxl, gets 4 and shows 满意, and
		// the seventh, cljg, gets 3.
		for (int i = 0; i < RATINGS.length; i++) {
			((RatingBar) zf.findViewById(RATINGS[i])).setRating(i % 4 + 1);
		}
		assertEquals("满意", text(zf, R.id.textview_zfpj_zf_zfbsxl));
		zf.findViewById(R.id.button_zfpj_zf_tijiao).performClick();
		await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(zf.isFinishing());
		// itemid 1 is the 执法 evaluation chosen above.
		Map<String, String> saved = server.first("zfpj_pj", "itemid", "1");
		// The first city, county and township items give the code 010101.
		assertEquals("010101", saved.get("xzdm"));
		assertEquals("执法", saved.get("pjlxmc"));
		assertEquals("4", saved.get("zfbsxlratingnum"));
		assertEquals("3", saved.get("cljgratingnum"));

		ZhifapingjiaFzDetailActivity fz = evaluate(search, 1, ZhifapingjiaFzDetailActivity.class, "2024年一季度案件法制评议");
		await(() -> spinner(fz, R.id.spinner_zfpj_fz_xz).getCount() > 0);
		type(fz, R.id.edittext_zfpj_fz_sfzh, "370102198806150015");
		// A landline with an area code passes the phone check.
		type(fz, R.id.edittext_zfpj_fz_dh, "0632-3456789");
		fz.findViewById(R.id.button_zfpj_fz_tijiao).performClick();
		await(() -> fz.isFinishing());
		saved = server.first("zfpj_pj", "itemid", "2");
		assertEquals("法制", saved.get("pjlxmc"));
		assertEquals("0632-3456789", saved.get("dh"));
	}

	@Test
	public void complaintIsStored() {
		JiandutousuActivity form = complain("民警出警后未告知处理结果", "李四", "11010119850721511X");
		assertTrue(form.isFinishing());
		Map<String, String> saved = server.first("jdts", "sfzh", "11010119850721511X");
		assertEquals("民警出警后未告知处理结果", saved.get("content"));
		// The region and department codes come from the first spinner items, which the form keeps
		// by default.
		assertEquals("370101", saved.get("xjdm"));
		assertEquals("01", saved.get("bmdm"));
		assertEquals("2", saved.get("tslxdm"));
		assertEquals("13912345678", saved.get("dh"));
	}

	@Test
	public void aCityWithoutCountiesKeepsNoCountyOfTheCityBefore() {
		JiandutousuActivity form = complaintForm();
		// Removes only the regions under city 3702, and only while the steps run.
		withoutRecords("supervision_region", server.find("supervision_region", "sjdm", "3702"), () -> {
			spinner(form, R.id.spinner_jdts_sj).setSelection(1);
			await(() -> ShadowToast.showedToast("没有获取到县级单位"));
			// The county spinner is left empty rather than keeping the first city's counties.
			assertNull(spinner(form, R.id.spinner_jdts_xj).getSelectedItem());
		});
		// 临河市公安局 has no units below it
		ShadowToast.reset();
		// itemid 4 is opened directly; its second city has no units below it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhifapingjiaZfDetailActivity.class).putExtra("itemid", "4");
		ZhifapingjiaZfDetailActivity zf = Robolectric.buildActivity(ZhifapingjiaZfDetailActivity.class, intent).setup().get();
		await(() -> spinner(zf, R.id.spinner_zfpj_zf_xz).getCount() > 0);
		spinner(zf, R.id.spinner_zfpj_zf_sj).setSelection(1);
		await(() -> ShadowToast.showedToast("没有获取到县级单位"));
		assertNull(spinner(zf, R.id.spinner_zfpj_zf_xj).getSelectedItem());
		// The township spinner is cleared along with the county spinner.
		assertNull(spinner(zf, R.id.spinner_zfpj_zf_xz).getSelectedItem());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myComplaintsShowTheComplaintMade() {
		String content = "交警在路口执法时未出示证件，也未告知处罚的理由和依据";
		// The complaint is made during this test, so it carries today's date.
		complain(content, "王五", "370101197502030021");
		((JmtApplication) RuntimeEnvironment.getApplication()).setLoginid("zhangsan");
		EActivity e = Robolectric.buildActivity(EActivity.class).setup().get();
		e.findViewById(R.id.query_complain).performClick();
		JiandutousuSearchActivity search = next(e, JiandutousuSearchActivity.class);
		type(search, R.id.jdts_search_xm_edittext, "王五");
		type(search, R.id.jdts_search_sfzh_edittext, "370101197502030021");
		// No date is passed, so both ends keep the dialog's preset date; the complaint must fall
		// within that range.
		pickDate(search, R.id.jdts_search_tsrqq_edittext);
		pickDate(search, R.id.jdts_search_tsrqz_edittext);
		search.findViewById(R.id.jdts_search_btn_search).performClick();

		JiandutousuListActivity list = next(search, JiandutousuListActivity.class);
		ListView rows = awaitRows(list, 1);
		assertEquals(content, rowText(rows, 0, R.id.tvContent));
		rows.performItemClick(null, 0, 0);
		JiandutousuDetailActivity detail = next(list, JiandutousuDetailActivity.class);
		await(() -> content.equals(text(detail, R.id.jdts_content_text_view)));
		// the complaint is the title: one line, ellipsized, clear of the back button on both sides
		TextView title = (TextView) detail.findViewById(R.id.titlebase_textview);
		View back = detail.findViewById(R.id.titlebase_imagebutton);
		// The layout checks need native graphics to measure real text.
		assertEquals(1, title.getLineCount());
		assertTrue(title.getLayout().getEllipsisCount(0) > 0);
		assertTrue(title.getLeft() >= back.getRight());
		// The right edge stays at least a back button's width inside the parent, so the title
		// clears a space the width of the back button on both sides.
		assertTrue(title.getRight() <= ((View) title.getParent()).getWidth() - back.getWidth());
		assertEquals("治安管理部门", text(detail, R.id.jdts_tsbm_text_view));
		assertEquals("态度恶劣", text(detail, R.id.jdts_tslx_text_view));
		// The complaint's date equals the start date picked above.
		assertEquals(text(search, R.id.jdts_search_tsrqq_edittext), text(detail, R.id.jdts_tssj_text_view));
		assertEquals("无", text(detail, R.id.jdts_slr_text_view));
	}

	@Test
	public void complaintRefusesEachEmptyOrWrongFieldInOrder() {
		// With the region table empty, the form receives no cities.
		withoutRecords("supervision_region", () -> {
			JiandutousuActivity form = fromD(R.id.onling110_jdts, JiandutousuActivity.class);
			await(() -> ShadowToast.showedToast("没有获取到市级单位"));
			// the text is shared with the booking screens
			submitToasts(form, R.id.button_jdts_tijiao, form.getString(R.string.hint_zxyy_search_sj));
		});
		// Row count before the refusals; none of them may add a complaint.
		int stored = server.table("jdts").size();
		JiandutousuActivity form = complaintForm();
		int button = R.id.button_jdts_tijiao;
		submitRefused(form, button, R.id.edittext_jdts_content, "请输入投诉内容");
		type(form, R.id.edittext_jdts_content, "投诉内容");
		submitRefused(form, button, R.id.edittext_jdts_xm, "请输入姓名");
		type(form, R.id.edittext_jdts_xm, "李四");
		submitRefused(form, button, R.id.edittext_jdts_sfzh, "请输入身份证号");
		type(form, R.id.edittext_jdts_sfzh, "110101198507215110");
		// With 0 in place of X as the last character, the number is refused as badly formed.
		submitRefused(form, button, R.id.edittext_jdts_sfzh, "身份证号格式不正确");
		type(form, R.id.edittext_jdts_sfzh, "11010119850721511X");
		submitRefused(form, button, R.id.edittext_jdts_dh, "请输入联系电话");
		type(form, R.id.edittext_jdts_dh, "12345");
		// Five digits are refused as badly formed.
		submitRefused(form, button, R.id.edittext_jdts_dh, "联系电话格式不正确");
		assertEquals(stored, server.table("jdts").size());
	}

	@Test
	public void evaluationRefusesEachEmptyOrWrongFieldAndRatingInOrder() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhifapingjiaZfDetailActivity.class)
				.putExtra("itemid", "4").putExtra("title", "临河市2024年执法评议").putExtra("pjlxmc", "执法");
		int button = R.id.button_zfpj_zf_tijiao;
		// With no units, submitting toasts that no unit was chosen.
		withoutRecords("zfpj_dw", () -> {
			ZhifapingjiaZfDetailActivity zf = Robolectric.buildActivity(ZhifapingjiaZfDetailActivity.class, intent).setup().get();
			await(() -> ShadowToast.showedToast("没有获取到市级单位"));
			submitToasts(zf, button, "请选择被评价单位");
		});
		ZhifapingjiaZfDetailActivity zf = Robolectric.buildActivity(ZhifapingjiaZfDetailActivity.class, intent).setup().get();
		await(() -> spinner(zf, R.id.spinner_zfpj_zf_xz).getCount() > 0);
		submitRefused(zf, button, R.id.edittext_zfpj_zf_sfzh, "请输入身份证号");
		type(zf, R.id.edittext_zfpj_zf_sfzh, "37010219880615001X");
		submitRefused(zf, button, R.id.edittext_zfpj_zf_sfzh, "身份证号格式不正确");
		type(zf, R.id.edittext_zfpj_zf_sfzh, "370102198806150015");
		submitRefused(zf, button, R.id.edittext_zfpj_zf_dh, "请输入联系电话");
		type(zf, R.id.edittext_zfpj_zf_dh, "1391234567");
		submitRefused(zf, button, R.id.edittext_zfpj_zf_dh, "联系电话格式不正确");
		type(zf, R.id.edittext_zfpj_zf_dh, "13912345678");
		String[] asked = { "现场处置效率", "出警、办事速度", "民警执法、办事态度", "执法、办事效率", "执法公正情况", "廉洁情况",
				"处理结果" };
		// Each submit names the next unrated item, and rating it 2 moves the refusal on. The last
		// bar is rated but never submitted, so nothing is stored for itemid 4.
		for (int i = 0; i < RATINGS.length; i++) {
			submitToasts(zf, button, "请对" + asked[i] + "评分");
			((RatingBar) zf.findViewById(RATINGS[i])).setRating(2);
		}
		assertNull(server.first("zfpj_pj", "itemid", "4"));
	}

	@Test
	public void searchesRefuseMissingFields() {
		// Built directly, without an intent.
		JiandutousuSearchActivity mine = Robolectric.buildActivity(JiandutousuSearchActivity.class).setup().get();
		int button = R.id.jdts_search_btn_search;
		submitRefused(mine, button, R.id.jdts_search_xm_edittext, "请输入姓名");
		type(mine, R.id.jdts_search_xm_edittext, "李四");
		submitRefused(mine, button, R.id.jdts_search_sfzh_edittext, "请输入身份证号");
		// A 16-character number fails the format check.
		type(mine, R.id.jdts_search_sfzh_edittext, "1101011985072151");
		submitRefused(mine, button, R.id.jdts_search_sfzh_edittext, "身份证号格式不正确");
		type(mine, R.id.jdts_search_sfzh_edittext, "11010119850721511X");
		submitRefused(mine, button, R.id.jdts_search_tsrqq_edittext, "请选择投诉日期起");
		// Any picked date satisfies the start field, so the next refusal is about the end date.
		pickDate(mine, R.id.jdts_search_tsrqq_edittext);
		submitRefused(mine, button, R.id.jdts_search_tsrqz_edittext, "请选择投诉日期止");
		assertNull(shadowOf(mine).getNextStartedActivity());

		XingzhengcaijueSearchActivity xzcj = fromD(R.id.onling110_xzcjws, XingzhengcaijueSearchActivity.class);
		await(() -> spinner(xzcj, R.id.spinner_xzcjws_xj).getCount() > 0);
		// The penalty search refuses at the start date, before reaching the end date.
		submitRefused(xzcj, R.id.xzcjws_search_btn_search, R.id.xzcjws_search_cjsjq_edittext, "请选择裁决时间起");
		assertNull(shadowOf(xzcj).getNextStartedActivity());

		ZhifapingjiaSearchActivity zfpj = fromD(R.id.onling110_zfpj, ZhifapingjiaSearchActivity.class);
		await(() -> spinner(zfpj, R.id.zfpj_search_fqdw_spinner).getCount() > 0);
		submitRefused(zfpj, R.id.zfpj_search_btn_search, R.id.zfpj_search_fqsjq_edittext, "请选择发起时间起");
		pickDate(zfpj, R.id.zfpj_search_fqsjq_edittext);
		submitRefused(zfpj, R.id.zfpj_search_btn_search, R.id.zfpj_search_fqsjz_edittext, "请选择发起时间止");
		// None of the three searches started a list screen.
		assertNull(shadowOf(zfpj).getNextStartedActivity());
	}
}
