/*
 * Shows one record fetched by id and links from its item name to that item's detail screen.
 * onCreate reads the title and id from the intent, finds the seven text views and sets the click
 * listener, then calls initialDetailInfo. initialDetailInfo shows a loading dialog and runs
 * getMyZxyySxDetail on a worker thread. The handler, on the main thread, checks flat and objParam,
 * reads the fields in DATA_COLUM_NAME order and fills the views. It also stores sxmc, sxitemid and
 * sxid in fields that the item-name listener sends on, so that link carries nulls until a reply
 * has been parsed.
 */
package cn.callaren.jmt.activitye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.activityb.ZaixianyuyueDetailActivity;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyZaixianyuyueMxDetailActivity extends Activity {

	/**
	 * The order matters: the handler reads the keys with a running index, so inserting or moving
	 * an entry shifts every field after it.
	 */
	public static final String[] DATA_COLUM_NAME = new String[] { "id",// 预约ID
			"sxmc", // 事项名称
			"dwmc", // 申领单位
			"xm", // 预约人姓名
			"dh", // 电话
			"yysj", // 预约时间
			"content", // 办理内容
			"procstatus", // 预约状态
			"sxitemid", // 事项ID
			"sxid"// 分事项ID
	};
	private TextView textview = null;
	private ImageButton button = null;
	private TextView mSxMcTextView = null;
	private TextView mDwmcTextView = null;
	private TextView mYyrXmTextView = null;
	private TextView mDhTextView = null;
	private TextView mYysjTextView = null;
	private TextView mContentTextView = null;
	private TextView mProcStatusTextView = null;

	/**
	 * Written by the handler after a reply and read by the item-name click listener; both run on
	 * the main thread.
	 */
	private String sxmc = null;
	private String sxitemid = null;
	private String sxid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zaixianyuyue_sx_detail);

		Bundle bundle = getIntent().getExtras();
		// The title heads the screen, and the id selects the record to fetch.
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

		mSxMcTextView = (TextView) findViewById(R.id.zxyy_item_sxmc_text_view);
		mDwmcTextView = (TextView) findViewById(R.id.zxyy_sldw_textview);
		mYyrXmTextView = (TextView) findViewById(R.id.zxyy_xm_textview);
		mDhTextView = (TextView) findViewById(R.id.zxyy_dh_textview);
		mYysjTextView = (TextView) findViewById(R.id.zxyy_yysj_textview);
		mContentTextView = (TextView) findViewById(R.id.zxyy_content_textview);
		mProcStatusTextView = (TextView) findViewById(R.id.zxyy_procstatus_textview);
		
		// A tap before the reply is parsed sends null title, id and sxid.
		mSxMcTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyZaixianyuyueMxDetailActivity.this, ZaixianyuyueDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", sxmc);
				bundle.putString("id", sxitemid);
				bundle.putString("sxid", sxid);
				intent.putExtras(bundle);
				startActivity(intent);
				// 添加效果
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		// Runs after all views are found, since the handler writes to them.
		initialDetailInfo(id);
	}

	private void initialDetailInfo(final String id) {
		// Hidden first thing in handleMessage, whatever the reply.
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// null here means an empty id or a null result from HttpPostUtil; both lead to the
				// no-data toast.
				JSONObject jsonObject = getMyZxyySxDetail(id);
				Message msg = new Message();
				msg.obj = jsonObject;
				handler.sendMessage(msg);
			}
		}).start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.hide();

			if (msg.obj == null) {
				Toast.makeText(MyZaixianyuyueMxDetailActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				JSONObject jsonObject = (JSONObject) msg.obj;

				boolean flat = jsonObject.optBoolean("flat", false);
				if (!flat) {
					Toast.makeText(MyZaixianyuyueMxDetailActivity.this,
							R.string.no_more_data_text, Toast.LENGTH_LONG)
							.show();
					return;
				}

				// An absent or empty objParam ends handling with no toast and leaves the views
				// unfilled.
				String objParamString = jsonObject.optString("objParam");
				if (objParamString == null || "".equals(objParamString)) {
					return;
				}

				try {
					// objParam may arrive as a nested object or as JSON text
					JSONObject jsonObj = new JSONObject(objParamString);

					// i runs from 0 to 9 across the ten reads below, matching the order of
					// DATA_COLUM_NAME; the id read first is not displayed.
					int i = 0;
					String id = jsonObj.optString(DATA_COLUM_NAME[i++]);
					sxmc = jsonObj.optString(DATA_COLUM_NAME[i++]);
					String dwmc = jsonObj.optString(DATA_COLUM_NAME[i++]);
					String xm = jsonObj.optString(DATA_COLUM_NAME[i++]);
					String dh = jsonObj.optString(DATA_COLUM_NAME[i++]);
					String yysj = jsonObj.optString(DATA_COLUM_NAME[i++]);
					String content = jsonObj.optString(DATA_COLUM_NAME[i++]);
					String procstatus = jsonObj
							.optString(DATA_COLUM_NAME[i++]);
					sxitemid = jsonObj.optString(DATA_COLUM_NAME[i++]);
					sxid = jsonObj.optString(DATA_COLUM_NAME[i++]);

					// optString turns a JSON null into the text "null"; that text and a null value
					// both display as 无, while an absent key shows empty text.
					mSxMcTextView
							.setText(sxmc == null || "null".equals(sxmc) ? "无"
									: sxmc);
					mDwmcTextView.setText(dwmc == null || "null".equals(dwmc) ? "无"
							: dwmc);
					mYyrXmTextView.setText(xm == null || "null".equals(xm) ? "无"
							: xm);
					mDhTextView.setText(dh == null || "null".equals(dh) ? "无"
							: dh);
					mYysjTextView.setText(yysj == null || "null".equals(yysj) ? "无"
							: yysj);
					mContentTextView.setText(content == null
							|| "null".equals(content) ? "无" : content);
					mProcStatusTextView.setText(procstatus == null
							|| "null".equals(procstatus) ? "无" : procstatus);
				} catch (JSONException e) {
					// Malformed objParam text leaves the views unfilled and the three link fields
					// unchanged.
					e.printStackTrace();
				}
			}
		}
	};

	private JSONObject getMyZxyySxDetail(String id) {
		// An empty id skips the request, and the handler shows the no-data toast for the null.
		if (id == null || "".equals(id)) {
			return null;
		}

		Map<String, String> param = new HashMap<String, String>();
		// The record id is the only parameter sent.
		param.put("id", id);

		return HttpPostUtil.getJSONObject(
				getString(R.string.getMyZxyySxDetailByIdUrl), param);
	}
}
