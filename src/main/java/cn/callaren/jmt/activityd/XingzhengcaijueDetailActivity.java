/*
 * Shows one record fetched from a server by id and table name. onCreate reads the id, title and
 * table name from the Intent extras under the TRANS_COLUM_NAME keys and binds the text views, then
 * initialDetailInfo shows a loading dialog and starts a worker thread. That thread calls
 * getInfoDetail, which posts id and tablename and returns the JSON result or null. The thread
 * passes the result to handler as msg.obj. On the main thread, the handler hides the dialog and
 * then either fills the fields from the objParam object or shows a no-data toast.
 */
package cn.callaren.jmt.activityd;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看行政裁决文书详情
 * 
 */
@SuppressLint("HandlerLeak")
public class XingzhengcaijueDetailActivity extends Activity {

	/**
	 * 传递过来的参数的名称 依次为 数据库中的ID、界面标题、表名
	 */
	public static final String[] TRANS_COLUM_NAME = { "id", "title",
			"tablename" };

	/**
	 * These are the keys read from objParam, in the same order as the index++ reads in
	 * handleMessage. Reordering this array changes which view each value lands in.
	 */
	public static final String[] DATA_COLUM_NAME = { "id", "xm", "xb", "age",
			"csrq", "sfz", "addr", "hjaddr", "wfjl", "curentwf", "curentzj",
			"cftl", "lxfsqx", "cfrq", "fyxx", "qdxx", "cfjgmc" };

	// 界面对象
	private TextView textview = null;
	private ImageButton button = null;

