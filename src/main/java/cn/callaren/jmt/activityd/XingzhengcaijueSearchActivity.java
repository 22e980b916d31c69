/*
 * Collects search criteria for administrative rulings and opens XingzhengcaijueListActivity with
 * them. The criteria are a city code and an optional county code, taken from two linked dictionary
 * spinners, plus a required start date and an optional end date. At startup the city list is
 * fetched once on a worker thread and handed back through sjHandler. Each city selection clears
 * the county spinner and fetches that city's counties the same way, through xjHandler. Both
 * fetches post to a URL taken from string resources and turn the "listParam" JSON array into maps
 * keyed by "mc" and "dm"; the "dm" value is what gets submitted.
 */
package cn.callaren.jmt.activityd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.common.MyAdapter;
import cn.callaren.jmt.util.HttpPostUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: XingzhengcaijueSearchActivity
 * @Description: 查询行政裁决
 */
public class XingzhengcaijueSearchActivity extends Activity {
    /**
     * 数据列名称
     */
    public static final String[] DATA_COLUM_NAME = {"mc", "dm", "id"};

    private TextView textView = null;
    private ImageButton imageButton = null;
    private Spinner mSjSpinner = null;
    private Spinner mXjSpinner = null;
    private TextView mStartTimeTextView = null;
    private TextView mEndTimeTextView = null;
    private Button mSubmitButton = null;

    /**
     * Set only by the first non-empty city result; once non-null, sjHandler ignores any later city
     * list.
     */
    private MyAdapter mSjAdapter = null;
    /**
     * Replaced by every non-empty county result; the county spinner's adapter is also set to null
     * on each city selection.
     */
    private MyAdapter mXjAdapter = null;

    /**
     * Created during activity construction, so it handles messages on that thread's looper, where
     * the spinner and toast calls are allowed. A null object and an empty list both mean there is
     * no city data and show the same toast. The dialog is hidden first, whatever the outcome.
     */
    @SuppressLint("HandlerLeak")
    private Handler sjHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.hide();

