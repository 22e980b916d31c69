/*
 * Runs an appointment form with name, phone, date and content fields and a submit button. onCreate
 * fills the name from the application's stored xm and attaches a date picker to the date field.
 * submitYuyue checks the fields in order and, once all pass, builds a parameter map that saveData
 * sends on a worker thread. The result comes back through handler on the main thread, which hides
 * the loading dialog, shows a toast and closes the page only on success.
 */
package cn.callaren.jmt.activityb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.JmtApplication;
import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.RequestService;
import cn.callaren.jmt.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在线预约页面。
 */

public class ZaixianyuyueActivity extends Activity {

    private EditText edittext_xingming = null;
    private EditText edittext_shouji = null;
    private EditText edittext_yysj = null;
    private EditText edittext_neirong = null;
    private Button button = null;

    private TextView textView = null;
    private ImageButton imageButton = null;
    /**
     * Both ids are read from intent extras in onCreate and sent unchanged with every submit; each
     * stays null when its extra is absent.
     */
    private String id = null;
    private String sxid = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zaixianyuyue);
        // The intent must carry extras.
        Bundle bundle = this.getIntent().getExtras();
        id = bundle.getString(ZaixianyuyueListActivity.DATA_COLUM_NAME[0]);
        sxid = bundle.getString(ZaixianyuyueListActivity.DATA_COLUM_NAME[0]);
        
        edittext_xingming = (EditText)findViewById(R.id.edittext_zaixianyuyue_xingming);
        edittext_shouji = (EditText)findViewById(R.id.edittext_zaixianyuyue_shouji);
        edittext_yysj = (EditText)findViewById(R.id.edittext_zaixianyuyue_yysj);
        // Because the field is not focusable, it cannot be typed into or raise the keyboard. Its
        // text is set only by the date picker, and clicks still reach the listener below.
        edittext_yysj.setFocusable(false);
        edittext_neirong = (EditText)findViewById(R.id.edittext_zaixianyuyue_neirong);
        button = (Button)findViewById(R.id.button_zaixianyuyue_tijiao);
        
        textView = (TextView)findViewById(R.id.titlebase_textview);
        imageButton = (ImageButton)findViewById(R.id.titlebase_imagebutton);
        textView.setText(R.string.title_banshidating_zaixianyuyue);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitYuyue();
            }
        });
        /**
         * 预约时间
         */
        Calendar calendar = Calendar.getInstance(Locale.CHINA); 
        // One Calendar instance is shared by every opening of the dialog. The picker starts from
        // its fields and onDateSet overwrites them, so reopening the dialog shows the last chosen
        // date rather than today.
        edittext_yysj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(ZaixianyuyueActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // The picker's monthOfYear is zero-based like Calendar's, so it is passed
                        // through unchanged; the pattern then prints it one higher with two
                        // digits, so month 0 becomes "01".
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        edittext_yysj.setText(formatter.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        //用户登录信息
        JmtApplication application = (JmtApplication)getApplication();
        String xm = application.getXm();
        edittext_xingming.setText(xm);
    }

    public void submitYuyue(){
        // The appointment title sent to the server is the title bar text, which onCreate sets from
        // a fixed string resource.
        String yytitle = textView.getText().toString();
        String xingming = edittext_xingming.getText().toString();
        String shouji = edittext_shouji.getText().toString();
        String yysj = edittext_yysj.getText().toString();
        String neirong = edittext_neirong.getText().toString();
        if(TextUtils.isEmpty(xingming)){
            edittext_xingming.requestFocus();  
            edittext_xingming.setError(Html.fromHtml("<font color=#ff0000>"+getString(R.string.hint_zaixianyuyue_xingming)+"</font>"));
        }else if(TextUtils.isEmpty(shouji)){
            edittext_shouji.requestFocus();  
            edittext_shouji.setError(Html.fromHtml("<font color=#ff0000>"+getString(R.string.hint_zaixianyuyue_shouji)+"</font>"));
        }else if(!CommonUtil.isMobilePhoneNumber(shouji)){
            edittext_shouji.requestFocus();  
            edittext_shouji.setError(Html.fromHtml("<font color=#ff0000>手机号码输入有误！</font>"));
        }else if(TextUtils.isEmpty(yysj)){
            edittext_yysj.requestFocus();  
            edittext_yysj.setError(Html.fromHtml("<font color=#ff0000>"+getString(R.string.hint_zaixianyuyue_yysj)+"</font>"));
        }else if(TextUtils.isEmpty(neirong)){
            edittext_neirong.requestFocus();  
            edittext_neirong.setError(Html.fromHtml("<font color=#ff0000>"+getString(R.string.hint_zaixianyuyue_neirong)+"</font>"));
        }
        else{
            //在线预约提交数据
              JmtApplication application = (JmtApplication)getApplication();
              String loginid = application.getLoginid();
            // The keys are the request field names; a value is null wherever loginid or an extra
            // was missing.
            Map<String,String> map = new HashMap<String,String>();
            map.put("yytitle", yytitle);
            map.put("xm", xingming);
            map.put("dh", shouji);
            map.put("yysj", yysj);
            map.put("content", neirong);
            map.put("loginid", loginid);
            map.put("id", id);
            map.put("sxid", sxid);
            saveData(map);
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(final android.os.Message msg) {
            LoadingDialog.hide();
            // A null result means the request produced no JSON; a generic error toast is shown and
            // the form stays filled.
            if(msg.obj == null){
                Toast.makeText(ZaixianyuyueActivity.this, R.string.submit_data_error_text,
                        Toast.LENGTH_LONG).show();
            }else{
                JSONObject jsonObj = (JSONObject)msg.obj;
                // Success is the boolean "flat", which defaults to false when absent. On failure,
                // the server's "msg" is shown, or the error resource if "msg" is missing.
                boolean isSuccess =jsonObj.optBoolean("flat", false);
                String message = jsonObj.optString("msg", getString(R.string.submit_data_error_text));
                if(!isSuccess){
                    Toast.makeText(ZaixianyuyueActivity.this, message, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(ZaixianyuyueActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                    ZaixianyuyueActivity.this.finish();//销毁当前界面
                }
            }
        }
    };
    /**
     * 保存数据
     */
    private void saveData(final Map<String,String> paramMap){
        // The dialog is shown before the thread starts and is hidden first thing in handleMessage,
        // on every path.
        LoadingDialog.show(this, getString(R.string.hint_yewuzixun_submit_please_wait));
        new Thread(new Runnable(){

            @Override
            public void run() {
                // The request runs on a worker thread so the UI thread stays responsive. Its
                // result, possibly null, is handed back through handler rather than touching views
                // here.
                JSONObject jsonObj = RequestService.sendReq(getString(R.string.saveZxyyDetailUrl), paramMap);
                android.os.Message msg = new android.os.Message();
                msg.obj = jsonObj;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