	// 文书名
	private TextView mWsmcTextView = null;
	// 姓名
	private TextView mXmTextView = null;
	// 性别
	private TextView mXbTextView = null;
	// 年龄
	private TextView mAgeTextView = null;
	// 出生日期
	private TextView mCsrqTextView = null;
	// 身份证号
	private TextView mSfzTextView = null;
	// 住址
	private TextView mAddrTextView = null;
	// 户籍地址
	private TextView mHjAddrTextView = null;
	private TextView mWfjlTextView = null;
	private TextView mCurentWfTextView = null;
	private TextView mCurentZjTextView = null;
	private TextView mCftlTextView = null;
	private TextView mLxfsQxTextView = null;
	private TextView mFyxxTextView = null;
	private TextView mQdxxTextView = null;
	// 处罚日期
	private TextView mCfrqTextView = null;
	// 处罚机关名称
	private TextView mCfjgTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xzcjws_info_detail);
		// 获取界面传递过来的值
		Bundle bundle = this.getIntent().getExtras();
		// A missing key makes getString return null, and getInfoDetail then skips the request.
		String title = bundle.getString(TRANS_COLUM_NAME[1]);
		final String id = bundle.getString(TRANS_COLUM_NAME[0]);
		final String tablename = bundle.getString(TRANS_COLUM_NAME[2]);
		
		// 获取控件
		textview = (TextView) findViewById(R.id.titlebase_textview);
		button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		
		// 控制控件的显示
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				XingzhengcaijueDetailActivity.this.finish();
			}
		});

		mWsmcTextView = (TextView) findViewById(R.id.xzcjws_info_wsmc_text_view);
		mCfjgTextView = (TextView) findViewById(R.id.xzcjws_info_jg_text_view);
		mXmTextView = (TextView) findViewById(R.id.xzcjws_info_xm_text_view);
		mXbTextView = (TextView) findViewById(R.id.xzcjws_info_xb_text_view);
		mAgeTextView = (TextView) findViewById(R.id.xzcjws_info_age_text_view);
		mCsrqTextView = (TextView) findViewById(R.id.xzcjws_info_csrq_text_view);
		mSfzTextView = (TextView) findViewById(R.id.xzcjws_info_sfz_text_view);
		mAddrTextView = (TextView) findViewById(R.id.xzcjws_info_addr_text_view);
		mHjAddrTextView = (TextView) findViewById(R.id.xzcjws_info_hjaddr_text_view);
		mWfjlTextView = (TextView) findViewById(R.id.xzcjws_info_wfjl_text_view);
		mCurentWfTextView = (TextView) findViewById(R.id.xzcjws_info_curentwf_text_view);
		mCurentZjTextView = (TextView) findViewById(R.id.xzcjws_info_curentzj_text_view);
		mCftlTextView = (TextView) findViewById(R.id.xzcjws_info_cftl_text_view);
		mLxfsQxTextView = (TextView) findViewById(R.id.xzcjws_info_lxfsqx_text_view);
		mFyxxTextView = (TextView) findViewById(R.id.xzcjws_info_fyxx_text_view);
		mQdxxTextView = (TextView) findViewById(R.id.xzcjws_info_qdxx_text_view);
		mCfrqTextView = (TextView) findViewById(R.id.xzcjws_info_cfrq_text_view);

		// 控制控件的显示
		mWsmcTextView.setText(title);
		// Called last, so that every text view is bound before the handler can write into it.
		initialDetailInfo(id, tablename);
	}
	
	// 初始化详细信息
		private void initialDetailInfo(final String id, final String tablename) {
			// 加载等待窗口
			LoadingDialog.show(this, null);

			// 开启线程获取详细信息
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The network call runs here, off the main thread, and its result may be null.
					JSONObject json = getInfoDetail(id, tablename);
					// Only obj is filled in; handleMessage does not read msg.what.
					Message msg = new Message();
					msg.obj = json;
					// sendMessage queues the result for handler, so the view updates run on the
					// main thread.
					handler.sendMessage(msg);
				}
			}).start();
		}

	// 根据ID和表名获取详细信息，在子线程中调用
	private JSONObject getInfoDetail(String id, String tablename) {
		JSONObject json = null;
		//判断传递过来的参数是否合理，合法
		if (id != null && !"".equals(id)
				&& tablename != null && !"".equals(tablename)) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("id", id);
			paramsMap.put("tablename", tablename);
			// 调用接口请求,若出现异常，请查看Url的正确性，所传递的参数名称、值与所要调用方法的参数名称、值是否对应
			json = HttpPostUtil.getJSONObject(
					getString(R.string.getXzcjwsInfoDetailByIdUrl), paramsMap);
		}
		return json;
	}

	// 主线程刷新界面
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 关闭等待窗口对象
			LoadingDialog.hide();

			// Null covers both arguments rejected by getInfoDetail and a null result from the
			// request.
			if (msg.obj == null) {
				Toast.makeText(XingzhengcaijueDetailActivity.this,
						R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				JSONObject json = (JSONObject) msg.obj;

				// 处理信息的状态，即加载数据正常还是无数据或查询信息异常
				boolean flag = json.optBoolean("flat", false);
				
				if (flag) {
					// optString returns an empty string when objParam is absent, so the check
					// below skips parsing and no view changes. A nested object comes back as its
					// text and is parsed again below.
					String objParamString = json.optString("objParam");

					// 解析参数
					if (objParamString != null && !"".equals(objParamString)) {
						// Parsing the text throws JSONException when objParam is not object text. No
						// field is then updated and no toast is shown.
						try {
							// 校验参数格式
							JSONObject jsonobj = new JSONObject(objParamString);
							// index walks DATA_COLUM_NAME in order, so each read takes the next
							// key. The id read first is not shown anywhere.
							int index = 0;

							// 获取对应的各个字段的值
							String id = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String xm = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String xb = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String age = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String csrq = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String sfz = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String addr = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String hjaddr = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String wfjl = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String curentwf = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String curentzj = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String cftl = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String lxfsqx = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String cfrq = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String fyxx = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String qdxx = jsonobj.optString(DATA_COLUM_NAME[index++]);
							String cfjgmc = jsonobj.optString(DATA_COLUM_NAME[index++]);

							// 设置界面对象
							mXmTextView.setText((xm != null && !"null".equals(xm)) ? xm : "无");
							mXbTextView.setText((xb != null && !"null".equals(xb)) ? xb : "无");
							mAgeTextView.setText((age != null && !"null".equals(age)) ? age : "无");
							mCsrqTextView.setText((csrq != null && !"null".equals(csrq)) ? csrq : "无");
							mSfzTextView.setText((sfz != null && !"null".equals(sfz)) ? sfz : "无");
							mAddrTextView.setText((addr != null && !"null".equals(addr)) ? addr : "无");
							mHjAddrTextView.setText((hjaddr != null && !"null".equals(hjaddr)) ? hjaddr : "无");
							mWfjlTextView.setText((wfjl != null && !"null".equals(wfjl)) ? wfjl : "无");
							mCurentWfTextView.setText((curentwf != null && !"null".equals(curentwf)) ? curentwf : "无");
							mCurentZjTextView.setText((curentzj != null && !"null".equals(curentzj)) ? curentzj : "无");
							mCftlTextView.setText((cftl != null && !"null".equals(cftl)) ? cftl : "无");
							mLxfsQxTextView.setText((lxfsqx != null && !"null".equals(lxfsqx)) ? lxfsqx : "无");
							mCfrqTextView.setText((cfrq != null && !"null".equals(cfrq)) ? cfrq : "无");
							mFyxxTextView.setText((fyxx != null && !"null".equals(fyxx)) ? fyxx : "无");
							mQdxxTextView.setText((qdxx != null && !"null".equals(qdxx)) ? qdxx : "无");
							mCfjgTextView.setText((cfjgmc != null && !"null".equals(cfjgmc)) ? cfjgmc : "无");

						} catch (JSONException e) {
							// Only the stack trace is printed. The dialog is already hidden, and
							// the fields keep what they showed before.
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(XingzhengcaijueDetailActivity.this,
							R.string.no_more_data_text, Toast.LENGTH_LONG)
							.show();
				}

			}
		}

	};
}
