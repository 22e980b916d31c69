/*
 * Keeps an MQTT subscription running in the background and turns each arriving message into a
 * system notification. onCreate fetches the user's topic list on a worker thread and posts it to
 * topicsHandler. The handler fills mTopics and mQos, then calls init to build the client and
 * connect. onStartCommand starts a scheduler that calls connect again whenever the client exists
 * but is disconnected. Each payload is enriched by an HTTP lookup before it is shown, and its
 * YWGNXH field decides what tapping the notification opens.
 */
package cn.callaren.jmt.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.activitya.NewsInfoDetailActivity;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService3 extends Service {
	private static String TAG = "PushService";

	/**
	 * Keys of one topic row. getUserTopicList reads them from each JSON element in this order, and
	 * topicsHandler subscribes to the value under index 2.
	 */
	public static final String[] DATA_COLUM_NAME = { "id", "topicmc", "topic" };
	/**
	 * Keys used for both the payload and the looked-up record. Index 1 is the id sent to the
	 * lookup URL, and index 3 selects the tap target in switchYwgnxh2Intent.
	 */
	public static final String[] MESSAGE_DATA_COLUM_NAME = { "TITLE", "YWID", "CONTENT", "YWGNXH" };

	/**
	 * Stays null until the topic list has arrived and init has run, which is why the reconnect
	 * task checks it first.
	 */
	private MqttClient client;
	private MqttConnectOptions options;
	private String host = null;
	private String userName = "admin";
	private String passWord = "password";
	private ScheduledExecutorService scheduler;

	/**
	 * Parallel arrays passed together to subscribe, so entry i of each belongs to the same topic;
	 * topicsHandler gives every topic QoS 2.
	 */
	private String[] mTopics = null;
	private int[] mQos = null;

	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "---->onCreate");
		initTopics();
	}

	/**
	 * Called by the system every time a client explicitly starts the service by
	 * calling {@link android.content.Context#startService}, providing the
	 * arguments it supplied and a unique integer token representing the start
	 * request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "---->onStartCommand");
		startReconnect();
		// START_STICKY asks the system to recreate the service after it is killed, and recreation
		// runs onCreate again, which fetches the topics anew.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops the periodic check first so it cannot start a new connection while the client is
		// being disconnected.
		scheduler.shutdownNow();
		// disconnect blocks on network I/O, so it runs on its own thread. Any failure is only
		// printed, including the one thrown when the client was never created.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					client.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void init() {
		Log.i(TAG, "---->init");
		try {
			// The broker URI comes from a string resource, and every init call creates a client
			// with a freshly generated client id.
			this.host = getString(R.string.mqttHost);
			Log.i(TAG, this.host);
			// 建立连接对象
			client = new MqttClient(this.host, MqttClient.generateClientId(), new MemoryPersistence());

			// 设置连接参数
			options = new MqttConnectOptions();
			// 如果是true那么清除所有离线消息，即不能收到服务器离线期间推送来的消息
			options.setCleanSession(true);

			// 设置用户名
			options.setUserName(userName);
			// 设置密码
			options.setPassword(passWord.toCharArray());
			// 默认： 30
			// 设置连接的超时时间 单位为秒
			options.setConnectionTimeout(10);
			// 设置会话心跳时间 单位为秒
			options.setKeepAliveInterval(20);

			// Registered before connect, so it is in place when the first subscribed message
			// arrives. connectionLost only logs, and reconnecting is left to the task scheduled in
			// startReconnect.
			client.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) // 连接断开时触发
				{
					Log.i(TAG, "connectionLost");
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					Log.i(TAG, "deliveryComplete---------" + token.isComplete());
				}

				@Override
				public void messageArrived(String topicName, MqttMessage message) throws Exception {
					// Runs on the MQTT client's callback thread, so the blocking HTTP lookup
					// inside convertMessage2Map happens here and not on the main thread.
					Log.i(TAG, "messageArrived----------" + message.toString());

					// 1、获取到实际的通知对象
					Map<String, Object> map = convertMessage2Map(message.toString());

					// 2、获取到NotificationManager
					mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

					// 设置PendingInent
					Intent notificationIntent = switchYwgnxh2Intent(map);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and
					// overwrites its extras, so the tap target is always the latest message's.
					PendingIntent contentIntent = PendingIntent.getActivity(PushService3.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					// 3、定义Notification
					Notification notification = new Notification.Builder(getApplicationContext())
							.setContentTitle(switchTitle(map)).setContentText(switchContent(map))
							.setContentIntent(contentIntent).build();
					// DEFAULT_ALL adds sound, vibration and lights, and AUTO_CANCEL removes the
					// notification once tapped. Because notify always uses id 1, each new message
					// replaces the previous notification instead of adding another.
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_ALL;
					notification.icon = R.drawable.ic_launcher;
					notification.tickerText = "警务公开新消息";
					notification.when = System.currentTimeMillis();

					// 4、调用NotificationManager的notify()方法通知用户
					mNotificationManager.notify(1, notification);

				}
			});
			// connect starts its own thread, so init returns at once. If building the client
			// throws, the exception is only printed and client keeps its earlier value, null on
			// the first run.
			connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启重连
	 */
	private void startReconnect() {
		// Each call shuts down any previous scheduler, so repeated startService calls never leave
		// more than one check running. The task runs immediately, then every 300 seconds, and does
		// nothing until client exists.
		Log.i(TAG, "---->startReconnect");
		if (scheduler != null)
			scheduler.shutdownNow();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		
		scheduler.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				// 主题尚未加载完成时客户端还未创建
				if (client == null) {
					return;
				}
				Log.i(TAG, "---->startReconnect-------->"+client.isConnected());
				if (!client.isConnected()) {
					PushService3.this.connect();
				}
			}
		}, 0, 300, TimeUnit.SECONDS);

	}

	private void connect() {
		Log.i(TAG, "---->connect");

		// connect blocks, so it gets a new thread on each call. subscribe runs only after a
		// successful connect, and a failure is printed and tried again at the next scheduled check
		// while the client stays disconnected.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					client.connect(options);
					client.subscribe(mTopics, mQos);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		(new Thread(runnable)).start();
	}

	/**
	 * Created in a field initializer, so the Handler binds to the looper of the thread
	 * constructing the service, the main thread. handleMessage runs there, which is where init and
	 * the Toast are called.
	 */
	@SuppressLint("HandlerLeak")
	private Handler topicsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			// msg.obj is null when the request returned nothing usable or parsing failed.
			if (msg.obj != null) {
				List<Map<String, Object>> selectedTopicList = (List<Map<String, Object>>) msg.obj;
				if (selectedTopicList != null && selectedTopicList.size() > 0) {
					mTopics = new String[selectedTopicList.size()];
					mQos = new int[selectedTopicList.size()];
				}
				// Each row's topic becomes one subscription at QoS 2, and a row without a topic
				// contributes the empty string.
				for (int i = 0; i < selectedTopicList.size(); i++) {
					Map<String, Object> topicRow = selectedTopicList.get(i);
					String topic = "";
					if (topicRow.get(DATA_COLUM_NAME[2]) != null)
						topic = topicRow.get(DATA_COLUM_NAME[2]).toString();
					mTopics[i] = topic;
					mQos[i] = 2;
				}
				// 开启服务,连接队列,并订阅
				init();
			} else
				Toast.makeText(PushService3.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
		}
	};

	private void initTopics() {
		// The topic request is network I/O, so it runs off the main thread and hands its result
		// back through topicsHandler. A JSONException sends a null list.
		new Thread(new Runnable() {
			public void run() {
				List<Map<String, Object>> list = null;
				try {
					list = getUserTopicList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = list;
				topicsHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Returns null unless the reply has flat set to true and listParam parses as a JSON array.
	 * Fields are copied with optString, so missing ones become empty strings. For example,
	 * listParam [{"id":"7","topic":"t/a"}] yields one row whose topicmc is "".
	 */
	private List<Map<String, Object>> getUserTopicList() throws JSONException {
		List<Map<String, Object>> list = null;

		Map<String, Object> userInfo = UserInfoServices.getUserInfo(this);
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("loginid", userInfo.get(UserInfoServices.LOGIN_ID).toString());
		JSONObject json = RequestService.sendReq(this.getString(R.string.dyxxGetUserTopicListUrl), map);

		if (json != null && json.optBoolean("flat", false)) {
			String listParmaString = json.optString("listParam");
			if (listParmaString != null && !"".equals(listParmaString)) {
				try {
					JSONArray jsonAry = new JSONArray(listParmaString);
					list = new ArrayList<Map<String, Object>>(jsonAry.length());

					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject jsonObj = jsonAry.getJSONObject(i);
						// index is a running cursor over DATA_COLUM_NAME that keeps reads and
						// writes in the same id, topicmc, topic order. It is reset between the
						// read pass and the write pass.
						int index = 0;
						String topicid = jsonObj.optString(DATA_COLUM_NAME[index++]);
						String topicmc = jsonObj.optString(DATA_COLUM_NAME[index++]);
						String topic = jsonObj.optString(DATA_COLUM_NAME[index++]);
						index = 0;
						HashMap<String, Object> topicRow = new HashMap<String, Object>(3);
						topicRow.put(DATA_COLUM_NAME[index++], topicid);
						topicRow.put(DATA_COLUM_NAME[index++], topicmc);
						topicRow.put(DATA_COLUM_NAME[index++], topic);
						list.add(topicRow);
					}
					return list;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Parses the payload, then looks up the full record by its YWID. If the lookup reply has flat
	 * set to true, the four fields come from objParam, and the map stays empty when objParam is
	 * blank. Otherwise the fields come from the payload itself. A JSONException returns whatever
	 * was filled so far, and the text helpers then fall back to their defaults.
	 */
	private Map<String, Object> convertMessage2Map(String payload) {
		Map<String, Object> map = new HashMap<String, Object>(4);
		try {
			JSONObject json = new JSONObject(payload);
			String ywid = json.optString(MESSAGE_DATA_COLUM_NAME[1], "");
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("ywid", ywid);
			JSONObject recordJson = HttpPostUtil.getJSONObject(this.getString(R.string.getMqMesgByYwidUrl), paramMap);

			if (recordJson != null && recordJson.optBoolean("flat", false)) {
				String objParmaString = recordJson.optString("objParam");
				if (objParmaString != null && !"".equals(objParmaString)) {
					JSONObject record = new JSONObject(objParmaString);
					map.put(MESSAGE_DATA_COLUM_NAME[0], record.optString(MESSAGE_DATA_COLUM_NAME[0], ""));
					map.put(MESSAGE_DATA_COLUM_NAME[1], record.optString(MESSAGE_DATA_COLUM_NAME[1], ""));
					map.put(MESSAGE_DATA_COLUM_NAME[2], record.optString(MESSAGE_DATA_COLUM_NAME[2], ""));
					map.put(MESSAGE_DATA_COLUM_NAME[3], record.optString(MESSAGE_DATA_COLUM_NAME[3], ""));
				}
			} else {
				map.put(MESSAGE_DATA_COLUM_NAME[0], json.optString(MESSAGE_DATA_COLUM_NAME[0], ""));
				map.put(MESSAGE_DATA_COLUM_NAME[1], json.optString(MESSAGE_DATA_COLUM_NAME[1], ""));
				map.put(MESSAGE_DATA_COLUM_NAME[2], json.optString(MESSAGE_DATA_COLUM_NAME[2], ""));
				map.put(MESSAGE_DATA_COLUM_NAME[3], json.optString(MESSAGE_DATA_COLUM_NAME[3], ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Both text helpers treat a missing value and an empty string alike and return fixed fallback
	 * text, so an empty map still gives a readable notification.
	 */
	private String switchContent(Map<String, Object> map) {
		String text = "";
		if (map.get(MESSAGE_DATA_COLUM_NAME[2]) != null) {
			text = map.get(MESSAGE_DATA_COLUM_NAME[2]).toString();
		}
		return TextUtils.isEmpty(text) ? "新发布一条信息" : text;
	}

	private String switchTitle(Map<String, Object> map) {
		String text = "";
		if (map.get(MESSAGE_DATA_COLUM_NAME[0]) != null) {
			text = map.get(MESSAGE_DATA_COLUM_NAME[0]).toString();
		}
		return TextUtils.isEmpty(text) ? "新消息提醒" : text;
	}

	private Intent switchYwgnxh2Intent(Map<String, Object> map) {
		// 其他类型的消息照常通知，点击后不打开界面
		Intent notificationIntent = new Intent();
		String ywgnxh = "";
		if (map.get(MESSAGE_DATA_COLUM_NAME[3]) != null) {
			ywgnxh = map.get(MESSAGE_DATA_COLUM_NAME[3]).toString();
		}
		// Only YWGNXH "1" opens NewsInfoDetailActivity. The intent carries the title, or a default
		// when it is missing, and the YWID under the activity's first transfer key.
		if (ywgnxh.equals("1")) {
			notificationIntent = new Intent(this, NewsInfoDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", map.get(MESSAGE_DATA_COLUM_NAME[0]) != null ? map.get(
					MESSAGE_DATA_COLUM_NAME[0]).toString() : "新闻咨询");
			bundle.putString(NewsInfoDetailActivity.TRANS_COLUM_NAME[0], map.get(MESSAGE_DATA_COLUM_NAME[1]) != null ? map.get(
					MESSAGE_DATA_COLUM_NAME[1]).toString() : "");
			notificationIntent.putExtras(bundle);
		}
		return notificationIntent;
	}
}
