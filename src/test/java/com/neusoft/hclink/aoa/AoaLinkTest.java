/*
 * Tests the phone side of the USB accessory link against HeadUnitUsb, a simulated head unit.
 * connect() attaches and grants a shadow accessory, opens it through HCLinkInit, plugs in the car
 * and starts ScmanagerServer reading. Each test then sends car messages and reads the phone's
 * replies by channel and type. unplug stops the server and the accessory and restores the static
 * delay. Other static state, such as InputControl.wi or the monitor status, is cleared by the test
 * that uses it.
 */
package com.neusoft.hclink.aoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.provider.Settings;

import com.neusoft.hclink.aoa.message.AdbCopy;
import com.neusoft.hclink.aoa.message.PhoneClickMirrOff;

import headunit.HeadUnitUsb;
import headunit.InputHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The USB accessory link as LinkUtil joins it: HCLinkInit, ScmanagerServer, the reader, a head unit. */
@RunWith(RobolectricTestRunner.class)
public class AoaLinkTest {

	private Application app;
	private HeadUnitUsb car = new HeadUnitUsb();
	private HCLinkInit init;
	private ScmanagerServer server;
	/**
	 * Counted down by every listener's onDisconnected; tests that expect a drop wait on it, and
	 * the handshake test checks that it stays at 1.
	 */
	private final CountDownLatch disconnected = new CountDownLatch(1);

	@Before
	public void plugIn() {
		app = RuntimeEnvironment.getApplication();
		// ADB is on by default; adbSwitchedOffIsReportedAsDisconnected shows that with it off, a
		// disconnect is reported within a second.
		Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
	}

	/** The phone opens the accessory, the car takes over the streams, the server starts reading. */
	private void connect() {
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		UsbAccessory accessory = new UsbAccessory("car", "headunit", "", "1.0", "", "1");
		// The accessory is attached and permitted before initAccessory, which the assertion below
		// expects to return 0.
		shadowOf(usb).setAttachedUsbAccessory(accessory);
		shadowOf(usb).grantPermission(accessory);
		init = new HCLinkInit(app);
		assertEquals(0, init.initAccessory(new HCLinkInit.USBConnectLisenter() {
			public void onConnected() {
			}

			public void onfail() {
			}

			public void onDisconnected() {
				disconnected.countDown();
			}

			public void onExitOk() {
			}
		}));
		car.plugIn();
		server = Robolectric.buildService(ScmanagerServer.class).create().get();
		server.setContext(app);
		// Reading starts last, once both the accessory and the simulated car are in place.
		server.startReceive();
	}

	@After
	public void unplug() {
		// Restores the static delay that silentCarIsReportedAsDisconnected lowers to 20, so that
		// later tests don't see early disconnects.
		Config.timeDelay_1000 = 1000;
		// These null checks are needed because some tests never call connect().
		if (server != null) {
			server.linkStop();
		}
		if (init != null) {
			init.disconnectFromAccessory();
		}
	}

	@Test
	public void handshakeRepeatsAppStatusUntilVersion() throws Exception {
		connect();
		final CountDownLatch ok = new CountDownLatch(1);
		server.connect(new ScmanagerServer.ConnectLisenter() {
			public void onSuccess() {
				ok.countDown();
			}

			public void onfail(String str) {
			}
		});
		// The phone repeats its app status until the car answers. Two copies are read, each with 1
		// at byte 72 and the SDK level at byte 76.
		for (int i = 0; i < 2; i++) {
			byte[] status = car.next(0, 1, 2000);
			assertEquals(1, Utilities.byteArrayToInt(status, 72));
			assertEquals(android.os.Build.VERSION.SDK_INT, Utilities.byteArrayToInt(status, 76));
		}
		// No success yet: onSuccess waits for the car's version.
		assertEquals(1, ok.getCount());
		car.send(HeadUnitUsb.version("HU-2.1", "sedan"));
		assertTrue(ok.await(3, TimeUnit.SECONDS));
		// After the version, a type-2 message follows and the car's version string is stored in
		// HCLinkApplication.
		assertNotNull(car.next(0, 2, 2000));
		assertEquals("HU-2.1", HCLinkApplication.getInstance(app).getCarVesion());
		assertEquals("adb is on: no disconnect", 1, disconnected.getCount());
	}

