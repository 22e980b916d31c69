/*
 * Shows the details of one record. onCreate reads the id, title and table name from the launching
 * intent's extras, fills the title bar and the document-name view, then calls initialDetailInfo.
 * That method shows a loading dialog and runs getInfoDetail on a background thread. The JSON
 * result is posted to the handler, which hides the dialog and writes each field into its TextView,
 * or shows a toast when nothing usable came back. The views are bound in onCreate before the fetch
 * starts, because the handler writes to them.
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

public class XingzhengcaijueDwDetailActivity extends Activity {
	
	/**
	 * Read by position: [0] is the id and [2] is the table name.
	 */
	public static final String[] TRANS_COLUM_NAME = {"id", "title", "tablename"}; //从上一activity传过来的参数

	/**
	 * Order matters: the handler reads these keys by advancing one index, so position n must match
	 * the n-th local variable it assigns.
	 */
	public static final String[] DATA_COLUM_NAME = {"id", "dwmc", "addr", "curentwf",
													"curentzj", "cftl", "lxfsqx", "cfrq", "fyxx",
													"qdxx", "cfjgmc"};//从webservice返回的json列名
	
	private TextView textview = null;
	private ImageButton button = null;
	private TextView mWsmcTextView = null;
	private TextView mDwmcTextView = null;
	private TextView mAddrTextView = null;
	private TextView mCurentWfTextView =null;
	private TextView mCurentZjTextView = null;
	private TextView mCftlTextView = null;
	private TextView mLxfsQxTextView = null;
	private TextView mFyxxTextView = null;
	private TextView mQdxxTextView = null;
	private TextView mCfrqTextView = null;
	private TextView mCfjgTextView = null;

	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main thread and may touch views. msg.obj is the JSONObject from getInfoDetail, or null.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden first, so the dialog closes on every path, including the toast and
			// parse-error paths.
			LoadingDialog.hide();
			if(msg.obj == null) {
				Toast.makeText(XingzhengcaijueDwDetailActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
			} else {
				JSONObject json = (JSONObject)msg.obj;
				// The server's "flat" flag must be true; a missing flag counts as false and leads
				// to the toast below.
				if(json.optBoolean("flat", false)) {
					String objParmaString = json.optString("objParam");
					// objParam holds the record as a JSON string rather than a nested object, so
					// it is parsed a second time.
					if(objParmaString != null && !"".equals(objParmaString)) {
						try {
							JSONObject jsonObj = new JSONObject(objParmaString);
							//获取案件详细信息
							int index = 0;
							String id = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String dwmc = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String addr = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String curentwf = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String curentzj = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String cftl = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String lxfsqx = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String cfrq = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String fyxx = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String qdxx = jsonObj.optString(DATA_COLUM_NAME[index++]);
							String cfjgmc = jsonObj.optString(DATA_COLUM_NAME[index++]);
							// A JSON null comes back from optString as the text "null" and is
							// shown as 无. A missing key gives "" and leaves the view blank.
							mDwmcTextView.setText(dwmc == null || "null".equals(dwmc)?"无":dwmc);
							mAddrTextView.setText(addr == null || "null".equals(addr)?"无":addr);
							mCurentWfTextView.setText(curentwf == null || "null".equals(curentwf)?"无":curentwf);
							mCurentZjTextView.setText(curentzj == null || "null".equals(curentzj)?"无":curentzj);
							mCftlTextView.setText(cftl == null || "null".equals(cftl)?"无":cftl);
							mLxfsQxTextView.setText(lxfsqx == null || "null".equals(lxfsqx)?"无":lxfsqx);
							mCfrqTextView.setText(cfrq == null || "null".equals(cfrq)?"无":cfrq);
							mFyxxTextView.setText(fyxx == null || "null".equals(fyxx)?"无":fyxx);
							mQdxxTextView.setText(qdxx == null || "null".equals(qdxx)?"无":qdxx);
							mCfjgTextView.setText(cfjgmc == null || "null".equals(cfjgmc)?"无":cfjgmc);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(XingzhengcaijueDwDetailActivity.this, R.string.no_more_data_text, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xzcjws_dw_info_detail);
		
		Bundle bundle = getIntent().getExtras();
		// The title is read under the literal "title" key, which equals TRANS_COLUM_NAME[1].
		String title = bundle.getString("title");
		String id = bundle.getString(TRANS_COLUM_NAME[0]);
		String tablename = bundle.getString(TRANS_COLUM_NAME[2]);
		
		//标题栏赋值
		textview = (TextView)findViewById(R.id.titlebase_textview);
		button = (ImageButton)findViewById(R.id.titlebase_imagebutton);
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				XingzhengcaijueDwDetailActivity.this.finish();
			}
		});
		
		
		//初始化页面中部案件详细内容
		mWsmcTextView = (TextView)findViewById(R.id.xzcjws_info_wsmc_text_view);
		mCfjgTextView = (TextView)findViewById(R.id.xzcjws_info_jg_text_view);
		mDwmcTextView = (TextView)findViewById(R.id.xzcjws_info_dwmc_text_view);
		mAddrTextView = (TextView)findViewById(R.id.xzcjws_info_addr_text_view);
		mCurentWfTextView = (TextView)findViewById(R.id.xzcjws_info_curentwf_text_view);
		mCurentZjTextView = (TextView)findViewById(R.id.xzcjws_info_curentzj_text_view);
		mCftlTextView = (TextView)findViewById(R.id.xzcjws_info_cftl_text_view);
		mLxfsQxTextView = (TextView)findViewById(R.id.xzcjws_info_lxfsqx_text_view);
		mFyxxTextView = (TextView)findViewById(R.id.xzcjws_info_fyxx_text_view);
		mQdxxTextView = (TextView)findViewById(R.id.xzcjws_info_qdxx_text_view);
		mCfrqTextView = (TextView)findViewById(R.id.xzcjws_info_cfrq_text_view);
		// The document-name view shows the title passed in, not a value from the response.
		mWsmcTextView.setText(title);
		initialDetailInfo(id, tablename);
	}
	
	/**
	 * 初始化详细信息
	 * @param id 主键
	 * @param tablename 表名
	 */
	private void initialDetailInfo(final String id, final String tablename) {
		LoadingDialog.show(XingzhengcaijueDwDetailActivity.this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request runs here, off the main thread; a null result, including the
				// empty-parameter case, is still posted and ends in the toast.
				JSONObject jObject = getInfoDetail(id, tablename);
				Message msg = new Message();
				msg.obj = jObject;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 获取案件详细信息
	 * @param id 主键
	 * @param tablename 表名
	 * @return 返回的json，参数为空时为null
	 */
	private JSONObject getInfoDetail(String id, String tablename) {
		// Returns null without a request when id or tablename is null or empty.
		JSONObject jsonObject = null;
		if(id != null && !"".equals(id)
				&& tablename != null && !"".equals(tablename)) {
			Map<String, String> paramMap = new HashMap<String, String>();
			// Keys "id" and "tablename" are sent as the POST parameters.
			paramMap.put(TRANS_COLUM_NAME[0], id);
			paramMap.put(TRANS_COLUM_NAME[2], tablename);
			jsonObject = HttpPostUtil.getJSONObject(getString(R.string.getXzcjwsInfoDetailByIdUrl), paramMap);
		}
		return jsonObject;
	}
}