            if (msg.obj == null) {
                Toast.makeText(XingzhengcaijueSearchActivity.this, R.string.label_xzcjws_badw_no_data, Toast.LENGTH_LONG).show();
            } else {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                if (list != null && list.size() > 0) {
                    if (mSjAdapter == null) {
                        mSjAdapter = new MyAdapter(XingzhengcaijueSearchActivity.this, list);
                        mSjSpinner.setAdapter(mSjAdapter);
                    }
                } else {
                    Toast.makeText(XingzhengcaijueSearchActivity.this, R.string.label_xzcjws_badw_no_data, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Follows the same flow as sjHandler, except that every non-empty county list replaces the
     * adapter instead of only the first one.
     */
    @SuppressLint("HandlerLeak")
    private Handler xjHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.hide();

            if (msg.obj == null) {
                Toast.makeText(XingzhengcaijueSearchActivity.this, R.string.label_jdts_xj_no_data, Toast.LENGTH_LONG).show();
            } else {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                if (list != null && list.size() > 0) {
                    mXjAdapter = new MyAdapter(XingzhengcaijueSearchActivity.this, list);
                    mXjSpinner.setAdapter(mXjAdapter);
                } else {
                    Toast.makeText(XingzhengcaijueSearchActivity.this, R.string.label_jdts_xj_no_data, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xingzhengcaijue_search);

        // Requires the launching intent to carry extras with a "title" string, because getExtras()
        // returns null when no extras were attached.
        String title = getIntent().getExtras().getString("title");

        this.textView = (TextView) this.findViewById(R.id.titlebase_textview);
        this.imageButton = (ImageButton) this.findViewById(R.id.titlebase_imagebutton);
        this.textView.setText(title);

        this.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XingzhengcaijueSearchActivity.this.finish();
            }
        });

        this.mSjSpinner = (Spinner) this.findViewById(R.id.spinner_xzcjws_sj);
        this.mXjSpinner = (Spinner) this.findViewById(R.id.spinner_xzcjws_xj);

        // The view is an EditText held as a TextView. With focus turned off, a tap reaches the
        // click listener and opens a date picker instead of the keyboard, so the text only ever
        // comes from onDateSet.
        this.mStartTimeTextView = (EditText) this.findViewById(R.id.xzcjws_search_cjsjq_edittext);
        this.mStartTimeTextView.setFocusable(false);

        this.mEndTimeTextView = (EditText) this.findViewById(R.id.xzcjws_search_cjsjz_edittext);
        this.mEndTimeTextView.setFocusable(false);

        this.mSubmitButton = (Button) this.findViewById(R.id.xzcjws_search_btn_search);

        // 加载字典表
        initDicData();

        bindViewClick();
    }

    /**
     * Starts the city fetch. The county call with null returns at once, so counties are loaded
     * only from the city spinner's selection listener once a city with a code is selected.
     */
    private void initDicData() {
        initSjDic();
        initXjDic(null);
    }

    /**
     * The request runs on a worker thread. The result list, which may be null, is posted to
     * sjHandler, and sjHandler hides the loading dialog on every outcome.
     */
    private void initSjDic() {
        // 显示读取框
        LoadingDialog.show(this, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, Object>> list = getSjList();
                Message msg = new Message();
                msg.obj = list;
                sjHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A null or empty parentId does nothing: no dialog and no request. Otherwise it mirrors
     * initSjDic and posts getXjList's result, which may be null, to xjHandler.
     */
    private void initXjDic(final String parentId) {
        if (parentId == null || "".equals(parentId)) {
            return;
        }

        // 显示读取框
        LoadingDialog.show(this, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, Object>> list = getXjList(parentId);
                Message msg = new Message();
                msg.obj = list;
                xjHandler.sendMessage(msg);
            }
        }).start();
    }

    private void bindViewClick() {
        // One Calendar is shared by both date listeners and is changed by each pick. Year, month
        // and day are read once here, so both dialogs always open on the date bindViewClick ran,
        // not on the last date picked.
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        mStartTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(XingzhengcaijueSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH: picking 5 March 2021
                        // arrives as (2021, 2, 5) and is formatted as "2021-03-05".
                        calendar.set(year, monthOfYear, dayOfMonth);
                        mStartTimeTextView.setText(format.format(calendar.getTime()));
                    }
                }, year, month, day);
                dialog.show();
            }
        });

        // 日期选择
        mEndTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(XingzhengcaijueSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        mEndTimeTextView.setText(format.format(calendar.getTime()));
                    }
                }, year, month, day);
                dialog.show();
            }
        });

        // 父级下拉联动事件
        initSjSpinnerListener();

        // Reads the selected spinner maps and date texts at click time, checks the required ones,
        // then passes all four values to the list screen.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取行政区域
                @SuppressWarnings("unchecked")
                Map<String, Object> sjItemMap = (Map<String, Object>) XingzhengcaijueSearchActivity.this.mSjSpinner.getSelectedItem();
                @SuppressWarnings("unchecked")
                Map<String, Object> xjItemMap = (Map<String, Object>) XingzhengcaijueSearchActivity.this.mXjSpinner.getSelectedItem();
                // Each code stays empty if no item is selected, the spinner has no adapter, or the
                // map has no "dm". An empty county code is still forwarded.
                String sjDmText = "";
                String xjDmText = "";

                if (sjItemMap != null && sjItemMap.get(DATA_COLUM_NAME[1]) != null) {
                    sjDmText = sjItemMap.get(DATA_COLUM_NAME[1]).toString();
                }
                if (xjItemMap != null && xjItemMap.get(DATA_COLUM_NAME[1]) != null) {
                    xjDmText = xjItemMap.get(DATA_COLUM_NAME[1]).toString();
                }

                String cjsjqText = XingzhengcaijueSearchActivity.this.mStartTimeTextView.getText().toString();
                String cjsjzText = XingzhengcaijueSearchActivity.this.mEndTimeTextView.getText().toString();

                // 数据非空验证
                if (sjDmText == null || "".equals(sjDmText)) {
                    XingzhengcaijueSearchActivity.this.mSjSpinner.requestFocus();
                    Toast.makeText(XingzhengcaijueSearchActivity.this, R.string.hint_xzcjws_search_badw, Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the start date is required. An empty end date is forwarded as an empty
                // string.
                if (TextUtils.isEmpty(cjsjqText)) {
                    XingzhengcaijueSearchActivity.this.mStartTimeTextView.requestFocus();
                    // The error message is wrapped in a red font tag and rendered through
                    // Html.fromHtml, so it shows in red on the field.
                    XingzhengcaijueSearchActivity.this.mStartTimeTextView.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_xzcjws_search_cjsjq) + "</font>"));
                    return;
                }

                // Extras keys come from TRANSFER_DATA_COLUM_NAME by index: 0 city code, 1 start
                // date, 2 end date, 3 county code.
                Intent intent = new Intent(XingzhengcaijueSearchActivity.this, XingzhengcaijueListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", XingzhengcaijueSearchActivity.this.getString(R.string.title_xzcjws_list));
                bundle.putString(XingzhengcaijueListActivity.TRANSFER_DATA_COLUM_NAME[0], sjDmText);
                bundle.putString(XingzhengcaijueListActivity.TRANSFER_DATA_COLUM_NAME[1], cjsjqText);
                bundle.putString(XingzhengcaijueListActivity.TRANSFER_DATA_COLUM_NAME[2], cjsjzText);
                bundle.putString(XingzhengcaijueListActivity.TRANSFER_DATA_COLUM_NAME[3], xjDmText);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * 父级下拉框选择事件
     */
    private void initSjSpinnerListener() {
        if (this.mSjSpinner != null) {
            this.mSjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the adapter installed by sjHandler, so it is one of the
                    // maps built by getSjList.
                    MyAdapter adapter = (MyAdapter) mSjSpinner.getAdapter();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
                    String dm = "";
                    String mc = "";
                    if (map.get(DATA_COLUM_NAME[1]) != null) {
                        dm = map.get(DATA_COLUM_NAME[1]).toString();
                    }
                    if (map.get(DATA_COLUM_NAME[0]) != null) {
                        mc = map.get(DATA_COLUM_NAME[0]).toString();
                    }

                    // Every selection with a non-empty code starts a new county fetch. When
                    // fetches overlap, the spinner keeps whichever result is delivered last. The
                    // previous city's counties go first.
                    mXjSpinner.setAdapter(null);
                    // A city item with no "dm" value leaves the county spinner empty and sends no
                    // request.
                    if (!TextUtils.isEmpty(dm)) {
                        initXjDic(dm);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * 获取市级行政区域
     */
    private List<Map<String, Object>> getSjList() {
        // Runs on the worker thread and blocks on the HTTP call. It returns null unless a response
        // arrives, "flat" is true and "listParam" is a non-empty string, which is then parsed as a
        // JSON array.
        List<Map<String, Object>> list = null;
        // The city request posts an empty parameter map.
        Map<String, String> map = new HashMap<String, String>(1);
        JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.xzcjGetSjUrl), map);

        if (json != null) {
            boolean isSuccess = json.optBoolean("flat", false);
            if (isSuccess) {
                String listParmaString = json.optString("listParam");
                // For listParam [{"mc":"A","dm":"01"},{"mc":"B"}] the result is two maps, and the
                // second has dm "" because optString returns an empty string for a missing key.
                if (listParmaString != null && !"".equals(listParmaString)) {
                    JSONArray jsonAry;
                    try {
                        jsonAry = new JSONArray(listParmaString);
                        // The list exists before the loop, so a JSONException on a later element
                        // returns the items parsed so far. A failure parsing the array itself
                        // leaves null.
                        list = new ArrayList<Map<String, Object>>(jsonAry.length());
                        for (int i = 0; i < jsonAry.length(); i++) {
                            JSONObject jsonObj = jsonAry.getJSONObject(i);
                            // Each JSON field is copied under its own key, "mc" to "mc" and "dm"
                            // to "dm". The "id" entry is never filled.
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

    /**
     * 获取区县行政区域
     */
    private List<Map<String, Object>> getXjList(String parentId) {
        // Follows the same success checks and parsing as getSjList. A listParam of "[]" yields an
        // empty list, which xjHandler treats the same as null.
        List<Map<String, Object>> list = null;
        Map<String, String> map = new HashMap<String, String>(1);
        // Sends the selected city's code under "dm" so the server returns only that city's
        // counties.
        map.put("dm", parentId);
        JSONObject json = HttpPostUtil.getJSONObject(getString(R.string.xzcjGetXjUrl), map);

        if (json != null) {
            boolean isSuccess = json.optBoolean("flat", false);
            if (isSuccess) {
                String listParmaString = json.optString("listParam");
                if (listParmaString != null && !"".equals(listParmaString)) {
                    JSONArray jsonAry;
                    try {
                        jsonAry = new JSONArray(listParmaString);
                        list = new ArrayList<Map<String, Object>>(jsonAry.length());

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
}
