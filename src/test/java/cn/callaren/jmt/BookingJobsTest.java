/*
 * Robolectric tests of the online-appointment flows against the test server held in server. They
 * cover searching by matter type and place, viewing a matter, submitting a booking and finding it
 * again under the user's own appointments. They also cover what the screens do when places have no
 * children, when the server is down, when no city exists and when a form field is wrong. Tests
 * read stored rows through server and change data or replies with withoutRecords, serverDown and
 * answer. The helpers at the end pick spinner and list entries by a map field, so tests name
 * entries by their text rather than by position.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.callaren.jmt.activityb.ZaixianyuyueActivity;
import cn.callaren.jmt.activityb.ZaixianyuyueDetailActivity;
import cn.callaren.jmt.activityb.ZaixianyuyueListActivity;
import cn.callaren.jmt.activityb.ZaixianyuyueSearchActivity;
import cn.callaren.jmt.activitye.MyZaixianyuyueListActivity;
import cn.callaren.jmt.activitye.MyZaixianyuyueMxDetailActivity;
import cn.callaren.jmt.activitye.MyZaixianyuyueMxListActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingJobsTest extends StandInTest {

	@Test
	public void searchListsMatchingMattersAndBookingIsStored() {
		// login sets the user whose id and name the stored booking is checked against at the end.
		login();
		ZaixianyuyueSearchActivity search = Robolectric.buildActivity(ZaixianyuyueSearchActivity.class).setup().get();
		Spinner sxlx = search.findViewById(R.id.zxyy_search_sxlx_spinner);
		Spinner sj = search.findViewById(R.id.zxyy_search_sj_spinner);
		Spinner xj = search.findViewById(R.id.zxyy_search_xj_spinner);
		Spinner pcs = search.findViewById(R.id.zxyy_search_pcs_spinner);
		// The spinners get their adapters later, not at setup, so the adapters are awaited before
		// any selection.
		await(() -> sxlx.getAdapter() != null && sj.getAdapter() != null);
		select(sxlx, "治安");
		// Choosing this matter type must make the police-station row visible.
		assertEquals(View.VISIBLE, search.findViewById(R.id.zxyy_pcs).getVisibility());
		select(sj, "长沙市");
		// Each level's choices appear only after the level above is chosen, so the county spinner
		// and then the station spinner are awaited in turn.
		await(() -> xj.getAdapter() != null);
		select(xj, "芙蓉分局");
		await(() -> pcs.getAdapter() != null);
		select(pcs, "定王台派出所");
		search.findViewById(R.id.zxyy_search_btn_search).performClick();

		ZaixianyuyueListActivity list = next(search, ZaixianyuyueListActivity.class);
		ListView rows = list.findViewById(R.id.listView2);
		await(() -> rows.getAdapter() != null);
		// Exactly one matter fits this type and station.
		assertEquals(1, rows.getAdapter().getCount());
		// getView builds the row directly, so its inner links can be clicked without laying out
		// the list.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("旅馆业特种行业许可", text(row, R.id.label_zxyy_sx_textview));

		row.findViewById(R.id.label_zzyy_detail_textview).performClick();
		ZaixianyuyueDetailActivity detail = next(list, ZaixianyuyueDetailActivity.class);
		// The detail fields fill in later, so the test waits on one field before checking the fee
		// text.
		await(() -> text(detail.getWindow().getDecorView(), R.id.zxyy_sxdm_textview).equals("定王台派出所"));
		assertEquals("不收费", text(detail.getWindow().getDecorView(), R.id.zxyy_sfbz_textview));

		// The same row's booking link opens the form, which must come prefilled with the logged-in
		// name.
		row.findViewById(R.id.label_zzyy_yysq_textview).performClick();
		ZaixianyuyueActivity booking = next(list, ZaixianyuyueActivity.class);
		View form = booking.getWindow().getDecorView();
		assertEquals("张三", text(form, R.id.edittext_zaixianyuyue_xingming));
		((EditText) booking.findViewById(R.id.edittext_zaixianyuyue_shouji)).setText("13900001111");
		booking.findViewById(R.id.edittext_zaixianyuyue_yysj).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 5 appears as 06 in the field once the
		// positive button is clicked and the looper idles.
		picker.updateDate(2025, 5, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2025-06-20", text(form, R.id.edittext_zaixianyuyue_yysj));
		((EditText) booking.findViewById(R.id.edittext_zaixianyuyue_neirong)).setText("开业许可咨询");
		booking.findViewById(R.id.button_zaixianyuyue_tijiao).performClick();
		// A successful submit finishes the form, and the latest toast must be the success text.
		await(booking::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		// The stored row is found by its content and must carry the user's id and name, the typed
		// phone, the chosen day and matter item id 1.
		Map<String, String> stored = server.first("zxyy_yy", "content", "开业许可咨询");
		assertEquals("zhangsan", stored.get("loginid"));
		assertEquals("张三", stored.get("xm"));
		assertEquals("13900001111", stored.get("dh"));
		assertEquals("2025-06-20", stored.get("yysj"));
		assertEquals("1", stored.get("sxitemid"));
	}

	@Test
	public void myAppointmentsShowTheBookingMade() {
		login();
		// Opens the form directly with a title and ids instead of walking through the search.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZaixianyuyueActivity.class)
				.putExtra("title", "普通护照办理").putExtra("id", "4").putExtra("sxid", "4");
		ZaixianyuyueActivity booking = Robolectric.buildActivity(ZaixianyuyueActivity.class, intent).setup().get();
		((EditText) booking.findViewById(R.id.edittext_zaixianyuyue_shouji)).setText("13900002222");
		((EditText) booking.findViewById(R.id.edittext_zaixianyuyue_yysj)).setText("2025-07-01");
		((EditText) booking.findViewById(R.id.edittext_zaixianyuyue_neirong)).setText("换发护照");
		booking.findViewById(R.id.button_zaixianyuyue_tijiao).performClick();
		await(booking::isFinishing);

		// The own-appointments menu lists types first; the passport booking must sit under the
		// entry-exit type.
		EActivity e = Robolectric.buildActivity(EActivity.class).setup().get();
		e.findViewById(R.id.query_onlineBooking).performClick();
		MyZaixianyuyueListActivity types = next(e, MyZaixianyuyueListActivity.class);
		ListView typeList = types.findViewById(R.id.listView1);
		await(() -> typeList.getAdapter() != null);
		click(typeList, "mc", "出入境");

		MyZaixianyuyueMxListActivity mine = next(types, MyZaixianyuyueMxListActivity.class);
		ListView rows = mine.findViewById(R.id.listView2);
		await(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		// The row's map holds the booked day exactly as it was typed.
		assertEquals("2025-07-01", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("yysj"));
		click(rows, "sxmc", "普通护照办理");

		MyZaixianyuyueMxDetailActivity detail = next(mine, MyZaixianyuyueMxDetailActivity.class);
		View shown = detail.getWindow().getDecorView();
		await(() -> text(shown, R.id.zxyy_content_textview).equals("换发护照"));
		// Beside the typed content and phone, the detail must show the receiving unit and a
		// pending status that the form never asked for.
		assertEquals("天心分局出入境大厅", text(shown, R.id.zxyy_sldw_textview));
		assertEquals("13900002222", text(shown, R.id.zxyy_dh_textview));
		assertEquals("待受理", text(shown, R.id.zxyy_procstatus_textview));

		// The remaining steps reopen the matter detail and the booking detail after objParamAsText
		// for each URL and expect the same content.
		objParamAsText("getZxyySxDetailByIdUrl");
		detail.findViewById(R.id.zxyy_item_sxmc_text_view).performClick();
		ZaixianyuyueDetailActivity sx = next(detail, ZaixianyuyueDetailActivity.class);
		await(() -> text(sx.getWindow().getDecorView(), R.id.zxyy_bldd_textview).equals("天心区书院路5号"));

		objParamAsText("getMyZxyySxDetailByIdUrl");
		click(rows, "sxmc", "普通护照办理");
		View again = next(mine, MyZaixianyuyueMxDetailActivity.class).getWindow().getDecorView();
		await(() -> text(again, R.id.zxyy_content_textview).equals("换发护照"));
	}

	@Test
	public void placesWithoutCountiesOrStationsKeepNoneOfThePlaceBefore() throws Exception {
		ZaixianyuyueSearchActivity search = Robolectric.buildActivity(ZaixianyuyueSearchActivity.class).setup().get();
		Spinner sj = search.findViewById(R.id.zxyy_search_sj_spinner);
		Spinner xj = search.findViewById(R.id.zxyy_search_xj_spinner);
		Spinner pcs = search.findViewById(R.id.zxyy_search_pcs_spinner);
		await(() -> pcs.getAdapter() != null);
		// Removing these two records leaves one county with no stations and one city with no
		// counties.
		List<Map<String, String>> gone = List.of(server.first("zxyy_dw", "mc", "坡子街派出所"),
				server.first("zxyy_dw", "mc", "荷塘分局"));
		withoutRecords("zxyy_dw", gone, () -> {
			// Choosing that county must show the no-data toast and leave the station spinner with
			// no selection, rather than keeping the previous county's stations.
			select(xj, "天心分局");
			await(() -> "没有获取到数据".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(pcs.getSelectedItem());
			ShadowToast.reset();
			// The same holds one level up: a city without counties leaves the county spinner with
			// no selection.
			select(sj, "株洲市");
			await(() -> "没有获取到数据".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(xj.getSelectedItem());
		});

		// the list of 株洲市 says so when the server can't be reached (the search screen may still
		// be loading the counties of 株洲市, and its toast may come after the list's)
		ShadowToast.reset();
		// Search starts with whatever remains selected; the list screen is then opened while
		// serverDown is in effect.
		search.findViewById(R.id.zxyy_search_btn_search).performClick();
		serverDown(() -> {
			ZaixianyuyueListActivity list = next(search, ZaixianyuyueListActivity.class);
			await(() -> ShadowToast.showedToast(list.getString(R.string.no_more_data_text)));
		});
	}

	@Test
	public void searchWithoutCityIsRefused() {
		// With every record whose jb is sj removed, no city can be chosen.
		withoutRecords("zxyy_dw", server.find("zxyy_dw", "jb", "sj"), () -> {
			ZaixianyuyueSearchActivity search = Robolectric.buildActivity(ZaixianyuyueSearchActivity.class).setup()
					.get();
			await(() -> ((Spinner) search.findViewById(R.id.zxyy_search_sxlx_spinner)).getAdapter() != null
					&& "没有获取到数据".equals(ShadowToast.getTextOfLatestToast()));
			search.findViewById(R.id.zxyy_search_btn_search).performClick();
			// The search must be refused with a toast, and no screen may be started.
			assertEquals("请选择地市", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(search).getNextStartedActivity());
		});
	}

	@Test
	public void bookingRefusesEachEmptyOrWrongFieldInOrder() {
		// Login state is set on the application directly instead of through login().
		JmtApplication app = (JmtApplication) RuntimeEnvironment.getApplication();
		app.setLoginid("zhangsan");
		app.setXm("张三");
		Intent intent = new Intent(app, ZaixianyuyueActivity.class).putExtra("id", "1").putExtra("sxid", "1");
		ZaixianyuyueActivity booking = Robolectric.buildActivity(ZaixianyuyueActivity.class, intent).setup().get();
		EditText xm = booking.findViewById(R.id.edittext_zaixianyuyue_xingming);
		EditText sj = booking.findViewById(R.id.edittext_zaixianyuyue_shouji);
		EditText yysj = booking.findViewById(R.id.edittext_zaixianyuyue_yysj);
		EditText nr = booking.findViewById(R.id.edittext_zaixianyuyue_neirong);
		// The row count is taken first, to show later that no refused submit stored anything.
		int stored = server.table("zxyy_yy").size();

		// Each step fixes the field that was just refused and leaves the next one wrong, so the
		// error must land on the first failing field in form order: name, phone, phone format,
		// date, content.
		xm.setText("");
		assertRefused(booking, xm, "请输入姓名");
		xm.setText("张三");
		assertRefused(booking, sj, "请输入手机号码");
		// Seven digits must fail the phone-number check, which is a different refusal from an
		// empty phone.
		sj.setText("1390000");
		assertRefused(booking, sj, "手机号码输入有误！");
		sj.setText("13900003333");
		assertRefused(booking, yysj, "请选择预约日期");
		yysj.setText("2025-08-01");
		assertRefused(booking, nr, "请输入预约内容");
		assertEquals(stored, server.table("zxyy_yy").size());

		// a refusal that gives no reason shows the failure text
		answer("saveZxyyDetailUrl", (params, exchange) -> new JSONObject().put("flat", false));
		nr.setText("咨询");
		booking.findViewById(R.id.button_zaixianyuyue_tijiao).performClick();
		// The toast comes only after the save request answers, so it is awaited before its text is
		// checked.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(booking.getString(R.string.submit_data_error_text), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks submit, idles the main looper so posted work runs, then expects the given error on
	 * the given field with the form still open.
	 */
	private static void assertRefused(ZaixianyuyueActivity booking, EditText field, String error) {
		booking.findViewById(R.id.button_zaixianyuyue_tijiao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// String.valueOf turns a missing error into "null", so the comparison fails plainly
		// instead of throwing.
		assertEquals(error, String.valueOf(field.getError()));
		assertFalse(booking.isFinishing());
	}



	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Selects the entry whose map "mc" equals the text, then idles the looper so the spinner's
	 * selection callback runs; fails the test if no entry matches.
	 */
	private static void select(Spinner spinner, String mc) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (mc.equals(((Map<?, ?>) spinner.getItemAtPosition(i)).get("mc"))) {
				spinner.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no " + mc);
	}

	/**
	 * Clicks the first item whose map field equals value, passing a freshly built row view and
	 * using the position as both position and id; fails the test if none matches.
	 */
	private static void click(ListView list, String field, String value) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (value.equals(((Map<?, ?>) adapter.getItem(i)).get(field))) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				return;
			}
		}
		fail("no " + value);
	}
}
