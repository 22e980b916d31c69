/*
 * Runs each subclass under Robolectric against one server per test class, and gives helpers that
 * change that server's answers or data for a single test. Endpoint swaps made through answer, gate
 * and objParamAsText are recorded in replaced and undone after every test. Table changes made in
 * withoutRecords are undone as soon as their steps end. Screens are followed by building them from
 * the intents that shadows recorded. Worker-thread results are waited for with await, which drives
 * the main looper.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.stub.StandInServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that talk to the stand-in server: it starts the server before the class and
 * stops it after, and waits for the screens' worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	/**
	 * Reassigned by serverDown, so tests read the field each time they use it rather than keeping
	 * a copy.
	 */
	protected static StandInServer server;

	/**
	 * Maps each swapped endpoint name to the endpoint it had before the test's first swap; it is
	 * static and emptied after every test.
	 */
	private static final Map<String, StandInServer.Endpoint> replaced = new HashMap<String, StandInServer.Endpoint>();

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandInServer.stop();
	}

	@After
	public void hideDialog() {
		// Hides any loading dialog the test left open before the next test starts.
		LoadingDialog.hide();
		for (Map.Entry<String, StandInServer.Endpoint> entry : replaced.entrySet()) {
			// Puts back the endpoints that were in place before the test.
			server.register(entry.getKey(), entry.getValue());
		}
		replaced.clear();
	}

	/** Until the test ends, the stand-in answers the endpoint with the given one. */
	public static void answer(String name, StandInServer.Endpoint endpoint) {
		// putIfAbsent keeps the first original, so swapping the same endpoint twice still restores
		// the one from before the test.
		replaced.putIfAbsent(name, server.endpoint(name));
		server.register(name, endpoint);
	}

	/** Runs the steps with the given records taken out of the table, then puts the table back as it was. */
	public static void withoutRecords(String table, List<Map<String, String>> rows, Runnable steps) {
		// The copy, taken before anything is removed, is what the finally block puts back, in the
		// same order.
		List<Map<String, String>> all = new ArrayList<Map<String, String>>(server.table(table));
		server.table(table).removeAll(rows);
		try {
			steps.run();
		} finally {
			server.table(table).clear();
			server.table(table).addAll(all);
		}
	}

	/** Runs the steps with the table empty, then puts its records back. */
	public static void withoutRecords(String table, Runnable steps) {
		// Copies the rows first, so the list handed on does not change as the table is emptied.
		withoutRecords(table, new ArrayList<Map<String, String>>(server.table(table)), steps);
	}

	/** Runs the steps while the stand-in is down, as when the server can't be reached, then starts it again. */
	public static void serverDown(Runnable steps) throws Exception {
		StandInServer.stop();
		try {
			steps.run();
		} finally {
			// Starts the server again even when the steps fail, and points server at the new
			// instance.
			server = StandInServer.start();
		}
	}

	/** Until the test ends, the endpoint holds each answer until the gate opens, or for five seconds. */
	public static CountDownLatch gate(String name) {
		CountDownLatch gate = new CountDownLatch(1);
		// Wraps the endpoint in place at this call, so a gate set after another swap holds that
		// swap's answers.
		StandInServer.Endpoint endpoint = server.endpoint(name);
		answer(name, (params, exchange) -> {
			// The result of the wait is ignored: after five seconds the answer goes out even if
			// the gate never opened.
			gate.await(5, TimeUnit.SECONDS);
			return endpoint.answer(params, exchange);
		});
		return gate;
	}

	/** Until the test ends, the endpoint sends its objParam as JSON text, as a server may send it. */
	public static void objParamAsText(String name) {
		StandInServer.Endpoint endpoint = server.endpoint(name);
		answer(name, (params, exchange) -> {
			JSONObject json = endpoint.answer(params, exchange);
			// Replaces objParam with its own JSON text; answers without objParam pass through
			// unchanged.
			return json.has("objParam") ? json.put("objParam", json.get("objParam").toString()) : json;
		});
	}

	/** Logs the seed user zhangsan in through LoginActivity, as a user does, and gives that screen. */
	public static LoginActivity login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn(login, "zhangsan", "123456");
		// Login is done once LoginActivity has started its next screen.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** Types the user into a login form (LoginActivity or ReLoginActivity) and presses 登录. */
	public static void signIn(Activity form, String loginid, String password) {
		((EditText) form.findViewById(R.id.editText_username)).setText(loginid);
		((EditText) form.findViewById(R.id.editText_password)).setText(password);
		form.findViewById(R.id.login_button_login).performClick();
	}

	/** The screen that the activity started last, built from its intent as Android builds it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when the last started screen is of another class; if nothing was started,
		// intent is null and the call throws.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the view and builds the screen it started. */
	public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		from.findViewById(viewId).performClick();
		return next(from, screen);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) {
		// Ten seconds of wall-clock time, checked before each round.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idles first, so results posted from worker threads reach the screen before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the screen");
	}
}
