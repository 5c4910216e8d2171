/*
 * Tests the car-package download against a local HTTP server. setUp registers a 100000-byte zip at
 * /pkg/car.zip and gets the manager for an activity built by Robolectric. download() builds a
 * package entry, starts the download with a progress callback that records each event in heard,
 * and idles the main looper until "finished" arrives or 10 s pass. The tests then check the
 * landing path, the bytes, the callback order, the error path and folder deletion.
 */
package com.neusoft.ssp.intlqdriveassistant.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;
import com.neusoft.ssp.intlqdriveassistant.entity.CarSysEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.Callback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.LoopbackHttpServer;

/** The car-package download: where it lands, what the callbacks hear, errors and delete. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {
	private LoopbackHttpServer server;
	private DownLoadManager manager;
	/**
	 * Callback names in the order they fire. JUnit makes a new instance per test, so each test
	 * starts with an empty list.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * All zero except the last byte, which setUp sets to 7, so the byte comparison also checks
	 * that the final byte arrived.
	 */
	private final byte[] body = new byte[100000];

	@Before
	public void setUp() throws Exception {
		server = LoopbackHttpServer.start(0);
		server.handle("/pkg/car.zip", new LoopbackHttpServer.Handler() {
			public LoopbackHttpServer.Response handle(LoopbackHttpServer.Request request) {
				return new LoopbackHttpServer.Response(200, "application/zip", body);
			}
		});
		body[99999] = 7;
		// getInstance needs a Context, which the set-up activity supplies.
		manager = DownLoadManager.getInstance(Robolectric.buildActivity(BaseActivity.class).setup().get());
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private File download(String path) throws Exception {
		// The folder the test expects is built from the second value, then the first, and the last
		// value is the file name the download is saved under.
		CarSysEntity pkg = new CarSysEntity("M1D_DS", "Chery", "1.0.2", "car.zip");
		pkg.setUrl("http://packages.example" + path);
		// A one-element array lets the anonymous callback hand the file back.
		final File[] got = new File[1];
		manager.downLoad(pkg, new Callback.ProgressCallback<File>() {
			public void onSuccess(File file) {
				got[0] = file;
				heard.add("success");
			}

			public void onError(Throwable ex, boolean isOnCallback) {
				heard.add("error");
			}

			public void onCancelled(CancelledException cex) {
				heard.add("cancelled");
			}

			public void onFinished() {
				heard.add("finished");
			}

			public void onWaiting() {
			}

			public void onStarted() {
				heard.add("started");
			}

			public void onLoading(long total, long current, boolean isDownloading) {
				// Only the progress call where current equals total is recorded, so the expected
				// list holds one "loaded" entry carrying the size.
				if (current == total) {
					heard.add("loaded " + total);
				}
			}
		}, 1);
		// Idling the main looper lets callbacks queued on it run. The loop ends on "finished" or
		// after 10 s; got[0] stays null unless onSuccess ran.
		for (long end = System.currentTimeMillis() + 10000; !heard.contains("finished") && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got[0];
	}

	@Test
	public void carPackageLandsInItsCarFolder() throws Exception {
		File file = download("/pkg/car.zip");

		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qdrive/car/Chery/M1D_DS";
		assertEquals(dir, manager.generatePath("Chery", "M1D_DS", 1));
		assertEquals(new File(dir, "car.zip"), file);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		// The order must be started, full progress, success, finished.
		assertEquals("[started, loaded 100000, success, finished]", heard.toString());

		// DeleteFolder returns true and removes the whole model folder.
		assertTrue(manager.DeleteFolder(dir));
		assertFalse(new File(dir).exists());
	}

	@Test
	public void missingPackageIsAnError() throws Exception {
		// No handler is registered for this path, so the test expects an error and then finished,
		// with no progress or success.
		download("/pkg/none.zip");
		assertEquals("[started, error, finished]", heard.toString());
	}
}
