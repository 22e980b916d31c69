package cn.callaren.jmt.single.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.callaren.jmt.single.ProcessEntity;
import cn.callaren.jmt.single.listener.ProgressListner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * POST请求异步封装
 */
public class HttpMultipartPost extends AsyncTask<Void, Integer, HttpResponse> {

	/**
	 * 进度条
	 */
	private ProgressDialog dialog;

	/**
	 * path
	 */
	private String[][] path;

	/**
	 * map
	 */
	private Map<String, String> map;

	/**
	 * Activity
	 */
	private Activity activity;

	/**
	 * url
	 */
	private String url;

	/**
	 * size
	 */
	private long size;

	/**
	 * 构造实例
	 */
	public HttpMultipartPost(Activity activity, String url, String[][] path,
							 Map<String, String> location) {

		this.activity = activity;
		this.url = url;
		this.path = path;
		this.map = location;

	}

	/**
	 * 预加载
	 */
	protected void onPreExecute() {

		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("Uploading Image");
		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * 执行操作
	 */
	protected HttpResponse doInBackground(Void... args) {

		HttpResponse response = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		ProcessEntity entity = new ProcessEntity(new ProgressListner() {
			public void transferred(long num) {
				int i = (int) ((num / (float) size) * 100);
				publishProgress(i);
			}
		});

		try {

			for (int i = 0; i < path.length; i++) {

				File file = new File(path[i][1]);
				entity.addPart(path[i][0], new FileBody(file));

			}

			for (Map.Entry<String, String> entrys : map.entrySet()) {
				entity.addPart(entrys.getKey(), new StringBody(entrys.getValue(), Charset.forName("UTF-8")));
			}

			size = entity.getContentLength();

			httpPost.setEntity(entity);
			response = httpClient.execute(httpPost);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;

	}

	/**
	 * 进度变化回调方法
	 */
	protected void onProgressUpdate(Integer... progress) {
		dialog.setProgress(progress[0]);
	}

	protected void onPostExecute(HttpResponse response) {

		dialog.dismiss();
		if (response == null)
			Toast.makeText(activity, "上传失败，请稍后重试。", Toast.LENGTH_LONG).show();

	}

}
