/*
 * Shows a query form with a spinner and three text fields. The back image closes the page, and the
 * query button runs submit. submit checks the three fields in a fixed order and shows a long
 * toast: the resource hint for the first empty field, or a success text once all three hold
 * something. In the shown code, no data leaves the page.
 */
package cn.callaren.jmt.activityb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.callaren.jmt.R;

/**
 * 交管业务查询页面。
 *
 */
public class JiaoguanyewuSearch5Activity extends Activity {

    private ImageView imageButton = null;
    private Button button = null;
    private Spinner spinner = null;
    private EditText mHphmEditText = null;
    private EditText mClsbdhEditText = null;
    private EditText mFdjhEditText = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_jiaoguanyewu_search5);
        // Views are looked up after setContentView because findViewById searches the layout that
        // was just inflated; called earlier, it would find nothing.
        imageButton = (ImageView)findViewById(R.id.imagebutton_search1);
        button = (Button)findViewById(R.id.button_chaxun);
        spinner=(Spinner)findViewById(R.id.jidongcheweifajilu_spinner);
        mHphmEditText = (EditText)findViewById(R.id.jidongcheweifajilu_edittext2);
        mClsbdhEditText = (EditText)findViewById(R.id.jidongcheweifajilu_edittext3);
        mFdjhEditText = (EditText)findViewById(R.id.jidongcheweifajilu_edittext4);
        imageButton.setOnClickListener(new View.OnClickListener() {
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
    }

    public void submit(){
        spinner.getSelectedItem().toString();
        String hphm = mHphmEditText.getText().toString();
        String clsbdh = mClsbdhEditText.getText().toString();
        String fdjh = mFdjhEditText.getText().toString();
        // Only the first empty field is reported. With hphm filled and clsbdh empty, only hint3
        // appears, even if fdjh is also empty. TextUtils.isEmpty tests for null or length zero, so
        // a field holding only spaces passes.
        if(TextUtils.isEmpty(hphm)){
            Toast.makeText(this, getString(R.string.jidongcheweifajilu_hint2), Toast.LENGTH_LONG).show();
        }
        else if(TextUtils.isEmpty(clsbdh)){
            Toast.makeText(this, getString(R.string.jidongcheweifajilu_hint3), Toast.LENGTH_LONG).show();
        }
        else if(TextUtils.isEmpty(fdjh)){
            Toast.makeText(this, getString(R.string.jidongcheweifajilu_hint4), Toast.LENGTH_LONG).show();
        }
        else{
            Toast.makeText(this, "提交查询成功。", Toast.LENGTH_LONG).show();
        }
    }
}