	@Test
	public void carTouchReachesTheInputHelper() throws Exception {
		InputHelper helper = new InputHelper(1080, 2340);
		try {
			// The field is static, so it is reset here; the wait below then ends only once the
			// car's messages have set it.
			InputControl.wi = 0;
			connect();
			car.send(HeadUnitUsb.screenRequest(1, 3));
			car.send(HeadUnitUsb.control(12, 1));
			// Polls every 20 ms for up to 3 s until the width arrives.
			for (long end = System.currentTimeMillis() + 3000; InputControl.wi == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			}
			assertEquals(1080, InputControl.wi);
			assertEquals(2340, InputControl.hi);
			car.send(HeadUnitUsb.touch(100, 200));
			byte[] touch = helper.inputFrames.poll(2, TimeUnit.SECONDS);
			// Only the y coordinate, 200, is checked, as a short at byte 68 of the frame the
			// helper received.
			assertEquals(200, Utilities.byteArrayToShort(touch, 68));
		} finally {
			helper.close();
		}
	}

	/** The mirror's monitor asks the input helper to start; stopped and started again, it asks again. */
	@Test
	public void monitorStartsTheHelperAgainAfterADisconnect() throws Exception {
		InputHelper helper = new InputHelper(1080, 2340);
		Monitor monitor = new Monitor();
		Scmanager scmanager = new Scmanager();
		scmanager.context = app;
		monitor.SetScmanager(scmanager);
		HCLinkApplication status = HCLinkApplication.getInstance(app);
		try {
			for (int start = 1; start <= 2; start++) {
				// Cleared before each start so that the wait sees this start's answer and not the
				// previous one.
				status.setOoomserverStatus(0);
				monitor.start(MirrorType.H264);
				for (long end = System.currentTimeMillis() + 3000; status.getOoomserverStatus() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
				}
				// A status of 1 is what the assertion message calls STOK.
				assertEquals("start " + start + " is answered STOK", 1, status.getOoomserverStatus());
				// After this disconnect, the next start must reach the helper again.
				monitor.disConnectMonitor();
			}
		} finally {
			helper.close();
		}
	}

	@Test
	public void heartbeatIsAnswered() throws Exception {
		connect();
		car.send(HeadUnitUsb.control(10, 1));
		byte[] reply = car.next(0, 10, 2000);
		// The car's heartbeat (control 10) is answered on type 10 with 1 at byte 192.
		assertEquals(1, Utilities.byteArrayToInt(reply, 192));
	}

	@Test
	public void licenceIsStored() throws Exception {
		connect();
		// The licence comes as two frames, and both are sent before polling starts.
		byte[][] frame = HeadUnitUsb.license("Maker", "SUV", "HU Maker", "HU-1", "A1", "P-77", "LIC-0042", "7.0");
		car.send(frame[0]);
		car.send(frame[1]);
		String stored = null;
		// The licence is stored off this thread, so the preference is polled for up to 2 s.
		for (long end = System.currentTimeMillis() + 2000; stored == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			stored = app.getSharedPreferences("VehicleInfo", Context.MODE_PRIVATE).getString("license", null);
		}
		assertEquals("LIC-0042", stored);
		assertEquals("P-77", app.getSharedPreferences("VehicleInfo", Context.MODE_PRIVATE).getString("productID", null));
	}

	@Test
	public void startAppLaunchesThePackage() throws Exception {
		ComponentName main = new ComponentName("com.example.navi", "com.example.navi.Main");
		PackageInfo target = new PackageInfo();
		target.packageName = main.getPackageName();
		// The package needs a launcher activity so that a launch intent can be resolved for it.
		shadowOf(app.getPackageManager()).installPackage(target);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		connect();
		car.send(HeadUnitUsb.startApp("com.example.navi"));
		Intent started = null;
		for (long end = System.currentTimeMillis() + 2000; started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			started = shadowOf(app).getNextStartedActivity();
		}
		assertEquals("com.example.navi", started.getComponent().getPackageName());
	}

