/*
 * Robolectric tests of the link that AssisApi keeps with a head unit over Wi-Fi, over USB, and
 * through the demo MainActivity. Setup binds one AssisService binder to both actions and starts
 * SSP_NAVI_API with a listener that counts mapdata requests and replies with status 7, "map/" plus
 * the level, and "1,2". Each test opens one link, sends frames built by mapRequest, and checks the
 * answer with assertMapReply. Teardown stops navi, closes any car socket, undoes the USB state
 * when usb is set, and disconnects.
 */
package com.neusoft.ssp.assis2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.neusoft.hclink.aoa.ScmanagerServer;
import com.neusoft.parse.DataParser;
import com.neusoft.ssp.api.NAVI_RequestListener;
import com.neusoft.ssp.api.SSP_NAVI_API;
import com.neusoft.ssp.assis2.core.AssisService;
import com.neusoft.ssp.assis2.core.LinkListener;
import com.neusoft.ssp.assis2.core.UsbLinkListener;
import com.neusoft.ssp.protocol.SSPProtocol;

import headunit.HeadUnitUsb;
import headunit.HeadUnitWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The link layer as the program joins it: AssisApi binds AssisService (ProgressUtil) and the SSP
 * APIs register with its AssisStub; a head-unit stand-in talks over Wi-Fi or USB.
 */
