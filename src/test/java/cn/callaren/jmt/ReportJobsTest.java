/*
 * Drives the D tab's report, suggestion and case-query screens against the server that StandInTest
 * starts, then checks what the server stored or what the screens show. Each test opens a screen
 * through DActivity with open and plays the user with clicks and typed text. Capture intents are
 * answered by camera, which writes the file the screen named. Each test then waits on the main
 * looper, with await or awaitUpload, until the screen's worker threads have answered. Endpoints
 * swapped with answer or objParamAsText go back to their earlier answers after each test, through
 * the base class.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.callaren.jmt.activityd.AnjianInfoActivity;
import cn.callaren.jmt.activityd.AnjianListActivity;
import cn.callaren.jmt.activityd.AnjianSearchActivity;
import cn.callaren.jmt.activityd.ShipinbaojingActivity;
import cn.callaren.jmt.activityd.XiansuojubaoActivity;
import cn.callaren.jmt.activityd.YiJianJianYiActivity;
import cn.callaren.jmt.services.UserInfoServices;
import cn.callaren.jmt.stub.StandInServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class ReportJobsTest extends StandInTest {

	/**
	 * The device's media scanner: starting a capture intent with a file output (target SDK below 30)
	 * has it scan the file first; it answers with the file's own uri.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers every call the same way, whatever the method, by wrapping the path passed as arg
		 * in a file uri under EXTRA_STREAM; a null arg would make new File throw.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		/**
		 * Reports itself created and otherwise answers nothing: queries give null and writes
		 * change zero rows, because the tests use only call.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Before
	public void mediaScanner() {
		// Runs before each test, so every test's capture intents find the provider registered.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Opens the screen behind an entry of the D tab. */
	private static <T extends Activity> T open(int entry, Class<T> screen) {
		// Builds the D tab through its full lifecycle so its click listeners are attached; the
		// entry's click must start exactly the given screen, which next asserts and builds.
		DActivity menu = Robolectric.buildActivity(DActivity.class).setup().get();
		menu.findViewById(entry).performClick();
		return next(menu, screen);
	}



	/** Plays the camera: writes the file that EXTRA_OUTPUT names and answers RESULT_OK. */
	private static File camera(Activity activity, String action, byte[] content) throws Exception {
		// Takes the oldest pending for-result start. If the screen started none, the field access
		// throws, so the click that starts the capture must come first.
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(action, capture.getAction());
		// The path comes from the screen's own EXTRA_OUTPUT, so the test writes exactly where the
		// screen will read.
		File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(file.toPath(), content);
		// Result data is null, as when a camera writes to EXTRA_OUTPUT, so the screen must find
		// the capture through the file it named.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		return file;
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 64 by 48 RGB image encoded as JPEG gives bytes that decode into a real bitmap,
		// which the BitmapDrawable check under native graphics needs.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The upload task shows its progress dialog until the answer is back. */
	private static void awaitUpload() {
		// Assumes the upload has already shown a dialog; with none, getLatestDialog gives null and
		// the check throws inside await.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clueReportUploadsPhotosAndDescription() throws Exception {
		// Only slots 1 and 3 get photos, so the upload must skip the empty slot 2 and keep slot
		// order.
		XiansuojubaoActivity report = open(R.id.onling110_picteres, XiansuojubaoActivity.class);
		assertEquals("线索举报", text(report, R.id.titlebase_textview));
		report.findViewById(R.id.imagephoto_1).performClick();
		File first = camera(report, MediaStore.ACTION_IMAGE_CAPTURE, jpeg());
		assertTrue(((ImageView) report.findViewById(R.id.imagephoto_1)).getDrawable() instanceof BitmapDrawable);
		Thread.sleep(2); // the app names each photo by the millisecond
		report.findViewById(R.id.imagephoto_3).performClick();
		File third = camera(report, MediaStore.ACTION_IMAGE_CAPTURE, jpeg());
		((EditText) report.findViewById(R.id.edittext_xiansuojubao_mark)).setText("小区门口有人撬车");
		report.findViewById(R.id.button_xiansuojubao).performClick();
		awaitUpload();

		// The report row is found by its text, and its id ties the upload rows to it.
		Map<String, String> stored = server.first("xiansuojubao", "mark", "小区门口有人撬车");
		List<Map<String, String>> files = server.find("upload", "report", "xiansuojubao", "reportid", stored.get("id"));
		// Two files for the two filled slots, in slot order: first, then third.
		assertEquals(2, files.size());
		assertEquals(first.getName(), files.get(0).get("filename"));
		assertEquals(third.getName(), files.get(1).get("filename"));
		// The stored path must hold exactly the bytes that camera wrote for the first photo.
		assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(Paths.get(files.get(0).get("path"))));
	}

	@Test
	public void videoReportRecordsPlaysAndUploads() throws Exception {
		ShipinbaojingActivity report = open(R.id.onling110_video, ShipinbaojingActivity.class);
		assertEquals("视频报警", text(report, R.id.titlebase_textview));
		report.findViewById(R.id.imagevideo).performClick();
		// Plain bytes are enough, because the screen plays and uploads the file without decoding
		// it and ShadowVideoView only records the uri.
		byte[] recorded = "a short 3gp recording".getBytes("UTF-8");
		File video = camera(report, MediaStore.ACTION_VIDEO_CAPTURE, recorded);
		ShadowVideoView player = shadowOf((VideoView) report.findViewById(R.id.videoView));
		// The player points at the captured file and is started as soon as the capture returns.
		assertEquals(Uri.fromFile(video).toString(), player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		((EditText) report.findViewById(R.id.edittext_shipinbaojing_mark)).setText("路口两车相撞，有人受伤");
		report.findViewById(R.id.button_shipinbaojing).performClick();
		awaitUpload();

		Map<String, String> stored = server.first("shipinbaojing", "mark", "路口两车相撞，有人受伤");
		Map<String, String> file = server.first("upload", "report", "shipinbaojing", "reportid", stored.get("id"));
		// The upload row records the form field name file for the video.
		assertEquals("file", file.get("name"));
		assertArrayEquals(recorded, Files.readAllBytes(Paths.get(file.get("path"))));
	}

	@Test
	public void reportsWithoutPhotoOrVideoSendNothing() {
		XiansuojubaoActivity photos = open(R.id.onling110_picteres, XiansuojubaoActivity.class);
		// With no photo taken, the screen refuses with a toast and sends nothing.
		photos.findViewById(R.id.button_xiansuojubao).performClick();
		assertEquals("请首先拍照，然后再上报。", ShadowToast.getTextOfLatestToast());
		ShipinbaojingActivity video = open(R.id.onling110_video, ShipinbaojingActivity.class);
		video.findViewById(R.id.button_shipinbaojing).performClick();
		// No dialog means the video screen started no upload without a recording; this holds only
		// because nothing in this test showed a dialog before.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void suggestionIsStoredWithTheUser() {
		// The saved credentials supply loginid and xm, which the stored suggestion must carry.
		UserInfoServices.saveUserInfo(RuntimeEnvironment.getApplication(),
				Map.of("loginid", "zhangsan", "password", "123456", "xm", "张三", "isRember", "true"));
		YiJianJianYiActivity form = open(R.id.onling110_suggesstion, YiJianJianYiActivity.class);
		assertEquals("意见建议", text(form, R.id.titlebase_textview));
		((EditText) form.findViewById(R.id.edittext_yjjy_neirong)).setText("建议周末开放户籍窗口");
		// a refusal that gives no message keeps the form with the failure text
		StandInServer.Endpoint save = server.endpoint("yjjySaveDetaillUrl");
		answer("yjjySaveDetaillUrl", (params, exchange) -> new JSONObject().put("flat", false));
		form.findViewById(R.id.button_yjjy_tijiao).performClick();
		await(() -> "提交失败，请检查网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save keeps the form open for another try.
		assertFalse(form.isFinishing());
		// Re-registers the kept endpoint; replaced still holds it for the after-test restore,
		// because answer keeps only the first endpoint it replaced.
		answer("yjjySaveDetaillUrl", save);
		form.findViewById(R.id.button_yjjy_tijiao).performClick();
		// The form finishing shows that the second submit succeeded.
		await(form::isFinishing);

		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> stored = server.first("yjjy", "content", "建议周末开放户籍窗口");
		assertEquals("zhangsan", stored.get("loginid"));
		assertEquals("张三", stored.get("xm"));
	}

	@Test
	public void emptySuggestionIsRefused() {
		YiJianJianYiActivity form = open(R.id.onling110_suggesstion, YiJianJianYiActivity.class);
		form.findViewById(R.id.button_yjjy_tijiao).performClick();
		EditText content = form.findViewById(R.id.edittext_yjjy_neirong);
		assertEquals("请输入建议内容", content.getError().toString());
		// No dialog and no finish: the empty field stops the form before any request is made.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(form.isFinishing());
	}

	@Test
	public void caseQueryPagesAndShowsTheCaseWithItsPenalties() {
		AnjianSearchActivity search = open(R.id.onling110_ajcx, AnjianSearchActivity.class);
		assertEquals("案件查询", text(search, R.id.titlebase_textview));
		((EditText) search.findViewById(R.id.ajcx_search_ajbh_edittext)).setText("");
		// With the case number empty the search still opens the list, so that field is optional.
		search.findViewById(R.id.ajcx_search_btn_search).performClick();
		AnjianListActivity list = next(search, AnjianListActivity.class);
		ListView rows = list.findViewById(R.id.refreshlistview);
		await(() -> rows.getAdapter().getCount() == 10 + 1); // a page and the "more" footer
		list.findViewById(R.id.more_text_view).performClick();
		// The second page adds one case, 11 matches in all, and the footer text turns to 没有更多数据.
		await(() -> rows.getAdapter().getCount() == 11 + 1);
		assertEquals("没有更多数据", text(list, R.id.more_text_view));
		// Position 10 is the eleventh case, the one the second page brought.
		assertEquals("故意损坏他人财物案", ((Map<?, ?>) rows.getAdapter().getItem(10)).get("ajmc"));

		// A null view is enough, because the list's listener picks the case by position.
		rows.performItemClick(null, 0, 0);
		AnjianInfoActivity info = next(list, AnjianInfoActivity.class);
		await(() -> "盗窃电动车案".equals(text(info, R.id.crj_detail_ajmc_text_view)));
		assertEquals("城关派出所", text(info, R.id.crj_detail_cbdw_text_view));
		ListView penalties = info.findViewById(R.id.xzcj_list_view);
		assertEquals(1 + 2, penalties.getAdapter().getCount()); // the label row and two penalties
		Map<?, ?> penalty = (Map<?, ?>) penalties.getAdapter().getItem(1);
		assertEquals("赵小军", penalty.get("cfr"));
		assertEquals("行政拘留十日", penalty.get("xzcfjd"));

		// From here the detail endpoint sends objParam as JSON text, and the screen must still
		// fill the same fields from it.
		objParamAsText("getAjxxInfoDetailByMapUrl");
		rows.performItemClick(null, 0, 0);
		AnjianInfoActivity again = next(list, AnjianInfoActivity.class);
		await(() -> "城关派出所".equals(text(again, R.id.crj_detail_cbdw_text_view)));
	}

	@Test
	public void caseQueryChecksTheIdNumber() {
		AnjianSearchActivity search = open(R.id.onling110_ajcx, AnjianSearchActivity.class);
		EditText sfzh = search.findViewById(R.id.ajcx_search_sfzh_edittext);
		sfzh.setText("");
		search.findViewById(R.id.ajcx_search_btn_search).performClick();
		// An empty id number shows the hint string as the field's error.
		assertEquals(search.getString(R.string.hint_hzyw_search_sfzh), sfzh.getError().toString());
		sfzh.setText("110101199001011238");
		search.findViewById(R.id.ajcx_search_btn_search).performClick();
		// The screen refuses this number as not valid, with its own message.
		assertEquals(search.getString(R.string.hint_hzyw_search_sfzh_not_valid), sfzh.getError().toString());
		// Neither refusal started the list screen.
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
