/*
 * Shows the item passed in through the Intent extras, lets the user pick a city, county and
 * township from three linked spinners, collects an ID number, phone number and remark, and posts
 * them to a save URL. Each list load and the final save run a blocking network call on a new
 * thread. The result is handed in msg.obj to a dedicated Handler, which hides the shared
 * LoadingDialog and updates the views on the main thread. Selection listeners drive the cascade: a
 * city choice clears both lower spinners and loads counties by the city's "dm" code, and a county
 * choice clears and reloads the township spinner. Submission checks the fields in a fixed order,
 * builds a map keyed by DETAIL_COLUM_NAME, and finishes the activity once the server reports
 * success.
 */
package cn.callaren.jmt.activityd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.common.MyAdapter;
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

/**
 * Keeps no selection state of its own; the chosen spinner items are read back from the spinners
 * only when submit is pressed.
 */
public class ZhifapingjiaFzDetailActivity extends Activity {
    
    //数据字典加载字段
    public static final String[] DATA_COLUM_NAME= {"mc", "dm", "id"};
    
    //传递主题单元（评议主体）字段
    public static final String[] TRANS_COLUM_NAME = {"itemid", "title", "pjlxdm", "pjlxmc", "fqdwdm", "fqdwmc"};
    
    //详细评议主体字段
    public static final String[] DETAIL_COLUM_NAME = {"itemid", "title", "pjlxmc", "fqdwmc", "sjdm", "xjdm", "xzdm", "sfzh", "dh", "mark"};
    
    /**
     * Title bar views from the shared title layout; the back button only finishes the activity.
     */
    private TextView textview = null;
    private ImageButton imagebutton = null;
    
    private TextView mPjlxTextView = null;
    private TextView mFqdwMcTextView = null;
    private TextView mTitleTextView = null;
    
    /**
     * An adapter is attached only after its list loads, and a parent change sets the lower
     * spinners' adapters to null, so a lower spinner can have no selected item at submit time.
     */
    private Spinner mSjSpinner = null;
    private Spinner mXjSpinner = null;
    private Spinner mXzSpinner = null;
    
    private EditText mSfzhEditText = null;
    private EditText mDhEditText = null;
    private EditText mMarkEditText = null;
    
    private Button mSubmitButton = null;
    
    /**
     * Each adapter wraps a list of maps with "mc" and "dm" keys, and is replaced rather than
     * updated whenever a new list arrives.
     */
    private MyAdapter mSjAdapter = null;
    private MyAdapter mXjAdapter = null;
    private MyAdapter mXzAdapter = null;
    
