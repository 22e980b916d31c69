/*
 * Records a video with the system camera app and uploads it, together with the mark text, as a
 * multipart request. Tapping the image starts a recording into a time-stamped file under external
 * storage and keeps its Uri in outputVideoUri. A successful result plays that same file in the
 * VideoView, and the submit button sends its path. Submit does nothing until a recording has been
 * started, and the title bar button closes the screen.
 */
package cn.callaren.jmt.activityd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.callaren.jmt.R;
import cn.callaren.jmt.single.async.HttpMultipartPost;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*
 * 视频报警：录制视频并上报。
 */
@SuppressWarnings("unused")
public class ShipinbaojingActivity extends Activity {
	/* 视频存储地址 */
	private Uri outputVideoUri = null;

	/* 界面对象 */
	private TextView textview = null;
	private ImageButton imagebutton = null;
	private EditText edittext = null;
	private ImageView imageview = null;
	private VideoView videoview = null;

	/* 提交按钮 */
	private Button button = null;

	// 录制视频的状态码
	private static final int RECORD_VIDEO = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipinbaojing);

		textview = (TextView) findViewById(R.id.titlebase_textview);
		imagebutton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		imageview = (ImageView) findViewById(R.id.imagevideo);
		videoview = (VideoView) findViewById(R.id.videoView);
		edittext = (EditText) findViewById(R.id.edittext_shipinbaojing_mark);
		button = (Button) findViewById(R.id.button_shipinbaojing);

		textview.setText(R.string.title_shipinbaojing_caption);
		imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShipinbaojingActivity.this.finish();
			}
		});

		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRecording();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

	}

	// 开始录制视频，录制完成以后得打开
	private void startRecording() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		String time = String.valueOf(System.currentTimeMillis());
		String filename = time + "_video" + ".3gp";
		// 录像文件保存到SDCard的根目录下，录像文件名为时间 ＋ _video.3gp
		File file = new File(Environment.getExternalStorageDirectory(),
				filename);
		// Kept in a field because onActivityResult plays this file and submit uploads it. Each new
		// recording replaces it.
		outputVideoUri = Uri.fromFile(file);
		// 指定录像后视频的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputVideoUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);// 设置视频录制的质量，0-1，1的画质最好
		// 3 * 60 gives a limit of 180 seconds.
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 3 * 60); // 设置最大视频录制时间，单位为秒
		// RECORD_VIDEO tags this request so that onActivityResult can match the result to it.
		startActivityForResult(intent, RECORD_VIDEO);
	}

	// 显示拍摄的视频
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a finished recording is played. Playback always uses the path chosen in
		// startRecording, whatever data holds.
		if (requestCode == RECORD_VIDEO && resultCode == RESULT_OK) {
			videoview.setVideoURI(outputVideoUri);
			videoview.start();
		}
	}

	// 提交数据,此处重点在第三个参数files，若上传多个文件的时候，参数加长即可，如new String[3][2]
	public void submit() {

		// 获取编辑文本框的线索信息
		String mark = edittext.getText().toString();

		// outputVideoUri is set in startRecording before the camera opens, so this check only
		// shows that a recording was started. If none was started, the tap does nothing.
		if (outputVideoUri != null) {
			// 封装数据
			Map<String, String> request = new HashMap<String, String>();
			// The mark is sent as typed, even when it is empty.
			request.put("mark", mark);

			// 封装文件表单name 和 value,数组的第一个元素为 表单name名称，第二个元素为 表单name的值
			String[][] files = new String[1][2];
			files[0][0] = "file";
			// getPath turns the file Uri back into the plain file system path that the uploader
			// reads.
			files[0][1] = outputVideoUri.getPath();
			// 调用异步多部件请求,若出现异常，请查看Url的正确性，所传递的参数名称、值与所要调用方法的参数名称、值是否对应
			new HttpMultipartPost(this,
					getString(R.string.shipinbaojingUrl), files, request)
					.execute();
			// 如果下面要加入，后来得到的结果来做出业务操作，请把这个方法独立出来，在HttpMultipartPost类回调这个类
		}
	}

}
