/*
 * Shows one office location. The title and the full name come straight from the launching Intent.
 * A background thread then posts the org id to the detail URL and hands the result to the
 * main-thread handler, which fills five text views. The loading dialog is shown before the thread
 * starts and is hidden by the handler on every outcome, so a failed request still ends the wait,
 * with a toast instead of data.
 */
package cn.callaren.jmt.activityb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 办公地点详情：全称、名称、办公时间、电话、地址
 */
public class BangongdidianMxDetailActivity extends Activity {
	/** 跳转参数列名 */
	public final static String[] TRANSFER_COLUM_NAME = { "orgid", "orgqc",
			"orgmc" };

	private TextView mQcTextView = null;
	private TextView mMcTextView = null;
	private TextView mBgsjTextView = null;
	private TextView mDhTextView = null;
	private TextView mAddrTextView = null;

	/**
	 * Created with the no-argument Handler constructor while the activity is constructed, so
	 * handleMessage runs on the main thread and may touch the views that the worker thread must
	 * not.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			JSONObject obj = (JSONObject) msg.obj;
			// Null covers a failed request, a reply whose "flat" is not true, and a missing
			// "objParam", because the worker folds all three into one case.
			if (obj == null) {
				Toast.makeText(BangongdidianMxDetailActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				return;
			}
			// Overwrites the full name already shown from the Intent with the server's value.
			mQcTextView.setText(text(obj, "orgqc"));
			mMcTextView.setText(text(obj, "orgmc"));
			mBgsjTextView.setText(text(obj, "orgbgsj"));
			mDhTextView.setText(text(obj, "orgdh"));
			mAddrTextView.setText(text(obj, "orgaddr"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangongdidian_mx_detail);

		Bundle bundle = getIntent().getExtras();
		// Index 0 of TRANSFER_COLUM_NAME is the key both for reading the Intent and for the
		// request parameter; indexes 1 and 2 carry the full and short names for display.
		final String orgId = bundle.getString(TRANSFER_COLUM_NAME[0]);

		TextView textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview.setText(bundle.getString(TRANSFER_COLUM_NAME[2]));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BangongdidianMxDetailActivity.this.finish();
			}
		});

		mQcTextView = (TextView) findViewById(R.id.bgdd_item_orgqc_text_view);
		mMcTextView = (TextView) findViewById(R.id.bgdd_orgmc_textview);
		mBgsjTextView = (TextView) findViewById(R.id.bgdd_orgbgsj_textview);
		mDhTextView = (TextView) findViewById(R.id.bgdd_orgdh_textview);
		mAddrTextView = (TextView) findViewById(R.id.bgdd_orgaddr_textview);
		// Set at once so the screen shows a name before the network answers.
		mQcTextView.setText(bundle.getString(TRANSFER_COLUM_NAME[1]));

		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put(TRANSFER_COLUM_NAME[0], orgId);
				// Network work stays off the main thread; the URL comes from string resources.
				JSONObject json = HttpPostUtil.getJSONObject(
						getString(R.string.getBgddDetailByIdUrl), paramMap);
				Message msg = new Message();
				// optBoolean defaults to false, so a reply without "flat" counts as a failure.
				msg.obj = (json != null && json.optBoolean("flat", false)) ? json
						.optJSONObject("objParam") : null;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 取值，空值显示"无"
	 */
	private static String text(JSONObject obj, String key) {
		// optString gives "" for a missing key and the text "null" for a JSON null, so all empty
		// forms show as 无; for example {"orgdh":null} displays 无.
		String value = obj.optString(key);
		return (value == null || "".equals(value) || "null".equals(value)) ? "无"
				: value;
	}
}
