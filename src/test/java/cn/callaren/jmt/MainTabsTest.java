/*
 * Checks the launch path: the launcher resolves to LoginActivity, its entry button starts
 * MainActivity, and each of the five radio tabs starts its own screen, which must also set up from
 * the intent that started it.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Test
	public void launcherOpensLoginThenEntryOpensTabs() {
		// The query is limited to the app's own package, and the first activity that matches must
		// be LoginActivity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_button_entry).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int[] tabs = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2,
				R.id.radio_button3, R.id.radio_button4 };
		// The cast to a generic array needs the unchecked warning to be suppressed.
		@SuppressWarnings("unchecked")
		Class<? extends android.app.Activity>[] screens = new Class[] { ANActivity.class, BActivity.class, CActivity.class,
				DActivity.class, EActivity.class };
		// tabs and screens line up by index, so each click at i must start screens[i].
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			Intent tab = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), tab.getComponent().getClassName());
			// Building the screen from that exact intent shows that the tab's intent is enough to
			// set the screen up.
			assertNotNull(Robolectric.buildActivity(screens[i], tab).setup().get());
			((android.widget.RadioGroup) main.findViewById(R.id.main_radio)).clearCheck();
		}
	}
}
