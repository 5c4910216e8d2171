/*
 * Robolectric tests of the head-unit package flow. The loopback HTTP server serves a Chery/M1D_DS
 * tree that holds this car's package at 1.0.2 and another app id's package. carKnown writes the
 * car record that the app compares against that list. Each test then starts the app and follows
 * the offer dialog from the main screen or the settings row into UpgradeActivity. The downloads
 * and list answers come back from other threads. So dialogSaying and waitFor sleep in real time
 * and idle the main looper between checks, until a text appears or 10 s pass.
 */
package com.neusoft.ssp.intlqdriveassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.neusoft.ssp.intlqdriveassistant.activity.UpgradeActivity;
import com.neusoft.ssp.intlqdriveassistant.entity.CarSysEntity;
import com.neusoft.ssp.intlqdriveassistant.fragment.FragSetting;
import com.neusoft.ssp.intlqdriveassistant.util.MUrls;
import com.neusoft.ssp.intlqdriveassistant.util.PreferenceUtil;
import com.neusoft.ssp.intlqdriveassistant.util.RequestUtil;
import com.neusoft.ssp.qdrive.QD_LinkManager;

import standin.LoopbackHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The head-unit package: the package list, the download page, the MD5 check, cancel and delete. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarPackageTest {
	/**
	 * Package files are named APPID_version.zip, so the offered file carries version 1.0.2.
	 */
	private static final String APPID = "com.neusoft.ssp.chery.dsm1dintl.car.assistant"; // the config db's linkappid
	private LoopbackHttpServer server;
	/**
	 * The offered package file. Tests change its bytes or rename it to change what the server
	 * sends.
	 */
	private File offered;
	/**
	 * Where the app keeps a downloaded package. Its absence after a failure, a cancel or a delete
	 * shows nothing was kept.
	 */
	private final File carDir = new File(Environment.getExternalStorageDirectory(), "Qdrive/car/Chery/M1D_DS");

	@Before
	public void setUp() throws Exception {
		server = LoopbackHttpServer.start(0);
		// Set before any test starts the app, so the first list request already sees this tree.
		server.carPackages = Files.createTempDirectory("carPackages").toFile();
		File dir = new File(server.carPackages, "Chery/M1D_DS");
		dir.mkdirs();
		offered = new File(dir, APPID + "_1.0.2.zip");
		// 50000 zero bytes. Only the MD5 and the size matter later.
		Files.write(offered.toPath(), new byte[50000]);
		// Version 9.9.9 belongs to another app id and must not count as this car's newest.
		Files.write(new File(dir, "com.other.car_9.9.9.zip").toPath(), new byte[10]); // another app's package
	}

	@After
	public void tearDown() throws Exception {
		if (QD_LinkManager.qdlm != null) {
			QD_LinkManager.qdlm.stopLink();
		}
		server.stop();
	}

	/** The car as QdriveConnService records it: model and package version, file name once downloaded. */
	private static void carKnown(String version, String fileName) {
		// Argument order as the getCarSys lookups read it back: type, factory, package version,
		// file name. An empty file name stands for no package downloaded yet.
		PreferenceUtil.saveCarSys(RuntimeEnvironment.getApplication(), new CarSysEntity("M1D_DS", "Chery", version, fileName));
	}

	/** Idles the main looper until the latest dialog shows a text, or 10 s pass. */
	static Dialog dialogSaying(String text) throws Exception {
		// Sleeps between idles because the answer is posted to the main looper from another
		// thread.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the latest dialog is checked, by the text of its txtcontext view.
			if (dialog != null && dialog.isShowing() && text.equals(((TextView) dialog.findViewById(R.id.txtcontext)).getText().toString())) {
				return dialog;
			}
		}
		// On timeout it returns null and leaves the failure to the caller.
		return null;
	}

	static void waitFor(TextView view, String text) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !text.equals(view.getText().toString()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Asserts after the loop, so a timeout fails showing the expected and the actual text.
		assertEquals(text, view.getText().toString());
	}

	/** Presses a dialog's left button and opens the download page it starts a second later. */
	private static UpgradeActivity openUpgrade(Dialog dialog) throws Exception {
		dialog.findViewById(R.id.cancel_btn_home).performClick();
		// Advances the looper clock one second so the delayed start of UpgradeActivity has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
		return (UpgradeActivity) RunApp.launch(next);
	}

	@Test
	public void mainScreenOffersTheDownloadAndAWrongMd5FailsUntilReload() throws Exception {
		// Version 1.0.1 with no file name is older than the list's 1.0.2 and has nothing
		// downloaded, so the main screen offers a download.
		carKnown("1.0.1", "");
		Activity main = RunApp.startApp();
		Dialog offer = dialogSaying(main.getString(R.string.downloadornotcarpackage));
		byte[] good = Files.readAllBytes(offered.toPath());
		// The download now yields 50001 bytes, whose MD5 no longer matches the one the list gave.
		Files.write(offered.toPath(), new byte[50001]); // the file changes after the list gave its MD5
		UpgradeActivity page = openUpgrade(offer);

		TextView fail = page.findViewById(R.id.tv_upgrade_fail);
		waitFor(fail, page.getString(R.string.xiazaishibai));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_reload).getVisibility());
		assertFalse(carDir.exists()); // a failed package is not kept

		// Restoring the 50000 bytes makes the MD5 match again, so the reload succeeds.
		Files.write(offered.toPath(), good);
		page.findViewById(R.id.btn_reload).performClick();
		waitFor((TextView) page.findViewById(R.id.tv_message), page.getString(R.string.cardownloadcompleted));
		assertEquals(100, ((android.widget.ProgressBar) page.findViewById(R.id.pro_load)).getProgress());
		// stored where QdriveConnService looks: Qdrive/car/<factory>/<type>/<file name> of the record
		CarSysEntity stored = PreferenceUtil.getCarSys(main, "M1D_DS", "Chery");
		assertEquals("1.0.2", stored.getCarVersion());
		// Compares sizes: 50000 bytes on both sides.
		assertTrue(Files.readAllBytes(new File(carDir, stored.getFileName()).toPath()).length == good.length);
		// The settings row on the main screen follows the finished download as well.
		waitFor((TextView) main.findViewById(R.id.tv_upgrade_package_state), main.getString(R.string.yixiazai));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// After the completed download, the page closes itself within these 3 s.
		assertTrue(page.isFinishing());
	}

	@Test
	public void mainScreenOffersAVersionWithMoreDigitsAsNewer() throws Exception {
		// Compared part by part, 1.10 is newer than 1.9 (10 > 9), though the string "1.10" sorts
		// before "1.9". The upgrade dialog shows which comparison the app makes.
		Files.move(offered.toPath(), new File(offered.getParentFile(), APPID + "_1.10.zip").toPath());
		carKnown("1.9", APPID + "_1.9.zip");
		carDir.mkdirs();
		// With the recorded file on disk, the offer is an upgrade rather than a download.
		Files.write(new File(carDir, APPID + "_1.9.zip").toPath(), new byte[1]); // downloaded before
		Activity main = RunApp.startApp();
		assertTrue(dialogSaying(main.getString(R.string.upgradeornotcarpackage)) != null);
	}

	@Test
	public void aDownloadCanBeCancelled() throws Exception {
		carKnown("1.0.1", "");
		Activity main = RunApp.startApp();
		Dialog offer = dialogSaying(main.getString(R.string.downloadornotcarpackage));
		// Holds the download answer until the page is already cancelled.
		final CountDownLatch release = new CountDownLatch(1);
		final byte[] body = Files.readAllBytes(offered.toPath());
		// Replaces the file route for the offered package only; other paths keep their default
		// handling.
		server.handle("/ssplink/file/Chery/M1D_DS/" + offered.getName(), new LoopbackHttpServer.Handler() {
			public LoopbackHttpServer.Response handle(LoopbackHttpServer.Request request) throws Exception {
				// Capped at 10 s, so a failing test cannot hold the server thread forever.
				release.await(10, TimeUnit.SECONDS); // a slow server
				return new LoopbackHttpServer.Response(200, "application/zip", body);
			}
		});
		UpgradeActivity page = openUpgrade(offer);
		page.findViewById(R.id.btn_cancel_download).performClick();
		// Cancelling closes the page at once, without waiting for the server.
		assertTrue(page.isFinishing());
		release.countDown();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// After the late body arrives, nothing is written and the record keeps 1.0.1.
		assertFalse(carDir.exists());
		assertEquals("1.0.1", PreferenceUtil.getCarSys(main, "M1D_DS", "Chery").getCarVersion());
	}

	@Test
	public void settingsRowComparesOnlyTheConfigAppIdsVersionAndDeletes() throws Exception {
		Activity main = RunApp.startApp();
		Application app = RuntimeEnvironment.getApplication();
		View row = main.findViewById(R.id.ll_upgrade_package);
		TextView state = main.findViewById(R.id.tv_upgrade_package_state);
		carDir.mkdirs();
		Files.write(new File(carDir, "old.zip").toPath(), new byte[1]);

		// older than the list's 1.0.2: upgrade (the other app id's 9.9.9 is not this car's)
		carKnown("1.0.1", "old.zip");
		// "have_recognized" makes the settings page read the car record again and ask for the
		// package list.
		app.sendBroadcast(new Intent("have_recognized"));
		waitFor(state, main.getString(R.string.update));
		row.performClick();
		dialogSaying(main.getString(R.string.upgradeornotcarpackage)).findViewById(R.id.set_btn_home).performClick();

		// equal: only delete is offered, and it deletes the package
		carKnown("1.0.2", "old.zip");
		app.sendBroadcast(new Intent("have_recognized"));
		// Equal versions, 1.0.2 and 1.0.2, show the downloaded state, and the row then offers only
		// delete.
		waitFor(state, main.getString(R.string.yixiazai));
		row.performClick();
		dialogSaying(main.getString(R.string.shanchuchejibao)).findViewById(R.id.cancel_btn_home).performClick();
		// The row resets at once; the directory goes within the next second.
		assertEquals(main.getString(R.string.weixiazai), state.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(carDir.exists());

		// no local version: no dialog
		carKnown("", "");
		app.sendBroadcast(new Intent("have_recognized"));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog before = ShadowDialog.getLatestDialog();
		row.performClick();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The same latest dialog as before the press proves none was opened.
		assertTrue(before == ShadowDialog.getLatestDialog());
	}

	@Test
	public void anAnswerAfterTheSettingsPageIsGoneIsDropped() throws Exception {
		Activity main = RunApp.startApp();
		final CountDownLatch left = new CountDownLatch(1);
		// The list answer waits until the settings page has been removed.
		server.handle("/ssplink/list_get", request -> {
			left.await(5, TimeUnit.SECONDS);
			return LoopbackHttpServer.Response.text(200, "{\"status\":\"200\",\"result\":[{\"appId\":\"" + APPID + "\",\"version\":\"1.0.2\"}]}");
		});
		carKnown("1.0.1", "old.zip");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("have_recognized"));
		shadowOf(Looper.getMainLooper()).idle(); // the settings page asks for the package list
		FragmentManager pages = ((FragmentActivity) main).getSupportFragmentManager();
		for (Fragment page : pages.getFragments()) {
			if (page instanceof FragSetting) {
				// commitNow removes the page synchronously, before the answer is released.
				pages.beginTransaction().remove(page).commitNow(); // the user leaves it before the answer
			}
		}
		left.countDown();
		Thread.sleep(1000);
		// There is no assertion: the test passes as long as handling the late answer on the main
		// looper throws nothing.
		shadowOf(Looper.getMainLooper()).idle(); // the answer arrives
	}

	@Test
	public void packageListQueryKeepsEachValueWhole() throws Exception {
		RunApp.startApp();
		// A space, '&' and '+' in a directory name would split or alter a query value unless it is
		// sent whole.
		File dir = new File(server.carPackages, "Chery/M1D & DS+");
		dir.mkdirs();
		Files.write(new File(dir, APPID + "_2.0.0.zip").toPath(), new byte[10]);
		HashMap<String, String> params = new HashMap<>();
		params.put("vehicleFactoryName", "Chery");
		params.put("vehicleType", "M1D & DS+");
		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		// Calls RequestUtil directly with both values in the params map, without going through any
		// screen.
		RequestUtil.getInstance().volleyStringGet(MUrls.URLAPPLIST, params, RuntimeEnvironment.getApplication(), new RequestUtil.MResponseListener<String>() {
			public void onResponse(String response) {
				answers.add(response);
			}

			public void onErrorResponse(VolleyError error) {
				answers.add("error " + error);
			}
		});
		String answer = null;
		// Volley delivers on the main thread, so the loop idles the looper while it polls the
		// queue.
		for (long end = System.currentTimeMillis() + 5000; answer == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			answer = answers.poll(20, TimeUnit.MILLISECONDS);
		}
		// "2.0.0" exists only under "M1D & DS+", so seeing it proves the server got the whole
		// value. The answer is the failure message.
		assertTrue(answer, answer.contains("\"2.0.0\""));
	}
}
