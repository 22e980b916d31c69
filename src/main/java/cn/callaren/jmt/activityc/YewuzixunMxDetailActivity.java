/*
 * Shows one consultation item. onCreate reads the title and id from the intent extras, sets the
 * title bar, then initialDetailInfo asks the server for the item on a worker thread. The reply
 * JSONObject reaches handler on the main thread, which hides the loading dialog and fills the item
 * title and content views.
 */
package cn.callaren.jmt.activityc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务资讯子项
 */

public class YewuzixunMxDetailActivity extends Activity {

	/**
	 * Keys inside the "objParam" object; only TITLE and CONTENT are read.
	 */
	public static final String[] INFO_COLUMN = { "ID", "TITLE", "CONTENT" };
	private TextView textview = null;
	private ImageButton button = null;

	private TextView mItemTitleTextView = null;

	private TextView mContentTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yewuzixun_mx_detail);

		// The starting intent must carry extras with "title" and "id", as YewuzixunMxListActivity
		// sets them; without a bundle, getString fails.
		Bundle bundle = this.getIntent().getExtras();// 得到传过来的bundle
		String title = bundle.getString("title");
		String id = bundle.getString("id");

		textview = (TextView) findViewById(R.id.titlebase_textview);
		button = (ImageButton) findViewById(R.id.titlebase_imagebutton);

		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mItemTitleTextView = (TextView) findViewById(R.id.ywzx_item_title_text_view);
		mContentTextView = (TextView) findViewById(R.id.ywzx_content_textview);

		// Called after the two text views are found, since handler writes to them.
		initialDetailInfo(id);
	}

	/**
	 * Called from onCreate; a worker thread asks for the detail and the handler fills the views.
	 * A null or empty id loads nothing, and the layout's text stays.
	 */
	private void initialDetailInfo(final String id) {
		if ((id != null) && !"".equals(id)) {
			LoadingDialog.show(this, null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("id", id);
					Message msg = new Message();
					// A null reply is posted as well, so the handler still hides the dialog.
					msg.obj = HttpPostUtil.getJSONObject(getString(R.string.ywzxGetDetailByIdUrl), paramMap);
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			JSONObject json = (JSONObject) msg.obj;
			// Text is set only when there is a reply and the server reports "flat" true.
			if (json != null && json.optBoolean("flat", false)) {
				String objParmaString = json.optString("objParam");
				if ((objParmaString != null) && !"".equals(objParmaString)) {
					try {
						// objParam holds the item as a JSON string, so it is parsed again here. A
						// parse failure leaves both views unchanged.
						JSONObject jsonObj = new JSONObject(objParmaString);
						String title = jsonObj.optString(INFO_COLUMN[1]);
						String content = jsonObj.optString(INFO_COLUMN[2]);
						mItemTitleTextView.setText(title);
						// optString returns the text "null" for a JSON null value, so that case
						// shows the fixed placeholder; a missing key gives an empty string, which
						// is shown as is.
						mContentTextView.setText((content == null) || "null".equals(content) ? "无" : content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

}
