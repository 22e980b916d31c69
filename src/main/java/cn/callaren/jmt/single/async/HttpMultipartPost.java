/*
 * Uploads files and text fields as one multipart POST in the background while a horizontal dialog
 * shows the percentage sent. onPreExecute shows the dialog on the UI thread. doInBackground builds
 * a ProcessEntity whose listener turns byte counts into percentages through publishProgress, and
 * onProgressUpdate moves the dialog. onPostExecute dismisses the dialog and shows a toast when
 * there is no response. The size field is written on the background thread and read by the
 * listener.
 */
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
	 * 文件字段：{字段名, 文件路径}
	 */
	private String[][] fileParts;

	/**
	 * 表单文本字段
	 */
	private Map<String, String> formFields;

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
	public HttpMultipartPost(Activity activity, String url, String[][] fileParts,
							 Map<String, String> formFields) {

		// Only references are stored here; nothing is read until the task executes.
		this.activity = activity;
		this.url = url;
		this.fileParts = fileParts;
		this.formFields = formFields;

	}

	/**
	 * 预加载
	 */
	protected void onPreExecute() {

		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("Uploading Image");
		// Back can dismiss the dialog, but no listener links that to the task, so the upload keeps
		// running.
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
			public void transferred(long bytes) {
				// The float division keeps the fraction: 512 bytes of a 2048-byte size gives 0.25,
				// so 25.
				int percent = (int) ((bytes / (float) size) * 100);
				publishProgress(percent);
			}
		});

		try {

			// Each row holds the part name at [0] and the file path at [1]; file parts are added
			// before the text fields.
			for (int i = 0; i < fileParts.length; i++) {

				File file = new File(fileParts[i][1]);
				entity.addPart(fileParts[i][0], new FileBody(file));

			}

			for (Map.Entry<String, String> entry : formFields.entrySet()) {
				entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
			}

			// This must come after every addPart so the length covers all parts, and before
			// execute because the listener divides by it.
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
		// Only a null response shows the toast; any returned response, whatever its status, counts
		// as success.
		if (response == null)
			Toast.makeText(activity, "上传失败，请稍后重试。", Toast.LENGTH_LONG).show();

	}

}
