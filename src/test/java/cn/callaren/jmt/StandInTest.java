package cn.callaren.jmt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.callaren.jmt.common.LoadingDialog;
import cn.callaren.jmt.stub.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that talk to the stand-in server: it starts the server before the class and
 * stops it after, and waits for the screens' worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected static StandInServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandInServer.stop();
	}

	@After
	public void hideDialog() {
		LoadingDialog.hide();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the screen");
	}
}
