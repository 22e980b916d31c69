/*
 * Form screen that posts a query (category, xm, dh, sfzh, title, content plus the login id) to the
 * server. onCreate binds the views, prefills the name from JmtApplication and starts a background
 * fetch of the category list. categoryHandler receives that list on the main thread and installs
 * MyAdapter on the spinner. submit checks the fields in a fixed order and stops at the first
 * failure; otherwise saveData posts the COLUMN_NAME-keyed map on a background thread and handler
 * reports the result. Both requests share LoadingDialog, which each handler hides.
 */
package cn.callaren.jmt.activityc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.JmtApplication;
import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.RequestService;
import cn.callaren.jmt.util.CommonUtil;
import cn.callaren.jmt.util.HttpPostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoyaotiwenActivity extends Activity {

	/**
	 * Request keys in the order submit fills them: index 0 gets the category code, 1 xm, 2 dh, 3
	 * sfzh, 4 title, 5 content, 6 the login id.
	 */
	public static String[] COLUMN_NAME = new String[] { "QTYPEID", "NAME", "DH",
			"SFZH", "TITLE", "CONTENT", "LOGINID" };

	/**
	 * Keys read from each category JSON object and reused as the row-map keys. Index 0 ends up in
	 * yxzxlb_mc_textview and index 1 in yxzxlb_dm_textview, which submit reads back; index 2 is
	 * not read in this class.
	 */
	public static final String[] DATA_COLUM_NAME = new String[] { "mc", "dm",
			"id" };

	private TextView textview = null;

	private ImageButton imagebutton = null;

	private EditText mXmEditText = null;

	private EditText mDhEditText = null;

	private Spinner spinner = null;

	private EditText mContentEditText = null;

	private Button button = null;

	private EditText mSfzhEditText = null;

	private EditText mTitleEditText = null;

	/**
	 * Set only by the first non-empty category result; while it is non-null, later results are
	 * ignored.
	 */
	private MyAdapter mSpinnerAdapter = null;

	@SuppressLint("HandlerLeak")
	private Handler categoryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			LoadingDialog.hide();

			// Both a null result and an empty list show the no-data toast. The spinner then keeps
			// no adapter, so submit finds no selected view and sends a null category.
			if (msg.obj == null) {
				Toast.makeText(WoyaotiwenActivity.this,
						R.string.label_ywzx_zxlb_no_data, Toast.LENGTH_LONG)
						.show();
			} else {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if (list == null || list.size() <= 0) {
					Toast.makeText(WoyaotiwenActivity.this,
							R.string.label_ywzx_zxlb_no_data,
							Toast.LENGTH_LONG).show();
				} else {
					if (null == mSpinnerAdapter) {
						mSpinnerAdapter = new MyAdapter(WoyaotiwenActivity.this, list);
						spinner.setAdapter(mSpinnerAdapter);
					}
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The dialog is hidden before branching, so it closes on every outcome, including a
			// null response.
			LoadingDialog.hide();

			if (msg.obj == null) {
				Toast.makeText(WoyaotiwenActivity.this,
						R.string.submit_data_error_text, Toast.LENGTH_LONG)
						.show();

			} else {
				JSONObject jsonObj = (JSONObject) msg.obj;
				// A missing "flat" counts as failure, and a missing "msg" falls back to the
				// generic error text. For example, {"flat":false} toasts that text, while
				// {"flat":true} toasts success and closes the screen.
				boolean isSuccess = jsonObj.optBoolean("flat",
						false);
				String message = jsonObj.optString("msg", getString(R.string.submit_data_error_text));
				if (!isSuccess) {
					Toast.makeText(WoyaotiwenActivity.this, message,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(WoyaotiwenActivity.this, "操作成功",
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_woyaotiwen);

		textview = (TextView) findViewById(R.id.titlebase_textview);
		imagebutton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		mXmEditText = (EditText) findViewById(R.id.edittext_yewuzixun_xingming);
		mDhEditText = (EditText) findViewById(R.id.edittext_yewuzixun_lianxidianhua);
		spinner = (Spinner) findViewById(R.id.spinner_yewuzixun_zixun);
		mContentEditText = (EditText) findViewById(R.id.edittext_yewuzixun_zixunneirong);
		button = (Button) findViewById(R.id.button_yewuzixun_tijiao);
		mSfzhEditText = (EditText) findViewById(R.id.edittext_yewuzixun_sfzh);
		mTitleEditText = (EditText) findViewById(R.id.edittext_yewuzixun_title);

		textview.setText(R.string.title_yewuzixun_caption);
		imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Must run after the findViewById calls, because it writes mXmEditText and its result is
		// applied to spinner.
		initDicData();
	}

	/**
	 * 
	 * 初始化字典数据，包括下：<br>
	 * 业务咨询类别
	 * 
	 */
	private void initDicData() {

		JmtApplication mApplication = (JmtApplication) getApplication();
		String xm = mApplication.getXm();
		// A null or empty stored name leaves the field empty, so the user must type one before
		// submit passes.
		mXmEditText.setText(null == xm || "".equals(xm) ? "" : xm);

		// 获取业务咨询类别数据
		initZxlbDic();
	}

	private void initZxlbDic() {

		// Shown before the thread starts; categoryHandler hides it whatever the result.
		LoadingDialog.show(this, null);

		// The request runs off the main thread; the result returns through categoryHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Map<String, Object>> list = getYwzxlbList();

				Message msg = new Message();
				msg.obj = list;
				categoryHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 
	 * 获取业务咨询类别数据
	 * 
	 */
	private List<Map<String, Object>> getYwzxlbList() {
		List<Map<String, Object>> list = null;
		// The category request sends no parameters.
		Map<String, String> paramMap = new HashMap<String, String>(1);
		JSONObject jsonObj = HttpPostUtil.getJSONObject(
				getString(R.string.yezxGetYwzxlbUrl), paramMap);
		if (null != jsonObj) {
			boolean isSuccess = jsonObj.optBoolean("flat", false);
			if (isSuccess) {
				String listParmaString = jsonObj
						.optString("listParam");

				// The listParam text is parsed again as a JSON array. An empty or absent value
				// skips parsing and leaves list null.
				if (null != listParmaString && !"".equals(listParmaString)) {

					try {
						JSONArray jsonArray = new JSONArray(listParmaString);

						list = new ArrayList<Map<String, Object>>(
								jsonArray.length());
						for (int i = 0; i < jsonArray.length(); i++) {
							// jsonObj is reused for each array element; the response object is no
							// longer needed at this point.
							jsonObj = jsonArray.getJSONObject(i);

							String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
							String dm = jsonObj.optString(DATA_COLUM_NAME[1]);

							// Rows keep only the name and code. For example, {"mc":"A","dm":"01"}
							// becomes {mc=A, dm=01}, and a missing key becomes "" through
							// optString.
							HashMap<String, Object> row = new HashMap<String, Object>(
									3);
							row.put(DATA_COLUM_NAME[0], mc);
							row.put(DATA_COLUM_NAME[1], dm);

							list.add(row);
						}

						return list;

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Null when the request fails, "flat" is false or missing, listParam is empty, or parsing
		// throws; categoryHandler treats null and an empty list alike.
		return list;
	}

	@SuppressWarnings("deprecation")
	public void submit() {
		String xm = mXmEditText.getText().toString();
		String dh = mDhEditText.getText().toString();
		String sfzh = mSfzhEditText.getText().toString();
		// The category code sent is whatever MyAdapter put into the selected row's
		// yxzxlb_dm_textview, which is the "dm" value; without a category list there is none.
		View selectedView = spinner.getSelectedView();
		// getSelectedView is null while the spinner has no adapter or no items, which leaves
		// yxzxlb null.
		TextView dmTextView = selectedView == null ? null : (TextView) selectedView.findViewById(
				R.id.yxzxlb_dm_textview);
		String yxzxlb = null;
		if (dmTextView != null) {
			yxzxlb = dmTextView.getText().toString();
		}
		String title = mTitleEditText.getText().toString();
		String content = mContentEditText.getText().toString();

		// Checks run in order xm, dh present, dh format, sfzh format, title, content. Only the
		// first failing field gets focus and an error, so a form with xm and dh both empty flags
		// only xm. The category is not checked.
		if (TextUtils.isEmpty(xm)) {

			// Each error is wrapped in a red font tag and passed through Html.fromHtml so setError
			// shows it coloured.
			mXmEditText.requestFocus();
			// 对文本输入框进行提示
			mXmEditText.setError(Html.fromHtml("<font color=#ff0000>"
					+ getString(R.string.hint_yewuzixun_xingming) + "</font>"));

		} else if (TextUtils.isEmpty(dh)) {

			mDhEditText.requestFocus();
			// 对文本输入框进行提示
			mDhEditText
					.setError(Html.fromHtml("<font color=#ff0000>"
							+ getString(R.string.hint_yewuzixun_lianxidianhua)
							+ "</font>"));

		} else if (!CommonUtil.isPhoneNumber(dh)) {

			mDhEditText.requestFocus();
			// 对文本输入框进行提示
			mDhEditText
					.setError(Html.fromHtml("<font color=#ff0000>"
							+ getString(R.string.hint_yewuzixun_lianxidianhua_error)
							+ "</font>"));

		} else if (!CommonUtil.isIDCard(sfzh)) {

			mSfzhEditText.requestFocus();
			// 对文本输入框进行提示
			mSfzhEditText.setError(Html
					.fromHtml("<font color=#ff0000>"
							+ getString(R.string.hint_yewuzixun_sfzh_error)
							+ "</font>"));

		} else if (TextUtils.isEmpty(title)) {

			mTitleEditText.requestFocus();
			// 对文本输入框进行提示
			mTitleEditText.setError(Html.fromHtml("<font color=#ff0000>"
					+ getString(R.string.hint_yewuzixun_title) + "</font>"));

		} else if (TextUtils.isEmpty(content)) {

			mContentEditText.requestFocus();
			// 对文本输入框进行提示
			mContentEditText.setError(Html
					.fromHtml("<font color=#ff0000>"
							+ getString(R.string.hint_yewuzixun_zixunneirong)
							+ "</font>"));

		} else {

			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put(COLUMN_NAME[0], yxzxlb);
			paramMap.put(COLUMN_NAME[1], xm);
			paramMap.put(COLUMN_NAME[2], dh);
			paramMap.put(COLUMN_NAME[3], sfzh);
			paramMap.put(COLUMN_NAME[4], title);
			paramMap.put(COLUMN_NAME[5], content);

			JmtApplication mApplication = (JmtApplication) getApplication();
			// The login id is read at submit time from JmtApplication and sent as the last key.
			String loginId = mApplication.getLoginid();
			paramMap.put(COLUMN_NAME[6], loginId);

			saveData(paramMap);
		}
	}

	/**
	 * 
	 * 调用服务器接口，保存业务咨询数据
	 * 
	 * @param paramMap
	 */
	private void saveData(final Map<String, String> paramMap) {

		// Shown with a wait message; handler hides it when the request returns.
		LoadingDialog.show(this,
				getString(R.string.hint_yewuzixun_submit_please_wait));

		// paramMap is final so the thread can capture it; the result, null or not, always goes
		// back through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 调用服务接口，保存数据
				JSONObject jsonObj = RequestService.sendReq(
						getString(R.string.ywzxSaveDetailUrl), paramMap);

				Message msg = new Message();
				msg.obj = jsonObj;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Spinner adapter over the category rows. Each row view holds the code in yxzxlb_dm_textview,
	 * which is how submit recovers the selected code from the view instead of from the list.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context mContext;
		private List<Map<String, Object>> mList;

		public MyAdapter(Context context, List<Map<String, Object>> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; no code is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.spinner_yewuzixunlb, null);

			Map<String, Object> map = mList.get(position);

			String dm = null;
			String mc = null;
			if (view != null) {
				// A null row map leaves dm and mc null, so both TextViews get null text; a present
				// map turns missing values into "".
				if (map != null) {
					if (null != map.get(DATA_COLUM_NAME[1])) {
						dm = map.get(DATA_COLUM_NAME[1]).toString();
					} else {
						dm = "";
					}
					if (null != map.get(DATA_COLUM_NAME[0])) {
						mc = map.get(DATA_COLUM_NAME[0]).toString();
					} else {
						mc = "";
					}
				}

				TextView mZxlbDmTextView = (TextView) view
						.findViewById(R.id.yxzxlb_dm_textview);
				TextView mZxlbMcTextView = (TextView) view
						.findViewById(R.id.yxzxlb_mc_textview);

				// This TextView's text is the exact category value submit sends as QTYPEID.
				mZxlbDmTextView.setText(dm);
				mZxlbMcTextView.setText(mc);
			}

			return view;
		}

	}

}
