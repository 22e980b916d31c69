/*
 * Shows one news item's detail. onCreate reads the id and title extras, then initialDetailInfo
 * shows a loading dialog and starts a worker thread that posts the id through getNewsInfoDetail.
 * The thread passes the JSON reply, or null, to handler as Message.obj. handleMessage then runs on
 * the main thread, hides the dialog and fills the title, content and image views. Image views are
 * only ever appended to mImgViewGroup.
 */
package cn.callaren.jmt.activitya;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.JmtApplication;
import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.util.HttpPostUtil;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoDetailActivity extends Activity {
	/**
	 * 页面传输过来的列数据
	 */
	public static final String[] TRANS_COLUM_NAME = { 
		"id", "title" };

	/**
	 * 数据列
	 */
	public static final String[] DATA_COLUM_NAME = { 
		"id", "title", "img", "content", "imgs"  };

	/**
	 * 图片数据列
	 */
	public static final String[] IMG_DATA_COLUM_NAME = { 
		"imgurl"  };

	private TextView textview = null;
	private ImageButton button = null;

	private TextView mTitleTextView = null;
	private ViewGroup mImgViewGroup = null;
	private TextView mContetTextView = null;

	private ImageLoader mImageloader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news_info_detail);

		mImageloader = ((JmtApplication) getApplication()).getmImageLoader();

		Bundle bundle = getIntent().getExtras();
		// The header uses the "title" extra, while the id comes from TRANS_COLUM_NAME[0], which is
		// "id".
		String title = bundle.getString("title");

		String id = bundle.getString(TRANS_COLUM_NAME[0]);

		textview = (TextView) findViewById(R.id.titlebase_textview);
		button = (ImageButton) findViewById(R.id.titlebase_imagebutton);

		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				NewsInfoDetailActivity.this.finish();
			}
		});

		mTitleTextView = (TextView) findViewById(R.id.news_info_title_text_view);
		mImgViewGroup = (ViewGroup) findViewById(R.id.layout_news_info_img);
		mContetTextView = (TextView) findViewById(R.id.news_info_content_textview);

		// A null or empty id makes getNewsInfoDetail skip the request, so the handler receives
		// null and shows the no-data toast.
		initialDetailInfo(id);
	}

	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so it
	 * binds to that looper. This lets handleMessage touch views even though messages come from the
	 * worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Hidden before any branch, so the dialog closes on every outcome, including parse
			// errors.
			LoadingDialog.hide();

			if (msg.obj == null) {
				Toast.makeText(NewsInfoDetailActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				JSONObject json = (JSONObject) msg.obj;
				if (json.optBoolean("flat", false)) {
					String objParmaString = json.optString("objParam");

					// A true flag with an empty objParam leaves the screen blank, with no toast.
					if (objParmaString != null && !"".equals(objParmaString)) {
						try {
							// 校验返回内容是否为合法的 JSON 对象
							JSONObject jsonObj = new JSONObject(objParmaString);
							// column walks DATA_COLUM_NAME in order, so the reads below must keep
							// that order. The id and img values at indices 0 and 2 are read and
							// discarded.
							int column = 0;
							jsonObj.optString(DATA_COLUM_NAME[column++]);

							String title = jsonObj.optString(DATA_COLUM_NAME[column++]);

							jsonObj.optString(DATA_COLUM_NAME[column++]);

							String content = jsonObj
									.optString(DATA_COLUM_NAME[column++]);

							// 图片url
							String imgsJson = jsonObj
									.optString(DATA_COLUM_NAME[column++]);

							// optString turns a JSON null into the text "null", so both null and
							// "null" show the placeholder 无.
							mTitleTextView
									.setText((title == null || "null"
											.equals(title)) ? "无" : title);

							String contentText = null;

							if (null != content && !"null".equals(content)) {
								// Html.fromHtml strips the markup, so only the plain text is
								// shown.
								contentText = Html.fromHtml(content).toString();
							}

							mContetTextView
									.setText((content == null || "null"
											.equals(content)) ? "无"
											: contentText);

							if (null != imgsJson
									&& !"null".equals(imgsJson)) {
								JSONArray imgJsonArry = new JSONArray(
										imgsJson);
								for (int index = 0; index < imgJsonArry
										.length(); index++) {
									JSONObject imgJsonObject = imgJsonArry
											.getJSONObject(index);
									String imgUrl = imgJsonObject
											.optString(IMG_DATA_COLUM_NAME[0]);

									ImageView mImageView = new ImageView(
											NewsInfoDetailActivity.this);
									mImageView
											.setLayoutParams(new ViewGroup.LayoutParams(
													200, 200));

									// An image is fetched only when a dot follows the first
									// character: "a.jpg" gives indexOf 1 and loads, while "" gives
									// -1 and shows default_no_pic.
									if (imgUrl.indexOf(".") > 0) {
										// Volley's listener shows default_loading both while
										// loading and after an error.
										mImageloader
												.get(imgUrl,
														ImageLoader
																.getImageListener(
																		mImageView,
																		R.drawable.default_loading,
																		R.drawable.default_loading));
									} else {
										Bitmap bmp = BitmapFactory
												.decodeResource(
														NewsInfoDetailActivity.this
																.getResources(),
														R.drawable.default_no_pic);
										mImageView.setImageBitmap(bmp);
									}

									mImgViewGroup.addView(mImageView);
								}
							} else {
								// With no imgs value, one placeholder is still shown, set as the
								// background rather than the image.
								ImageView mImageView = new ImageView(
										NewsInfoDetailActivity.this);
								mImageView.setLayoutParams(new ViewGroup.LayoutParams(
										200, 200));
								mImageView
										.setBackgroundResource(R.drawable.default_no_pic);
								mImgViewGroup.addView(mImageView);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					Toast.makeText(NewsInfoDetailActivity.this,
							R.string.no_more_data_text, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	/**
	 * 初始化详情信息
	 * @param id
	 */
	private void initialDetailInfo(final String id) {
		// The dialog is shown here and hidden only in handleMessage, so the worker thread must
		// send a message on every path.
		LoadingDialog.show(this, null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = getNewsInfoDetail(id);

				Message msg = new Message();
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取新闻详情
	 * @param id
	 * @return
	 */
	private JSONObject getNewsInfoDetail(String id) {
		JSONObject jsonObject = null;
		if (id != null && !"".equals(id)) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("id", id);
		
			jsonObject = HttpPostUtil.getJSONObject(
					getString(R.string.getNewsInfoDetailByIdUrl), paramMap);
		}

		return jsonObject;
	}

}
