/*
 * Shows a placeholder page whose title bar text comes from the "title" extra of the launching
 * intent; the title-bar image button closes the page.
 */
package cn.callaren.jmt.activityb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.callaren.jmt.R;

/**
 * 等待系统构建页面。
 */
public class WaitForSystemConstructing extends Activity {

    private TextView textView = null;
    private ImageButton imageButton = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wait_for_constructing);
        // getExtras returns null when the intent carries no extras, so callers must supply them; a
        // missing "title" key only leaves the title null.
        Bundle bundle = this.getIntent().getExtras();
        String title = bundle.getString("title");
        textView = (TextView)findViewById(R.id.titlebase_textview);
        imageButton = (ImageButton)findViewById(R.id.titlebase_imagebutton);
        textView.setText(title);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