    /**
     * Read from the extras under TRANS_COLUM_NAME indices 0, 1, 3 and 5 and sent back unchanged as
     * the first four save fields; the codes at indices 2 and 4 are never read.
     */
    private String pjItemId= null;
    private String title = null;
    private String pjlxmc = null;
    private String fqdwmc = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifapingjia_fz);
        
        // The bundle is used without a null check, so the starting Intent must carry extras.
        Bundle bundle = getIntent().getExtras();
        pjItemId = bundle.getString(TRANS_COLUM_NAME[0]);
        title = bundle.getString(TRANS_COLUM_NAME[1]);
        pjlxmc = bundle.getString(TRANS_COLUM_NAME[3]);
        fqdwmc = bundle.getString(TRANS_COLUM_NAME[5]);
         
        textview = (TextView) findViewById(R.id.titlebase_textview);
        imagebutton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
        
        mPjlxTextView = (TextView) findViewById(R.id.textview_zfpj_fz_pjlx);
        mFqdwMcTextView = (TextView) findViewById(R.id.textview_zfpj_fz_fqdwmc);
        mTitleTextView = (TextView) findViewById(R.id.textview_zfpj_fz_title);
        
        mSjSpinner = (Spinner) findViewById(R.id.spinner_zfpj_fz_sj);
        mXjSpinner = (Spinner) findViewById(R.id.spinner_zfpj_fz_xj);
        mXzSpinner = (Spinner) findViewById(R.id.spinner_zfpj_fz_xz);
        
        mSfzhEditText = (EditText) findViewById(R.id.edittext_zfpj_fz_sfzh);
        mDhEditText = (EditText) findViewById(R.id.edittext_zfpj_fz_dh);
        mMarkEditText = (EditText) findViewById(R.id.edittext_zfpj_fz_mark);
        
        mSubmitButton = (Button) findViewById(R.id.button_zfpj_fz_tijiao);
        
        // The same title string fills both the title bar and the title label below it.
        textview.setText(title);
        
        imagebutton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ZhifapingjiaFzDetailActivity.this.finish();
            }
        });
        
        mPjlxTextView.setText(pjlxmc);
        mFqdwMcTextView.setText(fqdwmc);
        mTitleTextView.setText(title);
        
        // The city request is asynchronous and its Handler runs on the main thread only after
        // onCreate returns, so the listeners set just below are always in place before the first
        // adapter is attached.
        initDicData();
        
        setSpinnerListener();
    }

    //初始化数据字典
    private void initDicData() {
        
        // Only the city list is requested here; initXjDic and initXzDic skip the request when
        // given null, so the county and township lists wait for a selection.
        initSjDic();
        
        initXjDic(null);
        
        initXzDic(null);
    }

    //初始化市级数据字典
    private void initSjDic() {
        
        // The dialog is hidden again in sjHandler whether or not data arrived.
        LoadingDialog.show(ZhifapingjiaFzDetailActivity.this, null);
        //开启线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                // getSjList blocks on HTTP, hence the thread; its list, or null on any failure,
                // reaches sjHandler in msg.obj.
                List<Map<String, Object>> list = getSjList();
                Message msg = new Message();
                msg.obj = list;
                sjHandler.sendMessage(msg);
            }
        }).start();
    }

    //Handler，获取市级数据字典列表
    @SuppressLint("HandlerLeak")
    private Handler sjHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.hide();
            // A null result and an empty list produce the same "no data" toast, and the spinner
            // keeps whatever adapter it had before.
            if (msg.obj == null) {
                Toast.makeText(ZhifapingjiaFzDetailActivity.this,
                        R.string.label_zfpj_sj_no_data, Toast.LENGTH_LONG).show();
            } else {
                List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                if (list != null && list.size() > 0) {
                    // Attaching the adapter lets the spinner report its first item as selected,
                    // which reaches the city listener and starts the county load without a tap.
                    mSjAdapter = new MyAdapter(ZhifapingjiaFzDetailActivity.this, list);
                    mSjSpinner.setAdapter(mSjAdapter);
                } else {
                    Toast.makeText(ZhifapingjiaFzDetailActivity.this,
                            R.string.label_zfpj_sj_no_data, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    
    //初始化县级数据字典
    private void initXjDic(final String parentId) {
        
        // A null or empty code skips the request entirely, so no dialog is shown and xjHandler is
        // not called.
        if (parentId != null && !"".equals(parentId)) {
            LoadingDialog.show(ZhifapingjiaFzDetailActivity.this, null);
            
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // getXjList sends parentId as the "dm" form field to filter the county list.
                    List<Map<String, Object>> list = getXjList(parentId);
                    Message msg = new Message();
                    msg.obj = list;
                    xjHandler.sendMessage(msg);
                }
            }).start();
        }
    }
    
    //Handler，获取县级数据字典列表
    @SuppressLint("HandlerLeak")
    private Handler xjHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Same handling as sjHandler with county-specific text; a new adapter's first entry
            // then reaches the county listener, which loads townships.
            LoadingDialog.hide();
            if (msg.obj == null) {
                Toast.makeText(ZhifapingjiaFzDetailActivity.this,
                        R.string.label_zfpj_xj_no_data, Toast.LENGTH_LONG).show();
            } else {
                List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                if (list != null && list.size() > 0) {
                    mXjAdapter = new MyAdapter(ZhifapingjiaFzDetailActivity.this, list);
                    mXjSpinner.setAdapter(mXjAdapter);
                } else {
                    Toast.makeText(ZhifapingjiaFzDetailActivity.this,
                            R.string.label_zfpj_xj_no_data, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    
    //初始化乡镇数据字典
    private void initXzDic(final String parentId) {
        
        // Same guard as initXjDic: only a non-empty county code triggers a request.
        if (parentId != null && !"".equals(parentId)) {
            LoadingDialog.show(ZhifapingjiaFzDetailActivity.this, null);
            
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    List<Map<String, Object>> list = getXjList(parentId);
                    Message msg = new Message();
                    msg.obj = list;
                    xzHandler.sendMessage(msg);
                }
            }).start();
        }
    }
    
  //Handler，获取乡级数据字典列表
    @SuppressLint("HandlerLeak")
    private Handler xzHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The township spinner has no selection listener, so filling it ends the cascade.
            LoadingDialog.hide();
            if (msg.obj == null) {
                Toast.makeText(ZhifapingjiaFzDetailActivity.this,
                        R.string.label_zfpj_xz_no_data, Toast.LENGTH_LONG).show();
            } else {
                List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                if (list != null && list.size() > 0) {
                    mXzAdapter = new MyAdapter(ZhifapingjiaFzDetailActivity.this, list);
                    mXzSpinner.setAdapter(mXzAdapter);
                } else {
                    Toast.makeText(ZhifapingjiaFzDetailActivity.this,
                            R.string.label_zfpj_xz_no_data, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    
    //获取市级数据字典列表
    private List<Map<String, Object>> getSjList() {
        
        // Stays null unless parsing starts, so null covers no response, a false "flat" flag, an
        // empty "listParam" and an array that fails to parse at all.
        List<Map<String, Object>> list = null;
        
        // The city request posts an empty form; county and township requests post a parent code
        // instead.
        Map<String, String> map = new HashMap<String, String>(1);
        JSONObject json = HttpPostUtil.getJSONObject(
                getString(R.string.zfpjGetSjUrl), map);
        if (json != null) {
            // optBoolean falls back to false, so a response without "flat" counts as a failure.
            boolean isSuccess = json.optBoolean("flat", false);
            if (isSuccess) {
                // optString returns the value as text, or "" when the key is absent, and that text
                // is parsed again as a JSONArray below.
                String listParamString = json.optString("listParam");
                if (listParamString != null && !"".equals(listParamString)) {
                    try {
                        JSONArray jsonAry = new JSONArray(listParamString);
                        // The list exists before the loop, so a JSONException on a later element
                        // keeps the items already added: a 3-element array whose second element is
                        // not an object returns a list of one item.
                        list = new ArrayList<Map<String,Object>>(jsonAry.length());
                        for (int i = 0; i < jsonAry.length(); i++) {
                            JSONObject jsonObj = jsonAry.getJSONObject(i);
                            // optString gives "" for a missing field, so every item carries both
                            // keys and "dm" may be empty; the "id" name in DATA_COLUM_NAME is
                            // never stored.
                            String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
                            String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
                            HashMap<String, Object> item = new HashMap<String, Object>(3);
                            item.put(DATA_COLUM_NAME[0], mc);
                            item.put(DATA_COLUM_NAME[1], dm);
                            list.add(item);
                        }
                    } catch (JSONException e) {
                        // The exception is only logged, so the caller cannot tell a partial list
                        // from a complete one.
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return list;
    }
    
    //获取县级数据字典列表
    private List<Map<String, Object>> getXjList(String parentId) {
        // Same parsing as getSjList; only the URL and the "dm" parent code in the form differ.
        List<Map<String, Object>> list = null;
        
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("dm", parentId);
        JSONObject json = HttpPostUtil.getJSONObject(
                getString(R.string.zfpjGetXjUrl), map);
        if (json != null) {
            boolean isSuccess = json.optBoolean("flat", false);
            if (isSuccess) {
                String listParamString = json.optString("listParam");
                if (listParamString != null && !"".equals(listParamString)) {
                    try {
                        JSONArray jsonAry = new JSONArray(listParamString);
                        list = new ArrayList<Map<String,Object>>(jsonAry.length());
                        for (int i = 0; i < jsonAry.length(); i++) {
                            JSONObject jsonObj = jsonAry.getJSONObject(i);
                            String mc = jsonObj.optString(DATA_COLUM_NAME[0]);
                            String dm = jsonObj.optString(DATA_COLUM_NAME[1]);
                            HashMap<String, Object> item = new HashMap<String, Object>(3);
                            item.put(DATA_COLUM_NAME[0], mc);
                            item.put(DATA_COLUM_NAME[1], dm);
                            list.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return list;
    }
    
    //设置Spinner点击事件
    private void setSpinnerListener() {
        // Each listener is attached once and stays on its spinner across every adapter swap.
        initSjSpinnerListener();
        
        initXjSpinnerListener();
        
        initSubmitButtonListener();
    }

    //设置市级Spinner点击事件
    private void initSjSpinnerListener() {
        if (mSjSpinner != null) {
            mSjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // The adapter comes from the spinner rather than mSjAdapter, so the map always
                    // belongs to the list currently shown.
                    MyAdapter adapter = (MyAdapter) mSjSpinner.getAdapter();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
                    String dm = "";
                    String mc = "";
                    // The "dm" code of the chosen city becomes the parent code for the county
                    // request. The previous city's county and township lists go first.
                    if(map.get(DATA_COLUM_NAME[1]) != null){
                        dm = map.get(DATA_COLUM_NAME[1]).toString();
                    }
                    if(map.get(DATA_COLUM_NAME[0]) != null){
                        mc = map.get(DATA_COLUM_NAME[0]).toString();
                    }
                    // Because both lower spinners are emptied before the request, a failed or
                    // empty county response leaves them empty rather than showing another city's
                    // entries.
                    mXjSpinner.setAdapter(null);
                    mXzSpinner.setAdapter(null);
                    // An entry whose "dm" is empty clears the lower lists and loads nothing.
                    if(!TextUtils.isEmpty(dm)) {
                        initXjDic(dm);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }
    
    //设置县级Spinner点击事件
    private void initXjSpinnerListener() {
        if (mXjSpinner != null) {
            mXjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Mirrors the city listener one level down: only the township spinner is
                    // cleared, then reloaded with the county's code.
                    MyAdapter adapter = (MyAdapter) mXjSpinner.getAdapter();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
                    String dm = "";
                    String mc = "";
                    if(map.get(DATA_COLUM_NAME[1]) != null){
                        dm = map.get(DATA_COLUM_NAME[1]).toString();
                    }
                    if(map.get(DATA_COLUM_NAME[0]) != null){
                        mc = map.get(DATA_COLUM_NAME[0]).toString();
                    }
                    mXzSpinner.setAdapter(null);
                    if(!TextUtils.isEmpty(dm)) {
                        initXzDic(dm);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }
    
    //设置提交按钮点击事件
    private void initSubmitButtonListener() {
        if (mSubmitButton != null) {
            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    // getSelectedItem yields null for a spinner with no adapter or no items, which
                    // the checks below turn into "".
                    Map<String, Object> sjItemMap = (Map<String, Object>) mSjSpinner.getSelectedItem();
                    Map<String, Object> xjItemMap = (Map<String, Object>) mXjSpinner.getSelectedItem();
                    Map<String, Object> xzItemMap = (Map<String, Object>) mXzSpinner.getSelectedItem();
                    
                    String sjText = "";
                    String xjText = "";
                    String xzText = "";
                    // Only the "dm" codes are submitted; the displayed "mc" names are not sent.
                    if (sjItemMap != null && sjItemMap.get(DATA_COLUM_NAME[1]) != null) {
                        sjText = sjItemMap.get(DATA_COLUM_NAME[1]).toString();
                    }
                    if (xjItemMap != null && xjItemMap.get(DATA_COLUM_NAME[1]) != null) {
                        xjText = xjItemMap.get(DATA_COLUM_NAME[1]).toString();
                    }
                    if (xzItemMap != null && xzItemMap.get(DATA_COLUM_NAME[1]) != null) {
                        xzText = xzItemMap.get(DATA_COLUM_NAME[1]).toString();
                    }
                    
                    String sfzhText = mSfzhEditText.getText().toString();
                    String dhText = mDhEditText.getText().toString();
                    String markText = mMarkEditText.getText().toString();
                    
                    // Checks run in this order and only the first failure is reported; a city code
                    // is required, while empty county and township codes still pass.
                    if (sjText == null || "".equals(sjText)) {
                        mSjSpinner.requestFocus();
                        Toast.makeText(ZhifapingjiaFzDetailActivity.this, 
                                R.string.hint_zfpj_detail_fz_sj, Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(sfzhText)) {
                        // Text fields get a red HTML error via setError plus focus, whereas the
                        // city spinner gets a toast, since Spinner has no setError.
                        mSfzhEditText.requestFocus();
                        mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>"
                                + getString(R.string.hint_zfpj_detail_fz_sfzh)
                                + "</font>"));
                    } else if (!CommonUtil.isIDCard(sfzhText)) {
                        // Format checks go to CommonUtil.isIDCard and CommonUtil.isPhoneNumber and
                        // run only after the emptiness check for that field passes.
                        mSfzhEditText.requestFocus();
                        mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>"
                                + getString(R.string.hint_zfpj_detail_fz_sfzh_no_valid)
                                + "</font>"));
                    } else if (TextUtils.isEmpty(dhText)) {
                        mDhEditText.requestFocus();
                        mDhEditText.setError(Html.fromHtml("<font color=#ff0000>"
                                + getString(R.string.hint_zfpj_detail_fz_dh)
                                + "</font>"));
                    } else if (!CommonUtil.isPhoneNumber(dhText)) {
                        mDhEditText.requestFocus();
                        mDhEditText.setError(Html.fromHtml("<font color=#ff0000>"
                                + getString(R.string.hint_zfpj_detail_fz_dh_no_valid)
                                + "</font>"));
                    } else {
                        // column advances once per put, so the values must stay in
                        // DETAIL_COLUM_NAME order: the fifth put uses index 4, "sjdm", for the
                        // city code, and the tenth uses index 9, "mark".
                        int column = 0;
                        HashMap<String, String> map = new HashMap<String, String>(10);
                        map.put(DETAIL_COLUM_NAME[column++], pjItemId);
                        map.put(DETAIL_COLUM_NAME[column++], title);
                        map.put(DETAIL_COLUM_NAME[column++], pjlxmc);
                        map.put(DETAIL_COLUM_NAME[column++], fqdwmc);
                        map.put(DETAIL_COLUM_NAME[column++], sjText);
                        map.put(DETAIL_COLUM_NAME[column++], xjText);
                        map.put(DETAIL_COLUM_NAME[column++], xzText);
                        map.put(DETAIL_COLUM_NAME[column++], sfzhText);
                        map.put(DETAIL_COLUM_NAME[column++], dhText);
                        // The remark is never checked, so an empty remark is sent as "".
                        map.put(DETAIL_COLUM_NAME[column++], markText);
                        
                        // Everything up to here runs on the main thread; only the save request
                        // leaves it.
                        saveData(map);
                    }
                }
            });
        }
    }
    
    //提交信息
    private void saveData(final Map<String, String> paramMap) {
        // Unlike the list loads, this dialog shows a wait message; handler hides it when the
        // response arrives.
        LoadingDialog.show(ZhifapingjiaFzDetailActivity.this,
                getString(R.string.hint_yewuzixun_submit_please_wait));
        
        //开启线程
        new Thread(new Runnable() {
    
            @Override
            public void run() {
                // sendReq's result, or null, is passed on unread; its fields are interpreted in
                // handler on the main thread.
                JSONObject jsonObj = RequestService.sendReq(
                        getString(R.string.zfpjFzSaveDetailUrl), paramMap);
                Message msg = new Message();
                msg.obj = jsonObj;
                handler.sendMessage(msg);
            }
        }).start();
    }

    //提交Handler
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.hide();
            // A null result means no usable response came back, and the generic submit error text
            // is shown.
            if (msg.obj == null) {
                Toast.makeText(ZhifapingjiaFzDetailActivity.this,
                        R.string.submit_data_error_text, Toast.LENGTH_LONG).show();
            } else {
                JSONObject jsonObj = (JSONObject) msg.obj;
                boolean isSuccess = jsonObj.optBoolean("flat", false);
                // The server's "msg" is shown only on failure, with the generic error text as the
                // fallback when the key is missing.
                String message = jsonObj.optString("msg", getString(R.string.submit_data_error_text));
                if (!isSuccess) {
                    Toast.makeText(ZhifapingjiaFzDetailActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    // On success the activity closes right after the toast; on any failure it
                    // stays open with the entered values intact for another try.
                    Toast.makeText(ZhifapingjiaFzDetailActivity.this,
                            "操作成功", Toast.LENGTH_LONG).show();
                    ZhifapingjiaFzDetailActivity.this.finish();
                }
            }
        }
    };
}
