/*
 * Robolectric tests that drive the account screens through their views: login, registration,
 * re-login from the "my" tab, logout, personal details and password change. Each test then checks
 * the activities started, the toasts, the field errors, the user held by the application and the
 * records in `server`. Requests finish off the main thread, so every step that reaches the server
 * is followed by `await` on something visible, such as a started activity, a toast or the screen
 * finishing. `myTab` builds on `login`: it signs in, consumes the MainActivity intent, then builds
 * a fresh EActivity that sees the logged-in user. The last test calls the CommonUtil validators
 * directly.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.callaren.jmt.activitye.MyInfoActivity;
import cn.callaren.jmt.activitye.PasswordManageActivity;
import cn.callaren.jmt.activitye.ReLoginActivity;
import cn.callaren.jmt.services.PushService3;
import cn.callaren.jmt.services.UserInfoServices;
import cn.callaren.jmt.util.CommonUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserJobsTest extends StandInTest {

	private static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Turns the field's error text into a String, or null when no error is set, so tests can
	 * compare it with plain strings and assertNull.
	 */
	private static String error(Activity screen, int id) {
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}



	/**
	 * Does not wait, because some callers expect field errors that appear at once, while others
	 * await the outcome they expect.
	 */
	private LoginActivity login(String loginid, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn(login, loginid, password);
		return login;
	}

	/** Logs in through LoginActivity and opens the "my" tab. */
	private EActivity myTab(String loginid, String password) {
		LoginActivity login = login(loginid, password);
		// Peeks rather than takes, so the next line can consume the same intent and assert its
		// target.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The started MainActivity is never launched; a new EActivity built after login reads the
		// user the login stored in the application.
		return Robolectric.buildActivity(EActivity.class).setup().get();
	}

	private static JmtApplication app() {
		return (JmtApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void loginOpensMainAndKeepsTheUser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.editText_username, "zhangsan");
		fill(login, R.id.editText_password, "123456");
		((CheckBox) login.findViewById(R.id.remember_password)).setChecked(true);
		login.findViewById(R.id.login_button_login).performClick();
		// The login request completes off the main thread, so the test waits until an activity
		// start has been recorded.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("zhangsan", app().getLoginid());
		assertEquals("张三", app().getXm());
		// push of a user before is stopped; main starts it for this one
		assertEquals(PushService3.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		Map<String, Object> file = UserInfoServices.getUserInfo(app());
		assertEquals("zhangsan", file.get("loginid"));
		assertEquals("123456", file.get("password"));

		// A second LoginActivity, built with nothing typed, must refill both fields and the
		// checkbox from the saved file.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zhangsan", text(again, R.id.editText_username));
		assertEquals("123456", text(again, R.id.editText_password));
		assertTrue(((CheckBox) again.findViewById(R.id.remember_password)).isChecked());
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersMessage() {
		// Empty login id: the hint text is set as the field's error, and the password is not
		// reported.
		LoginActivity empty = login("", "123456");
		assertEquals(empty.getString(R.string.login_username_hint), error(empty, R.id.editText_username));
		LoginActivity noPassword = login("zhangsan", "");
		assertEquals(empty.getString(R.string.login_password_hint), error(noPassword, R.id.editText_password));
		// Failed validation shows no dialog and leaves the button enabled, so the user can retry
		// at once.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(noPassword.findViewById(R.id.login_button_login).isEnabled());

		// A wrong password reaches the server; its failure message appears as a toast and no
		// activity is started.
		LoginActivity login = login("zhangsan", "wrong");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registeredUserIsStoredAndLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = open(login, R.id.login_button_register, RegisterActivity.class);
		fill(register, R.id.editText_register_loginid, "wangwu");
		fill(register, R.id.editText_register_xm, "王五");
		// Ends in X, which the ID card check accepts.
		fill(register, R.id.editText_register_sfzh, "11010119850721511X");
		fill(register, R.id.editText_register_phone, "0931-8123456");
		// Holds a space and an ampersand, to show the value reaches the stored record unchanged
		// through the request parameters.
		fill(register, R.id.editText_register_danwei, "刑警支队 一中队&二中队");
		fill(register, R.id.editText_register_password, "wangwu01");
		register.findViewById(R.id.register_button_submit).performClick();
		// Checked right after the click: the screen finishes only once the worker's reply arrives.
		assertFalse("the request waits on a worker thread", register.isFinishing());
		await(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The server stores the name, phone and unit under xm, dh and dw.
		Map<String, String> user = server.first("user", "loginid", "wangwu");
		assertEquals("王五", user.get("xm"));
		assertEquals("0931-8123456", user.get("dh"));
		assertEquals("刑警支队 一中队&二中队", user.get("dw"));

		// Logging in as the new user proves the stored password is the one entered.
		myTab("wangwu", "wangwu01");
		assertEquals("王五", app().getXm());
	}

	@Test
	public void registerRefusesTakenLoginidAndBadNumbers() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(register, R.id.editText_register_loginid, "zhangsan");
		fill(register, R.id.editText_register_xm, "张三");
		// Same as the valid number in idCardAndPhoneRules except the last digit, so the check
		// digit fails.
		fill(register, R.id.editText_register_sfzh, "110101199003078514");
		fill(register, R.id.editText_register_phone, "13812345678");
		fill(register, R.id.editText_register_danwei, "城关派出所");
		fill(register, R.id.editText_register_password, "123456");
		register.findViewById(R.id.register_button_submit).performClick();
		assertEquals(register.getString(R.string.register_sfzh_hint_error), error(register, R.id.editText_register_sfzh));

		fill(register, R.id.editText_register_sfzh, "110101199003078515");
		fill(register, R.id.editText_register_phone, "12345");
		register.findViewById(R.id.register_button_submit).performClick();
		assertEquals("电话输入有误！", error(register, R.id.editText_register_phone));
		// Validation errors stop the submit before any request is made, so no toast has appeared
		// yet.
		assertNull(ShadowToast.getLatestToast());

		fill(register, R.id.editText_register_phone, "13812345678");
		register.findViewById(R.id.register_button_submit).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		// Only the taken login id is left to fail, and only the server can report it; the screen
		// stays open.
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		// The refused registration added no second zhangsan record.
		assertEquals(1, server.find("user", "loginid", "zhangsan").size());
	}

	@Test
	public void reLoginFromMyTabShowsTheLoggedInOptions() {
		// With no one logged in, the tab shows the login button layout and hides the options.
		EActivity my = Robolectric.buildActivity(EActivity.class).setup().get();
		assertEquals(View.VISIBLE, my.findViewById(R.id.myinfo_btn_layout).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.myinfo_option_layout).getVisibility());
		my.findViewById(R.id.myinfo_btn_login).performClick();
		// The tab starts ReLoginActivity for a result, and the same intent is reused to launch it.
		Intent intent = shadowOf(my).getNextStartedActivityForResult().intent;
		ReLoginActivity relogin = Robolectric.buildActivity(ReLoginActivity.class, intent).setup().get();
		// Unlike LoginActivity, this screen offers cancel and hides the entry button.
		assertEquals(View.VISIBLE, relogin.findViewById(R.id.login_button_cancel).getVisibility());
		assertEquals(View.GONE, relogin.findViewById(R.id.login_button_entry).getVisibility());
		signIn(relogin, "zhangsan", "123456");
		await(relogin::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(relogin).getResultCode());
		Intent result = shadowOf(relogin).getResultIntent();
		assertTrue(result.getBooleanExtra("isLogined", false));
		assertEquals("zhangsan", app().getLoginid());

		// Feeding the OK result back to the tab swaps it to the logged-in options without
		// rebuilding it.
		shadowOf(my).receiveResult(intent, Activity.RESULT_OK, result);
		assertEquals(View.GONE, my.findViewById(R.id.myinfo_btn_layout).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.myinfo_option_layout).getVisibility());
	}

	@Test
	public void confirmedLogoutOpensLoginAndClearsTheLogin() {
		EActivity my = myTab("zhangsan", "123456");
		assertEquals(View.VISIBLE, my.findViewById(R.id.myinfo_option_layout).getVisibility());
		my.findViewById(R.id.myinfo_btn_logout).performClick();
		// The logout asks for confirmation; pressing the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the confirmation before its effects are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Logging out clears both the login id and the name, and stops the push service.
		assertNull(app().getLoginid());
		assertNull(app().getXm());
		assertEquals(PushService3.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void myInfoShowsTheUserAndSavesPhoneAndUnit() {
		EActivity my = myTab("zhangsan", "123456");
		MyInfoActivity info = open(my, R.id.person_infoManage, MyInfoActivity.class);
		// Details load asynchronously, so the test waits for the login id to appear before reading
		// the other fields.
		await(() -> text(info, R.id.editText_register_loginid).equals("zhangsan"));
		assertEquals("张三", text(info, R.id.editText_register_xm));
		assertEquals("110101199003078515", text(info, R.id.editText_register_sfzh));
		assertEquals("13812345678", text(info, R.id.editText_register_phone));
		fill(info, R.id.editText_register_phone, "13900001111");
		fill(info, R.id.editText_register_danwei, "东岗派出所");
		info.findViewById(R.id.register_button_submit).performClick();
		await(info::isFinishing);
		assertEquals("13900001111", server.first("user", "loginid", "zhangsan").get("dh"));

		objParamAsText("getUserInfoDetailByIdUrl");
		// The second screen reloads from the server, so the new unit must come back from the
		// stored record.
		MyInfoActivity again = open(my, R.id.person_infoManage, MyInfoActivity.class);
		await(() -> text(again, R.id.editText_register_danwei).equals("东岗派出所"));
		assertEquals("13900001111", text(again, R.id.editText_register_phone));
	}

	@Test
	public void newPasswordIsSavedAndTakesTheNextLogin() {
		// A second seeded user, so a password change does not affect zhangsan.
		EActivity my = myTab("lisi", "abcdef");
		PasswordManageActivity pwd = open(my, R.id.manage_password, PasswordManageActivity.class);
		fill(pwd, R.id.editText_old_pwd, "wrong1");
		fill(pwd, R.id.editText_new_pwd, "lisi:2024");
		fill(pwd, R.id.editText_confirm_pwd, "lisi:2024");
		pwd.findViewById(R.id.button_submit).performClick();
		// A wrong old password sets an error and leaves the server's password untouched.
		assertEquals("旧密码输入错误！", error(pwd, R.id.editText_old_pwd));
		assertEquals("abcdef", server.first("user", "loginid", "lisi").get("password"));

		fill(pwd, R.id.editText_old_pwd, "abcdef");
		pwd.findViewById(R.id.button_submit).performClick();
		await(pwd::isFinishing);
		assertEquals("lisi:2024", server.first("user", "loginid", "lisi").get("password"));
		// The remembered credentials in the local file are updated to the new password too.
		assertEquals("lisi:2024", UserInfoServices.getUserInfo(app()).get("password"));
		// `myTab` asserts MainActivity starts, so login with the new password must succeed.
		myTab("lisi", "lisi:2024");
	}

	@Test
	public void myScreensCheckTheirFields() {
		EActivity my = myTab("zhangsan", "123456");
		MyInfoActivity info = open(my, R.id.person_infoManage, MyInfoActivity.class);
		await(() -> text(info, R.id.editText_register_loginid).equals("zhangsan"));
		fill(info, R.id.editText_register_phone, "phone");
		info.findViewById(R.id.register_button_submit).performClick();
		// The details screen applies the same phone rule as registration.
		assertEquals("电话输入有误！", error(info, R.id.editText_register_phone));

		PasswordManageActivity pwd = open(my, R.id.manage_password, PasswordManageActivity.class);
		fill(pwd, R.id.editText_old_pwd, "123456");
		// Five characters is one short of the six-character minimum.
		fill(pwd, R.id.editText_new_pwd, "12345");
		pwd.findViewById(R.id.button_submit).performClick();
		assertEquals("密码不能小于六位！", error(pwd, R.id.editText_new_pwd));
		fill(pwd, R.id.editText_new_pwd, "654321");
		// Confirmation differs from the new password in its last digit.
		fill(pwd, R.id.editText_confirm_pwd, "654320");
		pwd.findViewById(R.id.button_submit).performClick();
		assertEquals(pwd.getString(R.string.hint_pwd_manage_pwd_not_same), error(pwd, R.id.editText_confirm_pwd));
		// No failed check finishes either screen or changes the stored password.
		assertFalse(info.isFinishing() || pwd.isFinishing());
		assertEquals("123456", server.first("user", "loginid", "zhangsan").get("password"));
	}

	@Test
	public void idCardAndPhoneRules() {
		assertTrue(CommonUtil.isIDCard("110101199003078515"));
		assertTrue(CommonUtil.isIDCard("11010119850721511X"));
		assertTrue(CommonUtil.isIDCard("11010119850721511x"));
		// Valid layout, but the last digit breaks the check digit of the number above.
		assertFalse(CommonUtil.isIDCard("110101199003078514"));
		// February 30 is not a real date, so the number is rejected despite its length and form.
		assertFalse(CommonUtil.isIDCard("110101199002308518"));
		// Only 17 characters, one short.
		assertFalse(CommonUtil.isIDCard("11010119900307851"));
		assertFalse(CommonUtil.isIDCard(""));
		assertFalse(CommonUtil.isIDCard(null));

		assertTrue(CommonUtil.isPhoneNumber("13812345678"));
		assertTrue(CommonUtil.isPhoneNumber("0931-8123456"));
		// An area code without a dash and a bare seven-digit local number are both accepted.
		assertTrue(CommonUtil.isPhoneNumber("02112345678"));
		assertTrue(CommonUtil.isPhoneNumber("8123456"));
		assertFalse(CommonUtil.isPhoneNumber("12345"));
		assertFalse(CommonUtil.isPhoneNumber("phone"));
		assertFalse(CommonUtil.isPhoneNumber(null));

		assertTrue(CommonUtil.isMobilePhoneNumber("19912345678"));
		// The 12 prefix is not accepted as a mobile number, while 199 is.
		assertFalse(CommonUtil.isMobilePhoneNumber("12912345678"));
		assertFalse(CommonUtil.isMobilePhoneNumber("0931-8123456"));
		// Twelve digits is one too many.
		assertFalse(CommonUtil.isMobilePhoneNumber("138123456789"));
	}
}
