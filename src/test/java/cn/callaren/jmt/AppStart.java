/*
 * Launches the app's launcher activity under Robolectric the way the home screen would. It prints
 * the text of every visible TextView and saves a 480x800 picture of the screen. The launcher class
 * is read from the package manager's launch intent, so the test follows whatever activity the
 * manifest names.
 */
package cn.callaren.jmt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stand-in server, opens the manifest's launcher activity as the host does,
 * prints the texts it shows and writes target/screenshot.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StandInTest {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(pkg);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() drives create, start, post-create, resume and visible, so the layout is attached
		// before it is read.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + launcher.getName());
		print(root);
		// An exact measure and layout at 480x800 must come before draw; otherwise the views may
		// have no size and draw nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or the FileOutputStream constructor throws.
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screenshot.png");
	}

	private static void print(View view) {
		// A view that isn't visible hides its whole subtree, so its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so they are printed, with any hint shown in
		// brackets.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
