/*
 * Robolectric tests that walk the interaction screens: the weibo and weixin account lists,
 * consultation types with their questions and answers, the ask form with its checks, the user's
 * own consultations, and the two waiting screens. Each test builds a starting activity and moves
 * on with the open, next and tap helpers, then checks view text, toasts and the rows held by the
 * server field. Answers arrive on worker threads, so every check on loaded data polls through
 * await rather than asserting right after setup. Some tests call gate, objParamAsText, answer or
 * serverDown before opening a screen again, so that the same screen is run down another path.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.callaren.jmt.activitya.NewsDetailActivity;
import cn.callaren.jmt.activityb.WaitForSystemConstructing;
import cn.callaren.jmt.activityc.GonganweiboActivity;
import cn.callaren.jmt.activityc.GonganweixinActivity;
import cn.callaren.jmt.activityc.WoyaotiwenActivity;
import cn.callaren.jmt.activityc.YewuzixunActivity;
import cn.callaren.jmt.activityc.YewuzixunMxDetailActivity;
import cn.callaren.jmt.activityc.YewuzixunMxListActivity;
import cn.callaren.jmt.activitye.MyYewuzixunMxDetailActivity;
import cn.callaren.jmt.activitye.MyYewuzixunMxListActivity;
import cn.callaren.jmt.stub.StandInServer;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InteractionJobsTest extends StandInTest {




	/** Waits for the list's rows and taps the row whose "mc" is the given text. */
	private void tap(ListView list, String mc) {
		// Waiting for the adapter keeps the loop from reading a null adapter before the rows
		// arrive; each row is a map, and its "mc" value is compared with equals on the given text,
		// so a null text throws at once.
		await(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (mc.equals(((Map<?, ?>) adapter.getItem(i)).get("mc"))) {
				// Only the first matching row is clicked, with its position passed as both
				// position and id and no view, and any later duplicates are left alone.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Reached when nothing matches, and also when the adapter is empty, so the failure names
		// the missing row.
		throw new AssertionError("no row " + mc);
	}


	@Test
	public void weiboListsTheSixAccountsAndOpensTheTappedOne() {
		// CActivity is built and set up directly, with no login, as the starting screen for its
		// buttons.
		CActivity c = Robolectric.buildActivity(CActivity.class).setup().get();
		GonganweiboActivity weibo = open(c, R.id.communication_btn1, GonganweiboActivity.class);
		assertEquals("公安微博", text(weibo, R.id.titlebase_textview));
		ListView list = weibo.findViewById(R.id.listView_gonganweibo);
		// The list holds exactly six accounts, and index 5, the sixth, carries the
		// tab_gonganweibo_6 drawable under "weibo_image1".
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(R.drawable.tab_gonganweibo_6, ((Map<?, ?>) list.getAdapter().getItem(5)).get("weibo_image1"));

		// Position 1, the second account, must open NewsDetailActivity with that account's own
		// title and page address.
		shadowOf(list).performItemClick(1);
		NewsDetailActivity detail = next(weibo, NewsDetailActivity.class);
		assertEquals("平安银川", text(detail, R.id.titlebase_textview));
		assertEquals("http://weibo.com/payc", shadowOf(detail.<android.webkit.WebView>findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void weixinOpensTheWeiboLayout() {
		CActivity c = Robolectric.buildActivity(CActivity.class).setup().get();
		GonganweixinActivity weixin = open(c, R.id.communication_btn2, GonganweixinActivity.class);
		// Only the list view id is checked, which shows that the weixin screen inflates the same
		// layout as the weibo one.
		assertNotNull(weixin.findViewById(R.id.listView_gonganweibo));
	}

	@Test
	public void consultationShowsTypesQuestionsAndTheAnswer() {
		CActivity c = Robolectric.buildActivity(CActivity.class).setup().get();
		YewuzixunActivity types = open(c, R.id.communication_ywzx_btn3, YewuzixunActivity.class);
		assertEquals("业务咨询", text(types, R.id.yewuzixun_textview));
		// The type's "mc" text picks the row, so the test stays independent of the order of the
		// types.
		tap(types.findViewById(R.id.listView_yewuzixun), "出入境业务");

		YewuzixunMxListActivity questions = next(types, YewuzixunMxListActivity.class);
		assertEquals("出入境业务", text(questions, R.id.titlebase_textview));
		tap(questions.findViewById(R.id.listView2), "护照过期后怎样换发？");

		// The started intent is taken rather than followed with next, so that the detail can be
		// built by hand after the gate exists.
		Intent question = shadowOf(questions).getNextStartedActivity();
		// The gate is made before the detail is built, so the ywzxGetDetailByIdUrl answer is held
		// back until countDown; the title check just after setup then shows that nothing is
		// applied synchronously.
		CountDownLatch answer = gate("ywzxGetDetailByIdUrl");
		YewuzixunMxDetailActivity detail = Robolectric.buildActivity(YewuzixunMxDetailActivity.class, question).setup().get();
		assertNotEquals("the request waits on a worker thread", "护照过期后怎样换发？", text(detail, R.id.ywzx_item_title_text_view));
		answer.countDown();
		// After the latch opens, the title and then the content must come from the answer.
		await(() -> "护照过期后怎样换发？".equals(text(detail, R.id.ywzx_item_title_text_view)));
		assertEquals("有效期不足六个月即可申请换发，携带身份证和旧护照到出入境窗口办理。",
				text(detail, R.id.ywzx_content_textview));

		// After objParamAsText is called for this request, a second detail built from the same
		// intent must still reach the question's title.
		objParamAsText("ywzxGetDetailByIdUrl");
		YewuzixunMxDetailActivity again = Robolectric.buildActivity(YewuzixunMxDetailActivity.class, question).setup().get();
		await(() -> "护照过期后怎样换发？".equals(text(again, R.id.ywzx_item_title_text_view)));
	}

	@Test
	public void askedQuestionIsStoredAndListedInMyConsultations() {
		// Logging in first is what fills the name field on the form, as the check below relies on.
		login();
		YewuzixunActivity types = Robolectric.buildActivity(YewuzixunActivity.class).setup().get();
		WoyaotiwenActivity ask = open(types, R.id.yewuzixun_imagebutton2, WoyaotiwenActivity.class);
		assertEquals("张三", text(ask, R.id.edittext_yewuzixun_xingming));
		Spinner spinner = ask.findViewById(R.id.spinner_yewuzixun_zixun);
		// The spinner's adapter is set only when the category list arrives, so a selection made
		// earlier would have nothing to select.
		await(() -> spinner.getAdapter() != null);
		spinner.setSelection(3);
		// Idling the main looper lets the selection's posted work run before the fields are filled
		// and sent; position 3 is what the stored QTYPEID of "4" is checked against below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) ask.findViewById(R.id.edittext_yewuzixun_lianxidianhua)).setText("13812345678");
		((EditText) ask.findViewById(R.id.edittext_yewuzixun_sfzh)).setText("110101199003078515");
		((EditText) ask.findViewById(R.id.edittext_yewuzixun_title)).setText("摆摊需要办理什么手续？");
		((EditText) ask.findViewById(R.id.edittext_yewuzixun_zixunneirong)).setText("想在小区门口摆摊。");
		ask.findViewById(R.id.button_yewuzixun_tijiao).performClick();
		// The form finishes only after the save answers, so waiting on isFinishing puts the toast
		// and stored-row checks after the save.
		await(ask::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// The first ywzx row whose TITLE matches is the one this submission stored.
		Map<String, String> stored = server.first("ywzx", "TITLE", "摆摊需要办理什么手续？");
		assertEquals("4", stored.get("QTYPEID"));
		// LOGINID comes from the logged-in user, not from any field on the form.
		assertEquals("zhangsan", stored.get("LOGINID"));
		assertEquals("想在小区门口摆摊。", stored.get("CONTENT"));

		// The stored question must then be listed in the user's own consultations under the
		// category chosen by the spinner, reached from EActivity's query_busConsult button; tap
		// fails if its row is missing.
		EActivity e = Robolectric.buildActivity(EActivity.class).setup().get();
		YewuzixunActivity mine = open(e, R.id.query_busConsult, YewuzixunActivity.class);
		tap(mine.findViewById(R.id.listView_yewuzixun), "治安管理");
		MyYewuzixunMxListActivity myQuestions = next(mine, MyYewuzixunMxListActivity.class);
		tap(myQuestions.findViewById(R.id.listView2), "摆摊需要办理什么手续？");
	}

	@Test
	public void myConsultationShowsMyQuestionWithItsReply() throws Exception {
		login();
		EActivity e = Robolectric.buildActivity(EActivity.class).setup().get();
		YewuzixunActivity mine = open(e, R.id.query_busConsult, YewuzixunActivity.class);
		tap(mine.findViewById(R.id.listView_yewuzixun), "户政业务");

		MyYewuzixunMxListActivity questions = next(mine, MyYewuzixunMxListActivity.class);
		ListView list = questions.findViewById(R.id.listView2);
		await(() -> list.getAdapter() != null);
		// Exactly one question of this user lies under this type.
		assertEquals(1, list.getAdapter().getCount());
		tap(list, "身份证丢失后怎么补办？");

		Intent intent = shadowOf(questions).getNextStartedActivity();
		// Only create runs, so the content view is read before start, resume or any looper work.
		MyYewuzixunMxDetailActivity detail = Robolectric.buildActivity(MyYewuzixunMxDetailActivity.class, intent).create().get();
		// the answer comes from a worker thread, so nothing shows before the main looper runs
		assertEquals("", text(detail, R.id.ywzx_content_textview));
		// The question's content, its date, and the reply with its date must all be filled in from
		// the same answer.
		await(() -> "身份证在外地丢了，能在本地补办吗？".equals(text(detail, R.id.ywzx_content_textview)));
		assertEquals("2024-04-10 16:45", text(detail, R.id.ywzx_zxdate_textview));
		assertEquals("可在户籍所在地或全国任一办理点申请补领，需现场采集照片和指纹。",
				text(detail, R.id.ywzx_item_hfconten_text_view));
		assertEquals("2024-04-11 08:30", text(detail, R.id.ywzx_hfdate_textview));

		// After objParamAsText is called for myYwzxGetDetailByIdUrl, the same row is tapped again
		// on the list that is still open and must still reach the reply date.
		objParamAsText("myYwzxGetDetailByIdUrl");
		tap(list, "身份证丢失后怎么补办？");
		MyYewuzixunMxDetailActivity again = next(questions, MyYewuzixunMxDetailActivity.class);
		await(() -> "2024-04-11 08:30".equals(text(again, R.id.ywzx_hfdate_textview)));

		// my questions that can't be had from the server: the list says so
		ShadowToast.reset();
		// The tap comes before serverDown, so only the list's own load runs under it.
		tap(mine.findViewById(R.id.listView_yewuzixun), "户政业务");
		// The new list screen and the wait for its toast both run inside serverDown, so the toast
		// is the one for a list that could not be loaded.
		serverDown(() -> {
			next(mine, MyYewuzixunMxListActivity.class);
			await(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void trafficTipsAndPetitionsWaitWithTheirTitle() {
		CActivity c = Robolectric.buildActivity(CActivity.class).setup().get();
		WaitForSystemConstructing tips = open(c, R.id.communication_btn4, WaitForSystemConstructing.class);
		assertEquals("交通爆料", text(tips, R.id.titlebase_textview));
		// The title bar's image button finishes the waiting screen.
		tips.findViewById(R.id.titlebase_imagebutton).performClick();
		assertTrue(tips.isFinishing());
		// The same activity class, opened from another button, shows another title, so each title
		// is set by how the screen was opened.
		WaitForSystemConstructing petitions = open(c, R.id.communication_btn5, WaitForSystemConstructing.class);
		assertEquals("信访投诉", text(petitions, R.id.titlebase_textview));
	}

	@Test
	public void askRefusesEachWrongFieldInOrder() {
		WoyaotiwenActivity ask = Robolectric.buildActivity(WoyaotiwenActivity.class).setup().get();
		Spinner spinner = ask.findViewById(R.id.spinner_yewuzixun_zixun);
		await(() -> spinner.getAdapter() != null);
		// The row count is taken first, so the end of the test can prove that no refused
		// submission stored anything.
		int before = server.table("ywzx").size();
		// Each step is the value typed before the click (null in the first step, where nothing is
		// typed) and the error the next field must then show.
		String[][] steps = {
				{ null, "请输入姓名" },
				{ "张三", "请输入联系电话" },
				{ "123", "联系电话格式不正确" },
				{ "13812345678", "身份证号码输入有误" },
				{ "110101199003078515", "请输入标题" },
				{ "补办身份证", "请输入咨询内容" } };
		// fields has one more entry than steps: fields[i] receives steps[i][0] and fields[i + 1]
		// must carry steps[i][1], so entry 0 is never used; the phone id appears twice, so at i =
		// 2 "123" goes into the phone field and that same field must report the bad format.
		int[] fields = { 0, R.id.edittext_yewuzixun_xingming, R.id.edittext_yewuzixun_lianxidianhua,
				R.id.edittext_yewuzixun_lianxidianhua, R.id.edittext_yewuzixun_sfzh,
				R.id.edittext_yewuzixun_title, R.id.edittext_yewuzixun_zixunneirong };
		for (int i = 0; i < steps.length; i++) {
			if (steps[i][0] != null) {
				((EditText) ask.findViewById(fields[i])).setText(steps[i][0]);
			}
			ask.findViewById(R.id.button_yewuzixun_tijiao).performClick();
			EditText refused = ask.findViewById(fields[i + 1]);
			// String.valueOf turns a missing error into "null", so the test fails on a mismatch
			// rather than a NullPointerException.
			assertEquals(steps[i][1], String.valueOf(refused.getError()));
			// The refused field must also take the focus, not only show the error.
			assertTrue(refused.hasFocus());
		}
		// Idling runs any posted work, so the unchanged count and the absence of a toast mean
		// nothing was sent, not just nothing yet.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before, server.table("ywzx").size());
		assertNull(ShadowToast.getLatestToast());

		// without a category list the form is still checked
		answer("yezxGetYwzxlbUrl", (params, exchange) -> StandInServer.fail("没有数据"));
		// With the category request failing, the wait for its toast makes the form check below run
		// only after that load has ended.
		WoyaotiwenActivity noTypes = Robolectric.buildActivity(WoyaotiwenActivity.class).setup().get();
		await(() -> ShadowToast.getLatestToast() != null);
		noTypes.findViewById(R.id.button_yewuzixun_tijiao).performClick();
		// Even without categories the name is still checked first.
		assertEquals("请输入姓名", String.valueOf(((EditText) noTypes.findViewById(R.id.edittext_yewuzixun_xingming)).getError()));

		// a refusal that gives no reason shows the failure text
		answer("ywzxSaveDetailUrl", (params, exchange) -> new JSONObject().put("flat", false));
		((EditText) ask.findViewById(R.id.edittext_yewuzixun_zixunneirong)).setText("补办需要什么材料？");
		((JmtApplication) ask.getApplication()).setLoginid("zhangsan");
		// The toasts are reset because the noTypes screen has already shown one, which would
		// otherwise end the wait below at once.
		ShadowToast.reset();
		// The first form still holds every value from the loop, now with content and a login id
		// set on the application, so it passes every check and reaches ywzxSaveDetailUrl, whose
		// answer has a false "flat" and no message.
		ask.findViewById(R.id.button_yewuzixun_tijiao).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(ask.getString(R.string.submit_data_error_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTypeWithNoAnsweredQuestionsSaysNoMoreData() throws Exception {
		YewuzixunActivity types = Robolectric.buildActivity(YewuzixunActivity.class).setup().get();
		// This type is picked because the list screen opened from it is expected to show only the
		// no-more-data toast.
		tap(types.findViewById(R.id.listView_yewuzixun), "治安管理");
		next(types, YewuzixunMxListActivity.class);
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		// and so does a type whose questions can't be had from the server
		ShadowToast.reset();
		// The tap comes before serverDown, so only the new list screen's load runs under it.
		tap(types.findViewById(R.id.listView_yewuzixun), "出入境业务");
		serverDown(() -> {
			next(types, YewuzixunMxListActivity.class);
			await(() -> ShadowToast.getLatestToast() != null);
		});
		// The toast is read after serverDown returns, so it must be the one the failed load left.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
	}
}
