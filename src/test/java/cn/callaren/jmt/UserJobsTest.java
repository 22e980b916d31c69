package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.callaren.jmt.services.UserInfoServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UserJobsTest extends StandInTest {

	private LoginActivity login(String loginid, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editText_username)).setText(loginid);
		((EditText) login.findViewById(R.id.editText_password)).setText(password);
		login.findViewById(R.id.login_button_login).performClick();
		return login;
	}

	@Test
	public void loginOpensMainAndKeepsTheUser() {
		LoginActivity login = login("zhangsan", "123456");
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		JmtApplication app = (JmtApplication) RuntimeEnvironment.getApplication();
		assertEquals("zhangsan", app.getLoginid());
		assertEquals("张三", app.getXm());
		assertEquals("zhangsan", UserInfoServices.getUserInfo(app).get("loginid"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = login("zhangsan", "wrong");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