@RunWith(RobolectricTestRunner.class)
public class AssisLinkTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SSP_NAVI_API navi = SSP_NAVI_API.getInstance();
	/**
	 * Counts notifyGetMapData calls, so the CRC test can show that a dropped frame never reached
	 * the listener.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private final CountDownLatch connected = new CountDownLatch(1);
	private AssisApi api;
	private HeadUnitWifi car;
	/**
	 * Set before the USB connect starts, so teardown undoes the USB state even when the test fails
	 * partway.
	 */
	private boolean usb;

	@Before
	public void bindTheService() {
		IBinder stub = Robolectric.buildService(AssisService.class).create().get().onBind(null);
		for (String action : new String[] { "com.neusoft.ssp.aidl.service", "com.neusoft.ssp.intlqdriveassistant.service" }) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
					new ComponentName(app, AssisService.class), stub);
		}
		api = AssisApi.getInstance(app, app.getPackageName());
		api.setSystemType("android");
		api.setServiceAction("com.neusoft.ssp.intlqdriveassistant.service");
		navi.setContext(app);
		navi.setListener(new NAVI_RequestListener() {
			@Override
			public void notifyGetMapData(Object data) {
				requests.incrementAndGet();
				// The request data arrives as a Hashtable, and its "level" entry holds the
				// request's first field, so "12" becomes "map/12".
				navi.replyMapData(data, 7, "map/" + ((Hashtable<?, ?>) data).get("level"), "1,2");
			}
		});
		assertTrue(navi.startWork());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void disconnect() throws Exception {
		navi.stopWork();
		if (car != null) {
			car.close();
		}
		if (usb) {
			api.usbDisconnect();
			// usbConnectFlag is static, and it is cleared so that later tests do not begin with
			// USB marked as connected.
			AssisApi.usbConnectFlag = false;
		}
		api.disconnectDevice();
	}

	private void connectWifi() throws Exception {
		api.connectDevice(new LinkListener() {
			public void refreshList(List<HashMap<String, Object>> list) {
			}

			public void connectFailed() {
			}

			public void connectSuccess() {
				connected.countDown();
			}

			public void disConnect() {
			}
		});
		car = new HeadUnitWifi();
		car.connect(5000);
	}

	private static String mapRequest(int flowId) {
		// "(sii)" packs the level string "12" and two ints into the mapdata request.
		return HeadUnitWifi.request(flowId, "android_navi", "mapdata", "(sii)", "12", 116400, 39900);
	}

	private static void assertMapReply(int flowId, DataParser reply) {
		assertNotNull(reply);
		assertEquals(flowId, reply.getFlowID());
		assertEquals("android_navi", reply.getAppID());
		assertEquals("mapdata", reply.getFuncID());
		// The reply payload must decode as "(iss)" into exactly 7, "map/12" and "1,2".
		assertArrayEquals(new Object[] { 7, "map/12", "1,2" }, SSPProtocol.getInstance().sspDataGetBaseType_x64(reply.getDatas()[0], "(iss)"));
	}

	@Test
	public void wifiDiscoveryAndConnectEndInConnectSuccess() throws Exception {
		connectWifi();
		assertTrue(connected.await(3, TimeUnit.SECONDS));
		// The port the car learned during connect must equal AssisApi's mirror port.
		assertEquals(car.mirrorPort, AssisApi.MIRROR_PORT);
	}

	@Test
	public void naviRequestOverWifiIsAnsweredOnItsFlow() throws Exception {
		connectWifi();
		assertTrue(connected.await(3, TimeUnit.SECONDS));
		car.send(mapRequest(42));
		assertMapReply(42, car.next(3000));
	}

	@Test
	public void naviRequestOverUsbIsAnsweredOverUsb() throws Exception {
		Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
		UsbManager manager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		UsbAccessory accessory = new UsbAccessory("car", "headunit", "", "1.0", "", "1");
		// With the accessory attached and its permission granted, UsbManager reports it as present
		// and usable.
		shadowOf(manager).setAttachedUsbAccessory(accessory);
		shadowOf(manager).grantPermission(accessory);
		ScmanagerServer server = Robolectric.buildService(ScmanagerServer.class).create().get();
		// An explicit bind to ScmanagerServer receives this server's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ScmanagerServer.class),
				new ComponentName(app, ScmanagerServer.class), server.onBind(null));
		final CountDownLatch usbUp = new CountDownLatch(1);
		HeadUnitUsb usbCar = new HeadUnitUsb();
		usb = true;
		// The HCLink object is created before usbConnect is called.
		api.usbNewHclink();
		api.usbConnect(new UsbLinkListener() {
			public void connectSuccess(ScmanagerServer smc) {
				usbUp.countDown();
			}

			public void connectFailed() {
			}

			public void disConnect() {
			}

			public void exitOk() {
			}

			public void closeConnectPage() {
			}
		});
		usbCar.plugIn();
		// Polls every 20 ms for up to three seconds, idling the main looper each time so connect
		// callbacks posted there can run and set usbConnectFlag.
		for (long end = System.currentTimeMillis() + 3000; !AssisApi.usbConnectFlag && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A count of 0 means connectSuccess ran.
		assertEquals(0, usbUp.getCount());
		usbCar.sendAppMessage(mapRequest(43));
		DataParser reply = null;
		// Each pass idles the main looper first, so a reply posted there gets written, then waits
		// up to 20 on nextAppMessage. The loop ends at the first reply or after three seconds.
		for (long end = System.currentTimeMillis() + 3000; reply == null && System.currentTimeMillis() < end; reply = usbCar.nextAppMessage(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertMapReply(43, reply);
	}

	@Test
	public void frameWithBadCrcIsDroppedAndTheNextGoesThrough() throws Exception {
		connectWifi();
		assertTrue(connected.await(3, TimeUnit.SECONDS));
		String good = mapRequest(5);
		// The last four hex characters of a frame are its CRC. XOR with 1 flips the lowest bit, so
		// 0x1a2b would become 0x1a2a and the bad frame fails its check.
		int crc = Integer.parseInt(good.substring(good.length() - 4), 16);
		String bad = good.substring(0, good.length() - 4) + String.format("%04x", crc ^ 1);
		String next = mapRequest(6);
		// the good frame also comes split across two writes
		car.send(bad + next.substring(0, 20));
		car.send(next.substring(20));
		assertMapReply(6, car.next(3000));
		// Only flow 6 reached the listener, so the corrupted flow 5 was dropped without a reply.
		assertEquals(1, requests.get());
	}

	@Test
	public void demoScreenConnectsOnItsPort() throws Exception {
		// setup runs the activity through create, start and resume, so its button is live.
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button connect = (Button) screen.findViewById(R.id.connect);
		connect.performClick();
		car = new HeadUnitWifi();
		car.connect(1, 10001, 5000); // MainActivity listens on port 1, the mirror on port + 10000
		// Waits up to three seconds, idling the main looper, for the button text to switch to the
		// expected label.
		for (long end = System.currentTimeMillis() + 3000; !"连接成功".contentEquals(connect.getText())
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("连接成功", connect.getText().toString());
		car.send(mapRequest(9));
		assertMapReply(9, car.next(3000));
	}
}