	@Test
	public void adbCopyRequestIsAnswered() throws Exception {
		connect();
		final AtomicReference<AdbCopy> request = new AtomicReference<AdbCopy>();
		server.setNotifyAdbCapy(new ScmanagerServer.ScmanagerServerNotifyAdbCopy() {
			public void notifyPhoneAndCarAdbCopy(AdbCopy adbCopy) {
				adbCopy.setSendToCarValue(1, 9, "/x/adbcpy", 1);
				request.set(adbCopy);
			}

			public void notifyPhontToCarExit(PhoneClickMirrOff phoneClickMirrOff) {
			}
		});
		car.send(HeadUnitUsb.control(18, 1));
		byte[] answer = car.next(0, 18, 2000);
		// The answer carries 1 at byte 72 and the path from byte 84, with the path's length read
		// from byte 76.
		assertEquals(1, Utilities.byteArrayToInt(answer, 72));
		assertEquals("/x/adbcpy", Utilities.byteArrayToString(answer, 84, Utilities.byteArrayToInt(answer, 76)));
	}

	@Test
	public void upgradePackageIsPushedWithItsMd5() throws Exception {
		connect();
		final byte[] pkg = new byte[100000];
		for (int i = 0; i < pkg.length; i++) {
			// Each byte depends on its position (i*31), so a dropped, repeated or reordered chunk
			// breaks the comparison below.
			pkg[i] = (byte) (i * 31);
		}
		File file = File.createTempFile("hupkg", ".bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(pkg);
		out.close();
		final CountDownLatch agreed = new CountDownLatch(1);
		server.setUpdateCallBack(new ScmanagerServer.UpdateCallBackListener() {
			public void onCarVersionAndType(String v, String t, int s, int p) {
			}

			public void onStartSendPacakage() {
				agreed.countDown();
			}

			public void onSendCarUpgradeResponse() {
			}
		});
		// Announcing an upgrade sends type 13 with 1 at byte 72. The car's agreement must then
		// trigger onStartSendPacakage before the package is sent.
		server.notifyVehicleUpgrade(1);
		assertEquals(1, Utilities.byteArrayToInt(car.next(0, 13, 2000), 72));
		car.send(HeadUnitUsb.upgradeAnswer(1));
		assertTrue(agreed.await(2, TimeUnit.SECONDS));
		final AtomicInteger result = new AtomicInteger(99);
		// The MD5 text is passed in, not computed, and must reach the car unchanged.
		server.sendAppPackageToVehicle(file.getPath(), "0123456789abcdef0123456789abcdef", new ScmanagerServer.SendAppPackageCallback() {
			public void onSendAppPackageResult(int r) {
				result.set(r);
			}

			public void onSendAppPackageProgress(int progress) {
			}
		});
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		byte[] md5 = null;
		// Each channel-5 packet has its total length at byte 8. Type 0 at byte 512 carries data
		// whose length is at 516, starting at byte 520. Any other type carries the MD5, with its
		// length at 524 and the text from 528, and ends the loop. Every packet is acknowledged
		// with status 0 before the next one is read.
		while (md5 == null) {
			byte[] p = car.next(5, -1, 3000);
			int type = Utilities.byteArrayToInt(p, 512);
			int len = Utilities.byteArrayToInt(p, 516);
			assertEquals(Utilities.byteArrayToInt(p, 8), p.length);
			if (type == 0) {
				received.write(p, 520, len);
			} else {
				md5 = Arrays.copyOfRange(p, 528, 528 + Utilities.byteArrayToInt(p, 524));
			}
			car.send(HeadUnitUsb.upgradeStatus(0));
		}
		assertArrayEquals(pkg, received.toByteArray());
		assertEquals("0123456789abcdef0123456789abcdef", new String(md5, "US-ASCII"));
		// 99 is a sentinel that the callback overwrites; the loop waits up to 2 s for it to
		// change.
		for (long end = System.currentTimeMillis() + 2000; result.get() == 99 && System.currentTimeMillis() < end; Thread.sleep(20)) {
		}
		assertEquals(ScmanagerServer.SEND_APP_SUCCESS, result.get());
		// Status 2 from the car must come back as 2 at byte 72 of a type-13 message.
		car.send(HeadUnitUsb.upgradeStatus(2));
		assertEquals("check OK is confirmed", 2, Utilities.byteArrayToInt(car.next(0, 13, 2000), 72));
	}

	@Test
	public void silentCarIsReportedAsDisconnected() throws Exception {
		// With the delay at 20, a car that never sends anything must be reported lost within 4 s.
		Config.timeDelay_1000 = 20;
		connect();
		assertTrue(disconnected.await(4, TimeUnit.SECONDS));
	}

	@Test
	public void adbSwitchedOffIsReportedAsDisconnected() throws Exception {
		Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 0);
		connect();
		assertTrue(disconnected.await(1, TimeUnit.SECONDS));
	}

