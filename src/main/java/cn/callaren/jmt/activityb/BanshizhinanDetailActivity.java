/*
 * Shows the details of one guide entry. onCreate reads the title and id extras, sets the title bar
 * and looks up the field views. initialDetailInfo then posts the id to the detail URL through
 * HttpPostUtil on a background thread. handler receives the JSON object on the main thread, parses
 * its objParam string and fills the field views from INFO_COLUMN keys 3 and 5 to 9.
 */
package cn.callaren.jmt.activityb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BanshizhinanDetailActivity extends Activity {

	// 日志标识
	private static final String TAG = "BanshizhinanDetailActivity";

	/**
	 * Only indexes 3 and 5 to 9 are read here, so the order must stay in step with the index
	 * lookups in handleMessage.
	 */
	public final static String[] INFO_COLUMN = {"ID", "TYPE_ID", "TYPE_NAME", "TITLE", "SLGA_NAME", "SFBZ", "BLSX", "BLLC", "FLYJ", "CONTENT"};
	
	// 声明UI
	private TextView textview = null;
	private ImageButton button = null;
	
	// 业务信息条目数据UI
	private TextView mItemTitleTextView = null; // 标题条目
	private TextView mSfbzTextView = null; // 收费标准
	private TextView mBlsxTextView = null; // 办理时限
	private TextView mBllcTextView = null; // 办理流程
	private TextView mFlyjTextView = null; // 法律依据
	private TextView mContentTextView = null; // 内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banshizhinan_detail);
		
		// 获取上一个Activity传过来的数据
		Bundle bundle = getIntent().getExtras();
		// Both values come from the extras put by BanshizhinanMxActivity; a null or empty id is
		// dealt with in initialDetailInfo, not here.
		String title = bundle.getString("title");
		String id = bundle.getString("id");
		textview = (TextView) findViewById(R.id.titlebase_textview);
		button = (ImageButton) findViewById(R.id.titlebase_imagebutton);

		// 根据上一个Activity传过来的数据设置标题中的文字
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mItemTitleTextView = (TextView) findViewById(R.id.bszn_item_title_text_view);
		mSfbzTextView = (TextView) findViewById(R.id.ywxx_sfbz_textview);
		mBlsxTextView = (TextView) findViewById(R.id.ywxx_blsx_textview);
		mBllcTextView = (TextView) findViewById(R.id.ywxx_bllc_textview);
		mFlyjTextView = (TextView) findViewById(R.id.ywxx_flyj_textview);
		mContentTextView = (TextView) findViewById(R.id.ywxx_content_textview);
		
		// 获取办事指南详细业务信息
		initialDetailInfo(id);
		
	}

	/**
	 * 获取详细业务信息
	 */
	private void initialDetailInfo(final String id) {
		// An empty id shows a toast and skips both the loading dialog and the request, so no hide
		// call is needed on that path.
		if(id != null && !"".equals(id)) {
			LoadingDialog.show(this, null);

			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("id", id);
					JSONObject jsonObj = HttpPostUtil.getJSONObject(
							getString(R.string.bsznGetDetailByIdUrl), paramMap);
					Message msg = new Message();
					msg.obj = jsonObj;
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			Toast.makeText(BanshizhinanDetailActivity.this, "获取办事指南id为空", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 绘制业务详细信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.hide();
			// null means HttpPostUtil returned no JSON object.
			if (msg.obj == null) {
				Toast.makeText(BanshizhinanDetailActivity.this,
						getString(R.string.no_more_data_text),
						Toast.LENGTH_LONG).show();
			} else {
				JSONObject json = (JSONObject) msg.obj;
				// A false or missing flag leaves the views as laid out, with no message.
				if (json.optBoolean("flat", false)) {
					String objParmaString = json.optString("objParam");
					// An empty objParam also returns without a toast.
					if (objParmaString == null || "".equals(objParmaString)) {
						return;
					}
					try {
						// 校验业务信息是否为合法的JSON
						JSONObject objParam = new JSONObject(objParmaString);
						
						// 获取业务信息
						String itemTitle = objParam.optString(INFO_COLUMN[3]);
						String sfbz = objParam.optString(INFO_COLUMN[5]);
						String blsx = objParam.optString(INFO_COLUMN[6]);
						String bllc = objParam.optString(INFO_COLUMN[7]);
						String flyj = objParam.optString(INFO_COLUMN[8]);
						String content = objParam.optString(INFO_COLUMN[9]);
						
						// 绑定UI
						mItemTitleTextView.setText(itemTitle);
						// optString gives "" for a missing key, and that is shown as is; only the
						// literal text "null" is replaced by "无".
						mSfbzTextView.setText((sfbz == null || "null".equals(sfbz)) ? "无" : sfbz);
						mBlsxTextView.setText((blsx == null || "null".equals(blsx)) ? "无" : blsx);
						mBllcTextView.setText((bllc == null || "null".equals(bllc)) ? "无" : bllc);
						mFlyjTextView.setText((flyj == null || "null".equals(flyj)) ? "无" : flyj);
						
						// Length is measured on the tag-free text, so markup does not count toward
						// the 1024-character limit.
						String plainContent = Html.fromHtml(content).toString();
						String showContent = content;
						// Example: content whose plain text is 1500 characters shows its first
						// 1024 characters, a newline and the tip as plain text; at 1024 characters
						// or fewer, the original content string is shown unchanged.
						if (plainContent.length() > 1024) {
							// 内容信息太多，只截取1024字展示
							plainContent = plainContent.substring(0, 1024);
							// 截取1024字之后，追加提示信息
							String tipMsg = "<font style=\"font-weight:bold;font-style:italic;\">《内容信息太多，只展示部分内容，想看更多内容请登录web端。》</font>"
									+ "\n地址:"
									+ "http://portal.example/sdp/zfjxywk/guide.do?method=homepage";
							showContent = plainContent + "\n"
									+ Html.fromHtml(tipMsg).toString();
						}
						// The literal text "null" shows "无"; any other content, including an empty
						// string from a missing key, shows showContent.
						mContentTextView.setText((content == null || "null"
								.equals(content)) ? "无" : showContent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
