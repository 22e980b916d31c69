/*
 * Tests of topic subscription and MQTT push. Flipping a topic switch must save its checked state
 * on the server and stop PushService3, so that main starts it again with the new topics. A
 * retained message published on topic 1 must reach a running service and post notification 1,
 * whose intent opens that news item in NewsInfoDetailActivity. The service's private scheduler and
 * client fields are read by reflection, both to wait until the client connects and to shut each
 * service down after the test; any service a test starts must therefore be kept in push or other.
 */
package cn.callaren.jmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callaren.jmt.activitya.NewsInfoDetailActivity;
import cn.callaren.jmt.activitye.MqMessageSubscribeActivity;
import cn.callaren.jmt.activitye.ReLoginActivity;
import cn.callaren.jmt.services.PushService3;
import cn.callaren.jmt.services.UserInfoServices;

import com.switchview.CheckSwitchButton;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PushJobsTest extends StandInTest {

	/**
	 * The service that field(String) reads; stopPush shuts it down after the test.
	 */
	private PushService3 push;
	/**
	 * A second service, kept only so that stopPush closes it as well.
	 */
	private PushService3 other;

	/** Stops the reconnect timers and the clients of the services that the test ran. */
	@After
	public void stopPush() throws Exception {
		// Either slot may be null when a test started no service or only one.
		for (PushService3 service : new PushService3[] { push, other }) {
			if (service != null) {
				((ScheduledExecutorService) field(service, "scheduler")).shutdownNow();
				MqttClient client = (MqttClient) field(service, "client");
				if (client != null) {
					// disconnect is called only on a connected client, while close runs on every
					// client that exists.
					if (client.isConnected()) {
						client.disconnect();
					}
					client.close();
				}
			}
		}
	}

	@Test
	public void switchingATopicIsSavedAndShownOnReopening() {
		JmtApplication app = (JmtApplication) RuntimeEnvironment.getApplication();
		app.setLoginid("zhangsan");
		Map<String, String> user = new HashMap<String, String>();
		user.put("loginid", "zhangsan");
		user.put("password", "123456");
		user.put("xm", "张三");
		user.put("isRember", "false");
		// The login id is set both on the application and in the saved user info.
		UserInfoServices.saveUserInfo(app, user);

		CheckSwitchButton notice = topicSwitch(1);
		assertEquals("警务公告", ((TextView) ((ViewGroup) notice.getParent()).getChildAt(0)).getText().toString());
		assertFalse(notice.isChecked());
		// Flipping row 1 saves "true" for topic "2", so row 1 stands for topic id "2".
		flip(notice);
		assertEquals("true", checked("2"));
		// Each reopening builds a new screen, so its state comes from the server, not from the
		// view that was flipped.
		notice = topicSwitch(1);
		assertTrue(notice.isChecked());
		flip(notice);
		assertEquals("false", checked("2"));
		assertFalse(topicSwitch(1).isChecked());
		// Row 0 is still on after both flips, so flipping one topic leaves the others as they
		// were.
		assertTrue(topicSwitch(0).isChecked());
	}

	@Test
	public void messageOnASubscribedTopicGivesANotificationThatOpensTheNews() throws Exception {
		// The service is connected before the publish, although the message is retained and would
		// reach a later subscription too.
		loginAndStartPush();
		publish("1");
		// the message tells of the news it opens
		await(() -> server.first("news", "id", "1").get("title").equals(title()));
		Notification notification = notification();
		assertEquals("夏季治安巡查已在全市展开", shadowOf(notification).getContentText().toString());
		// The content intent's saved intent is the one the notification opens when tapped.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NewsInfoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", openedId());
	}

	@Test
	public void secondMessageOpensTheSecondNews() throws Exception {
		loginAndStartPush();
		publish("1");
		await(() -> server.first("news", "id", "1").get("title").equals(title()));
		// Both messages are read through notification id 1, so the second one must replace the
		// first.
		publish("2");
		await(() -> server.first("news", "id", "2").get("title").equals(title()));
		assertEquals("2", openedId());
	}

	@Test
	public void twoDevicesStayConnectedAtOnce() throws Exception {
		loginAndStartPush();
		// The first service moves to other, and a second service, started without an intent, takes
		// push, so field() now waits on the new client.
		other = push;
		push = Robolectric.buildService(PushService3.class).create().startCommand(0, 1).get();
		await(() -> field("client") != null && ((MqttClient) field("client")).isConnected());
		publish("1");
		await(() -> server.first("news", "id", "1").get("title").equals(title()));
		// Once the message has arrived, the first service's client must still be connected
		// alongside the second.
		assertTrue(((MqttClient) field(other, "client")).isConnected());
	}

	@Test
	public void loginOnTheMyTabStartsPushOnReturningToMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Without a login, setting up main starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		EActivity my = open(main.get(), R.id.radio_button4, EActivity.class);
		ReLoginActivity login = open(my, R.id.myinfo_btn_login, ReLoginActivity.class);
		signIn(login, "zhangsan", "123456");
		await(login::isFinishing);
		// Pausing and resuming main after the login is what starts the push service.
		main.pause().resume();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService3.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * Opens the subscription screen from the "my" tab and gives the switch of the topic's row; the
	 * screen switches on the subscribed topics without saving them.
	 */
	private CheckSwitchButton topicSwitch(int row) {
		// The toast count is taken first, so the check below can prove that opening the screen
		// shows no toast.
		int toasts = ShadowToast.shownToastCount();
		EActivity my = Robolectric.buildActivity(EActivity.class).setup().get();
		my.findViewById(R.id.query_trafficDisclose).performClick();
		MqMessageSubscribeActivity screen = Robolectric.buildActivity(MqMessageSubscribeActivity.class,
				shadowOf(my).getNextStartedActivity()).setup().get();
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linelayout_switch_button);
		// Three switch rows and a closed loading dialog mean the screen has finished loading the
		// topics.
		await(() -> rows.getChildCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The switch is the second child of its row, after the label that is read in the test.
		return (CheckSwitchButton) ((ViewGroup) rows.getChildAt(row)).getChildAt(1);
	}

	/** Flips the topic, sees it saved, and sees push stopped so that main starts it with the new topics. */
	private void flip(CheckSwitchButton topic) {
		// Counting toasts rather than reading the latest one makes sure that this flip's own toast
		// has appeared.
		int toasts = ShadowToast.shownToastCount();
		topic.performClick();
		await(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// Each successful flip must leave a stop request for PushService3.
		assertEquals(PushService3.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	private String checked(String topicid) {
		// The first subscription row for zhangsan and the topic, or null when none exists.
		Map<String, String> row = server.first("subscription", "loginid", "zhangsan", "topicid", topicid);
		return row == null ? null : row.get("checked");
	}

	/** Logs zhangsan in, opens the main screen and runs the push service it starts until it is connected. */
	private void loginAndStartPush() {
		// login() gives the login screen, whose started activity is the main screen that starts
		// the service.
		LoginActivity login = login();
		Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService3.class.getName(), started.getComponent().getClassName());
		// The service is built from the very intent main started, with flags 0 and start id 1.
		push = Robolectric.buildService(PushService3.class, started).create().startCommand(0, 1).get();
		await(() -> field("client") != null && ((MqttClient) field("client")).isConnected());
	}

	/**
	 * Publishes the message record as the backend does, retained, so that it also reaches a
	 * subscription the service makes just after connecting.
	 */
	private void publish(String ywid) throws Exception {
		// The publisher uses the same broker host resource as the app, a client id of its own and
		// memory-only persistence.
		MqttClient publisher = new MqttClient(RuntimeEnvironment.getApplication().getString(R.string.mqttHost),
				"tester", new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setUserName("admin");
		options.setPassword("password".toCharArray());
		publisher.connect(options);
		// The mqmesg row whose YWID matches becomes the JSON body.
		JSONObject message = new JSONObject(server.first("mqmesg", "YWID", ywid));
		// The message goes to the topic of topic row 1 with QoS 2, and the retained flag is true.
		publisher.publish(server.first("topic", "topicid", "1").get("topic"),
				message.toString().getBytes("UTF-8"), 2, true);
		publisher.disconnect();
		publisher.close();
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only notification id 1 is read, so every message is expected to post under that id.
		return shadowOf(manager).getNotification(1);
	}

	private String title() {
		Notification notification = notification();
		// Null while no notification has been posted yet, which lets callers poll.
		return notification == null ? null : shadowOf(notification).getContentTitle().toString();
	}

	/** The news id that the latest notification opens. */
	private String openedId() {
		// Called only after a notification exists, since it reads the notification's content
		// intent directly.
		return shadowOf(notification().contentIntent).getSavedIntent()
				.getStringExtra(NewsInfoDetailActivity.TRANS_COLUM_NAME[0]);
	}

	private Object field(String name) {
		return field(push, name);
	}

	private static Object field(PushService3 service, String name) {
		try {
			// Only fields declared on PushService3 itself are found, and any reflection failure
			// becomes an AssertionError that fails the test.
			Field field = PushService3.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(service);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
