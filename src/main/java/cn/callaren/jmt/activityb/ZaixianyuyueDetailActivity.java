/*
 * Shows the details of one appointment item. onCreate reads title, id and sxid from the intent
 * extras, binds ten text views and calls initialDetailInfo, which shows a loading dialog and
 * fetches the item on a worker thread through getZxyySxDetail. handler receives the result on the
 * main thread, parses the objParam text and fills the views, showing "无" for values that arrive as
 * "null"; the last five are rendered as HTML. A null result or a false flag ends in a "no more
 * data" toast.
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

/**
 * 在线预约事项详情。
 *
 */
public class ZaixianyuyueDetailActivity extends Activity {

    /**
     * Keys of the objParam object. Index 0 is sxid and is not read here; indexes 1 to 10 fill the
     * ten detail views in this order.
     */
    public static final String[] DATA_COLUM_NAME = {
        "sxid",
        "sxmc",
        "szdw",
        "ckdwdz",
        "blsj",
        "ckdh",
        "bllc",
        "bjxz",
        "sqzl",
        "sfbz",
        "flyj"
    };
 
    private TextView textview = null;
    private ImageButton button = null;
    private TextView mSxMcTextView=null;//在线预约事项详情
    private TextView mDwmcTextView=null;//在线预约事项详情
    private TextView mCkdwdzTextView=null;//在线预约事项详情
    private TextView mBlsjTextView=null;//在线预约事项详情
    private TextView mCkdhTextView=null;//在线预约事项详情
    private TextView mBllcTextView=null;//在线预约事项详情
    private TextView mBjxzTextView=null;//在线预约事项详情
    private TextView mSqzlTextView=null;//在线预约事项详情
    private TextView mSfbzjTextView=null;//在线预约事项详情
    private TextView mFlyjTextView=null;//在线预约事项详情
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zaixianyuyue_sx_detail);
        // The launching intent must carry extras, since getExtras returns null otherwise; missing
        // keys yield null strings.
        Bundle bundle = this.getIntent().getExtras();
        String title = bundle.getString("title");
        String itemId = bundle.getString("id");
        String sxid = bundle.getString("sxid");
        textview = (TextView)findViewById(R.id.titlebase_textview);
        button = (ImageButton)findViewById(R.id.titlebase_imagebutton);
        textview.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSxMcTextView = (TextView) findViewById(R.id.zxyy_item_sxmc_text_view);
        mDwmcTextView = (TextView) findViewById(R.id.zxyy_sxdm_textview);
        mCkdwdzTextView = (TextView) findViewById(R.id.zxyy_bldd_textview);
        mCkdhTextView = (TextView) findViewById(R.id.zxyy_fdqx_textview);
        mBlsjTextView = (TextView) findViewById(R.id.zxyy_blsj_textview);
        mBllcTextView = (TextView) findViewById(R.id.zxyy_bllc_textview);
        mBjxzTextView = (TextView) findViewById(R.id.zxyy_bjxz_textview);
        mSqzlTextView = (TextView) findViewById(R.id.zxyy_sqzl_textview);
        mSfbzjTextView = (TextView) findViewById(R.id.zxyy_sfbz_textview);
        mFlyjTextView = (TextView) findViewById(R.id.zxyy_flyj_textview);
        initialDetailInfo(itemId,sxid);
    }

    private void initialDetailInfo(final String id,final String sxid) {
        // The dialog is shown with a null message, and handleMessage hides it on every path,
        // including the early return.
        LoadingDialog.show(this, null);
        Thread thread = new Thread(new Runnable(){

            @Override
            public void run() {
                // This runs on the worker thread, so the HttpPostUtil call inside getZxyySxDetail
                // stays off the UI thread.
                JSONObject jsonObj = getZxyySxDetail(id, sxid);
                Message msg = new Message();
                msg.obj = jsonObj;
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            LoadingDialog.hide();
            // A null object covers two cases: an empty id, for which no request is made, and a
            // request that returned nothing. Both show the same toast.
            if(msg.obj == null){
                Toast.makeText(ZaixianyuyueDetailActivity.this, R.string.no_more_data_text,
                        Toast.LENGTH_LONG).show();
            }else{
                JSONObject jsonObj = (JSONObject)msg.obj;
                boolean isSuccess =jsonObj.optBoolean("flat", false);
                if(!isSuccess){
                    Toast.makeText(ZaixianyuyueDetailActivity.this, R.string.no_more_data_text,
                            Toast.LENGTH_LONG).show();
                }else{
                    // objParam is read as text and parsed into its own object below, which works
                    // whether the server sends it as a string or as a nested object.
                    String objParmaString = jsonObj.optString("objParam");
                    //错误处理
                    // If objParam is absent or empty, the views keep their layout text and no
                    // message is shown. The loading dialog has already been hidden.
                    if(objParmaString==null||"".equals(objParmaString)){
                        return;
                    }
                    try {
                        // Malformed objParam text throws here; the stack trace is printed and
                        // every view keeps its layout text.
                        JSONObject objParam = new JSONObject(objParmaString);
                        System.out.println("_jsonObj=="+objParam);
                        // optString turns a JSON null into the text "null" and a missing key into
                        // an empty string, so a null field shows "无" while a missing one shows
                        // blank.
                        String sxmc = objParam.optString(DATA_COLUM_NAME[1]);
                        String szdw = objParam.optString(DATA_COLUM_NAME[2]);
                        String ckdwdz = objParam.optString(DATA_COLUM_NAME[3]);
                        String blsj = objParam.optString(DATA_COLUM_NAME[4]);
                        String ckdh = objParam.optString(DATA_COLUM_NAME[5]);
                        
                        String bllc = objParam.optString(DATA_COLUM_NAME[6]);
                        String bjxz = objParam.optString(DATA_COLUM_NAME[7]);
                        String sqzl = objParam.optString(DATA_COLUM_NAME[8]);
                        String sfbz = objParam.optString(DATA_COLUM_NAME[9]);
                        String flyj = objParam.optString(DATA_COLUM_NAME[10]);

                        // For example, {"szdw":null} yields "null" from optString, so the second
                        // view shows 无.
                        mSxMcTextView.setText((sxmc==null||"null".equals(sxmc))?"无":sxmc);
                        mDwmcTextView.setText((szdw==null||"null".equals(szdw))?"无":szdw);
                        mCkdwdzTextView.setText((ckdwdz==null||"null".equals(ckdwdz))?"无":ckdwdz);
                        mBlsjTextView.setText((blsj==null||"null".equals(blsj))?"无":blsj);
                        mCkdhTextView.setText((ckdh==null||"null".equals(ckdh))?"无":ckdh);
                        // The remaining five values go through Html.fromHtml, so markup sent by
                        // the server is rendered instead of shown as tags.
                        mBllcTextView.setText(Html.fromHtml((bllc==null||"null".equals(bllc))?"无":bllc));
                        mBjxzTextView.setText(Html.fromHtml((bjxz==null||"null".equals(bjxz))?"无":bjxz));
                        mSqzlTextView.setText(Html.fromHtml((sqzl==null||"null".equals(sqzl))?"无":sqzl));
                        mSfbzjTextView.setText(Html.fromHtml((sfbz==null||"null".equals(sfbz))?"无":sfbz));
                        mFlyjTextView.setText(Html.fromHtml((flyj==null||"null".equals(flyj))?"无":flyj));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * 在线预约事项信息item
     * @param id
     * @param sxid
     * @return
     */
    private JSONObject getZxyySxDetail(String id,String sxid){
        JSONObject jsonObj = null;
        // When id is null or empty, the method returns null without making a request.
        if(id == null || "".equals(id)){
            return jsonObj;
        }
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("id", id);
        paramMap.put("sxid", sxid);
        System.out.println("id=="+id+"    sxid="+sxid);
        // id and sxid are sent as the parameters to the URL from the string resource; the result
        // is whatever HttpPostUtil.getJSONObject returns, which may be null.
        jsonObj = HttpPostUtil.getJSONObject(getString(R.string.getZxyySxDetailByIdUrl), paramMap);
        return jsonObj;
    }
}
