/*
 * Submits a free-text suggestion along with the stored user's login id and name. The submit button
 * checks that the content is not empty. saveData then shows a loading dialog and sends the three
 * fields from a worker thread, and the JSON reply, possibly null, is passed to handler. The
 * handler hides the dialog and either reports the error, using the server's "msg" when present, or
 * shows success and closes the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.services.RequestService;
import cn.callaren.jmt.services.UserInfoServices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见建议
 */
public class YiJianJianYiActivity extends Activity {
    /**
     * Request parameter names, in the order submit fills them: login id, name, content.
     */
    public static String[] DATA_COLUMN_NAME = new String[]{
            "loginid",
            "xm",
            "content"
    };

    private TextView textview = null;
    private ImageButton imagebutton = null;
    private EditText mContentEditText = null;
    private Button button = null;

    /**
     * Runs on the looper of the thread that built the activity, so toasts and finish() are called
     * there rather than on the worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.hide();

            if (msg.obj == null) {
                Toast.makeText(YiJianJianYiActivity.this, R.string.submit_data_error_text, Toast.LENGTH_LONG).show();
            } else {
                final JSONObject jsonObj = (JSONObject) msg.obj;
                boolean isSuccess = jsonObj.optBoolean("flat", false);
                // When the reply has no "msg", the generic submit error text is used, the same
                // text shown for a null reply.
                String message = jsonObj.optString("msg", getString(R.string.submit_data_error_text));
                if (!isSuccess) {
                    Toast.makeText(YiJianJianYiActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(YiJianJianYiActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                    // Only a successful save closes the screen; on failure the typed content stays
                    // for another attempt.
                    YiJianJianYiActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yijianjianyi);

        this.textview = (TextView) this.findViewById(R.id.titlebase_textview);
        this.imagebutton = (ImageButton) this.findViewById(R.id.titlebase_imagebutton);

        this.mContentEditText = (EditText) this.findViewById(R.id.edittext_yjjy_neirong);
        this.button = (Button) this.findViewById(R.id.button_yjjy_tijiao);

        this.textview.setText(R.string.title_yjjy);

        this.imagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YiJianJianYiActivity.this.finish();
            }
        });

        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void submit() {
        // Missing user info, or a missing "xm" or "loginid" entry, becomes an empty string, so the
        // request is still sent with blank values.
        Map<String, Object> map = UserInfoServices.getUserInfo(this);
        String xm = map != null && map.get("xm") != null ? map.get("xm").toString() : "";
        String loginid = map != null && map.get("loginid") != null ? map.get("loginid").toString() : "";

        String content = this.mContentEditText.getText().toString();

        // TextUtils.isEmpty only checks for zero length, so content made only of spaces passes and
        // is submitted.
        if (TextUtils.isEmpty(content)) {
            this.mContentEditText.requestFocus();
            this.mContentEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_yjjy_neirong) + "</font>"));
        } else {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put(DATA_COLUMN_NAME[0], loginid);
            paramMap.put(DATA_COLUMN_NAME[1], xm);
            paramMap.put(DATA_COLUMN_NAME[2], content);

            saveData(paramMap);
        }

    }

    /**
     * paramMap is final so the worker's Runnable can read it. The request runs off the UI thread,
     * and its result is handed back only through handler.
     */
    private void saveData(final Map<String, String> paramMap) {
        // 显示读取框
        LoadingDialog.show(this, getString(R.string.hint_yewuzixun_submit_please_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = RequestService.sendReq(getString(R.string.yjjySaveDetaillUrl), paramMap);

                Message msg = new Message();
                msg.obj = jsonObj;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
