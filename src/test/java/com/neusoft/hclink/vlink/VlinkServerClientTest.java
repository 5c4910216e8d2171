/*
 * Runs VlinkServerClient against LoopbackHttpServer, an in-process HTTP server on a free port that
 * serves the apk files placed in its vlinkPackages folder. Callbacks arrive off the test thread
 * and are gathered in events, and await() spins the main looper until a condition holds or 10 s
 * pass. A check followed by updateApp downloads the newest package, stores and records it, and
 * installApk then hands it to the installer. A verify with the wrong MD5 records nothing, and auth
 * answers FAIL exactly once.
 */
package com.neusoft.hclink.vlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LoopbackHttpServer;

/** The vlink client against the loopback stand-in: upgrade check, download, MD5 verify, install; auth refused. */
@RunWith(RobolectricTestRunner.class)
public class VlinkServerClientTest {
	/**
	 * A fresh folder for each test, removed afterwards, so package files never carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LoopbackHttpServer server;
	private Application app;
	private Activity activity;
	private VlinkServerClient client;
	private final List<Object> events = new CopyOnWriteArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 picks a free port, and the client URL reads it back with getPort.
		server = LoopbackHttpServer.start(0);
		server.vlinkPackages = tmp.newFolder("packages");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		client = new VlinkServerClient(activity);
		client.setVlinkUrl("http://127.0.0.1:" + server.getPort() + "/vlink");
		// org.json accepts the unquoted keys. appId '7' matches the "7_" prefix of the package
		// file names.
		client.setVehicleInfo(new JSONObject("{vehicleFactoryName:Chery, vehicleType:M1D_DS, headUnitFactoryName:N,"
				+ " headUnitModel:H, headunitType:T, productID:P, license:L, vehicleVersion:'1.0', appId:'7'}"));
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private void await(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		// The condition is tested before each idle. On timeout the loop just returns, and the
		// following assertion reports the failure.
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private Callable<Boolean> eventCount(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return events.size() >= n;
			}
		};
	}

	@Test
	public void checkDownloadVerifyStoreAndInstall() throws Exception {
		byte[] apk = "a newer package".getBytes("UTF-8");
		// Two versions are on offer, and check must report 2.0, the newer one.
		Files.write(new File(server.vlinkPackages, "7_1.5.apk").toPath(), new byte[] {1});
		Files.write(new File(server.vlinkPackages, "7_2.0.apk").toPath(), apk);
		final AppUpdate update = client.check(new VlinkServerClient.CheckCallback() {
			public void onCheck(String preAppId, String preVersion, String preMD, int status, String info) {
				events.add(status + " " + preVersion + " " + info);
			}

			public void onCheckProgress(int checkProgress) {
			}
		});
		await(eventCount(1));
		String check = (String) events.remove(0);
		// "1 2.0 " is exactly 6 characters (status 1, version 2.0, a space), so the info JSON
		// starts at index 6.
		assertEquals("1 2.0 ", check.substring(0, 6));
		final JSONObject result = new JSONObject(check.substring(6));

		update.updateApp("7", "2.0", result.getString("url"), new AppUpdate.UpdateListener() {
			public void onProgressUpdate(int progress) {
			}

			public void onUpdate(int status) {
				events.add(status);
			}
		});
		// remove(0) emptied events, so eventCount(1) now waits for onUpdate.
		await(eventCount(1));
		assertEquals(AppUpdate.SUCCESS, events.get(0));
		JSONObject info = AppUpdate.getUpgradePackageInfo(app);
		// %032x of the unsigned digest gives 32 lowercase hex digits, zero-padded on the left.
		assertEquals("7 2.0 7_2.0.apk " + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))), info.getString("appId") + " "
				+ info.getString("version") + " " + info.getString("name") + " " + info.getString("md"));
		assertEquals(new String(apk, "UTF-8"), new String(Files.readAllBytes(new File(info.getString("path"), "7_2.0.apk").toPath()), "UTF-8"));

		update.installApk();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// handed over as the app's FileProvider content Uri, readable by the installer
		assertEquals("content://" + app.getPackageName() + ".fileprovider/files/7_2.0.apk", install.getData().toString());
		// Masking keeps only the read-grant bit, so other flags on the intent do not matter.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	@Test
	public void verifyRefusesAnotherMd5AndCheckFindsNoPackage() throws Exception {
		// The served file's MD5 cannot be "0123", so verify must fail and store no package info.
		Files.write(new File(server.vlinkPackages, "7_2.0.apk").toPath(), new byte[] {1});
		client.verify("7", "2.0", AppUpdate.APP_TYPE_VEHICLE, "0123", new VlinkServerClient.VerifyCallback() {
			public void onVerify(int result) {
				events.add(result);
			}
		});
		await(eventCount(1));
		assertEquals(AppUpdate.FAIL, events.get(0));
		assertNull(AppUpdate.getUpgradePackageInfo(app));

		// With no package file left, check reports status 0.
		new File(server.vlinkPackages, "7_2.0.apk").delete();
		client.check(new VlinkServerClient.CheckCallback() {
			public void onCheck(String preAppId, String preVersion, String preMD, int status, String info) {
				events.add(status);
			}

			public void onCheckProgress(int checkProgress) {
			}
		});
		await(eventCount(2));
		assertEquals(0, events.get(1));
	}

	@Test
	public void authIsRefusedOnce() throws Exception {
		client.auth(new VlinkServerClient.AuthCallback() {
			public void onAuth(int status) {
				events.add(status);
			}

			public void onAuthNeedLocationSettings(String info) {
				events.add(info);
			}

			public void onAuthProgress(int progress) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Each fix is stamped i*2 s ahead on both the wall clock and elapsed realtime, so each of
		// the three is newer than the one before.
		for (int i = 1; i <= 3; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(41.8);
			fix.setLongitude(123.4);
			fix.setTime(System.currentTimeMillis() + i * 2000);
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + i * 2000000000L);
			shadowOf(lm).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		}
		await(eventCount(1));
		// no late location timeout follows the answer
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[" + VlinkServerClient.FAIL + "]", events.toString());
	}
}
