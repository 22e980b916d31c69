/*
 * Takes up to three photos with the system camera app, shows each one in its slot, and uploads the
 * taken photos plus the mark text as one multipart request. Each of the three image views sets
 * index_pic and then calls showPicturePicker. That method stores a time-stamped file name in
 * picname at that index and keeps the tapped view in imageview. onActivityResult draws the photo
 * into that kept view and reads the file named by the same index. Submit sends one "file" part for
 * each non-empty picname entry, or shows a toast when no photo has been taken.
 */
package cn.callaren.jmt.activityd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Toast;

import cn.callaren.jmt.R;
import cn.callaren.jmt.single.async.HttpMultipartPost;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*
 * 照片上报，三张或以下。
 */
@SuppressWarnings("unused")
public class XiansuojubaoActivity extends Activity {
	// 照相后的文件名
	private String[] picname = { "", "", "" };
	// 缩放比例
	private static final int SCALE = 5;
	// 照相的状态码
	private static final int TAKE_PICTURE = 0;

	// 当前拍照对应的照片序号（0-2）
	private int index_pic = 0;

	// 界面对象
	private TextView textview = null;
	private ImageButton imagebutton = null;
	private EditText edittext = null;
	/**
	 * imageview is not bound from the layout. showPicturePicker points it at whichever of the
	 * three slots was tapped last.
	 */
	private ImageView imageview1 = null, imageview2 = null,
			imageview3 = null, imageview = null;

	// 提交按钮
	private Button button = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiansuojubao);

		textview = (TextView) findViewById(R.id.titlebase_textview);
		imagebutton = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		imageview1 = (ImageView) findViewById(R.id.imagephoto_1);
		imageview2 = (ImageView) findViewById(R.id.imagephoto_2);
		imageview3 = (ImageView) findViewById(R.id.imagephoto_3);
		edittext = (EditText) findViewById(R.id.edittext_xiansuojubao_mark);

		button = (Button) findViewById(R.id.button_xiansuojubao);

		textview.setText(R.string.title_xiansuojubao_caption);
		imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XiansuojubaoActivity.this.finish();
			}
		});

		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index_pic must be set before showPicturePicker runs, because that method stores
				// the new file name at this index.
				index_pic = 0;
				showPicturePicker(imageview1);
			}
		});
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index_pic = 1;
				showPicturePicker(imageview2);
			}
		});
		imageview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index_pic = 2;
				showPicturePicker(imageview3);
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// Only data decides the branch. With an Intent, the thumbnail extra is used if
			// present. Without one, the file named by picname[index_pic] is decoded.
			if (data != null) {
				// 相机直接返回缩略图的情形
				if (data.hasExtra("data")) {
					Bitmap bitmap = data.getParcelableExtra("data");
					imageview.setImageBitmap(bitmap);
				}
			} else {
				// 相机已将照片保存到指定路径，按控件大小缩放后显示

				// 获取imageview图片的宽和高
				int targetW = imageview.getWidth();
				int targetH = imageview.getHeight();

				// 得到图片的实际宽高
				BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
				// loads no pixels.
				boundsOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ "/"
						+ picname[index_pic], boundsOptions);
				int photoW = boundsOptions.outWidth;
				int photoH = boundsOptions.outHeight;

				// 确定缩放比例，该scaleFactor的缩放比例是宽和高的同时缩放比例
				int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

				// 对图片进行缩放
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

				decodeOptions.inJustDecodeBounds = false;
				// With a sample size of 4, only every fourth pixel on each side is decoded, so the
				// example loads as 750x500. Values of 1 or less decode at full size.
				decodeOptions.inSampleSize = scaleFactor;
				decodeOptions.inPurgeable = true;

				Bitmap bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ "/"
						+ picname[index_pic], decodeOptions);
				imageview.setImageBitmap(bitmap);
			}
			break;
		}

	}

	// 调用相机拍照，照片保存到SD卡根目录，并在传入的控件中显示
	public void showPicturePicker(View view) {
		// 初始化
		imageview = (ImageView) view;

		String time = String.valueOf(System.currentTimeMillis());

		// 以时间作为照相的标识
		String filename = time + "image.jpg";
		// Overwrites any earlier name for this slot, so a retaken photo replaces the old one in
		// the upload.
		picname[index_pic] = filename;

		// 设定输出Uri路径
		// 照片文件保存到SDCard的根目录下，照片文件名为时间 ＋ image.jpg
		File file = new File(Environment.getExternalStorageDirectory(),
				filename);
		Uri outputImageUri = Uri.fromFile(file);

		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputImageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}

	// 提交数据,此处重点在第三个参数files
	public void submit() {

		// 获取编辑文本框的线索信息
		String mark = edittext.getText().toString();

		// An empty name marks a slot that has not been photographed yet.
		if (picname[0].isEmpty() && picname[1].isEmpty()
				&& picname[2].isEmpty()) {
			Toast.makeText(this, "请首先拍照，然后再上报。", Toast.LENGTH_LONG).show();
		} else {
			// 封装数据
			Map<String, String> request = new HashMap<String, String>();
			request.put("mark", mark);

			// 统计已拍摄的照片数量
			int picnum = 0;
			if (!picname[0].isEmpty()) {
				picnum++;
			}
			if (!picname[1].isEmpty()) {
				picnum++;
			}
			if (!picname[2].isEmpty()) {
				picnum++;
			}

			// Counting first gives the array exactly one row per filled slot. For example, with
			// slots 0 and 2 filled it has two rows.
			String[][] files = new String[picnum][2];
			// 每张已拍照片一行：{表单name名称, 照片路径}
			for (int i = 0, row = 0; i < picname.length; i++) {
				if (!picname[i].isEmpty()) {
					files[row][0] = "file";
					// row only advances on filled slots, so the rows stay packed. With slots 0 and
					// 2 filled, slot 2 goes into row 1.
					files[row++][1] = Environment.getExternalStorageDirectory() + "/" + picname[i];
				}
			}
			// 调用异步多部件请求,若出现异常，请查看Url的正确性，所传递的参数名称、值与所要调用方法的参数名称、值是否对应
			new HttpMultipartPost(this,
					getString(R.string.xiansuojubaoUrl), files, request)
					.execute();
			// 如果下面要加入，后来得到的结果来做出业务操作，请把这个方法独立出来，在HttpMultipartPost类回调这个类
		}

	}
}