	@Test
	public void sameInitExitsEarlyAndConnectsAgain() throws Exception {
		// LinkUtil keeps one HCLinkInit for every USB connect and disconnect
		final AtomicInteger fails = new AtomicInteger();
		final AtomicInteger exits = new AtomicInteger();
		HCLinkInit.USBConnectLisenter lisenter = new HCLinkInit.USBConnectLisenter() {
			public void onConnected() {
			}

			public void onfail() {
				fails.incrementAndGet();
			}

			public void onDisconnected() {
				disconnected.countDown();
			}

			public void onExitOk() {
				exits.incrementAndGet();
			}
		};
		final UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		final UsbAccessory accessory = new UsbAccessory("car", "headunit", "", "1.0", "", "1");
		// Permission is granted, but nothing is attached until the thread below does it.
		shadowOf(usb).grantPermission(accessory);
		init = new HCLinkInit(app);
		// no car yet: the attempt fails, and an exit right after it is still confirmed
		assertEquals(-1, init.initAccessory(lisenter));
		assertEquals(1, fails.get());
		init.disconnectFromAccessory();
		assertEquals("exit before any accessory", 1, exits.get());
		// the car shows up while the next attempt polls (about 100 ms in), however that attempt ends
		Thread plug = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				shadowOf(usb).setAttachedUsbAccessory(accessory);
			}
		});
		plug.start();
		// This attempt's result is not asserted; only the reconnect of the same instance
		// afterwards is.
		init.initAccessory(lisenter);
		plug.join(2000);
		init.disconnectFromAccessory();
		// the same instance connects again and still hears the detach
		assertEquals("connects again", 0, init.initAccessory(lisenter));
		Intent detach = new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
		detach.putExtra(UsbManager.EXTRA_ACCESSORY, accessory);
		app.sendBroadcast(detach);
		// Runs the detach broadcast's receiver on the main looper before the latch is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("detach after reconnect", 0, disconnected.getCount());
	}

	@Test
	public void bytePackingRoundTrips() throws Exception {
		byte[] b = new byte[16];
		// Each packer returns the offset just past what it wrote: 4 + 4 = 8.
		assertEquals(8, Utilities.intToByteArray(-123456789, b, 4));
		assertEquals(-123456789, Utilities.byteArrayToInt(b, 4));
		Utilities.intToByteArray(0x01020304, b, 0);
		// Ints are stored little-endian: 0x01020304 becomes 4, 3, 2, 1.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, Arrays.copyOf(b, 4));
		assertEquals(10, Utilities.shortToByteArray((short) -32768, b, 8));
		assertEquals(-32768, Utilities.byteArrayToShort(b, 8));
		// The string is cut to its 6-byte field, "abcdef", and the offset moves from 10 to 16.
		assertEquals(16, Utilities.stringToByteArray("abcdefgh", b, 10, 6));
		assertEquals("abcdef", Utilities.byteArrayToString(b, 10, 6));
		// Reading stops at the first zero byte, so "ab" comes back and the 'c' after it is
		// ignored.
		assertEquals("ab", Utilities.byteArray2String(new byte[] { 'a', 'b', 0, 'c' }, 4, 0));
	}
}
