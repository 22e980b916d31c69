/*
 * Shows a web page under a title bar. The "title" and "url" extras are read once in onCreate, the
 * back button finishes the screen, and the WebView runs JavaScript.
 */
package cn.callaren.jmt.activitya;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.callaren.jmt.R;

/**
 * 网页详情：标题栏显示 "title"，WebView 打开 "url"
 */
public class NewsDetailActivity extends Activity {

	private TextView textview = null;
	private ImageButton button = null;
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		Bundle bundle = getIntent().getExtras();
		// Missing extras leave the title empty and skip loading below, so the WebView stays blank.
		String title = bundle != null ? bundle.getString("title") : null;
		String url = bundle != null ? bundle.getString("url") : null;

		textview = (TextView) findViewById(R.id.titlebase_textview);
		button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewsDetailActivity.this.finish();
			}
		});

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, link navigation would be handed to an external browser; this
		// default client keeps it inside the WebView.
		webView.setWebViewClient(new WebViewClient());
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
