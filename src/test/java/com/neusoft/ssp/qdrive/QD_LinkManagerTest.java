/*
 * Drives QD_LinkManager over a Wi-Fi car connection. linkUp binds an AssisService binder under two
 * actions and QD_H264Service by component, then creates Host as the listener. It initialises the
 * manager in the order getInstance, setServerActionName, setListener, init, then connects the car
 * and waits for "connect 1". Host records callbacks in a queue that the tests poll, and reply()
 * reads the car's incoming frames. linkDown closes the car, stops the link and the APIs, and
 * resets static state by reflection so the next test starts fresh.
 */
package com.neusoft.ssp.qdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;

import com.neusoft.hclink.aoa.message.AdbCopy;
import com.neusoft.parse.DataParser;
import com.neusoft.ssp.api.SSP_ASSISTANT_QDRIVE_API;
import com.neusoft.ssp.api.SSP_H264_A_API;
import com.neusoft.ssp.api.SSP_LIBUPGRADE_API;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.assis2.core.AssisService;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.ssp.qdrive.interfaces.QD_LinkManagerInterface;
import com.neusoft.ssp.qdrive.service.QD_H264Service;
import com.neusoft.ssp.qdrive.util.QD_DBUtil;

import headunit.HeadUnitWifi;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.LoopbackHttpServer;

/**
 * The link manager joined as QdriveConnService joins it (getInstance, setServerActionName,
 * setListener, init): the SSP APIs bind AssisService, the Wi-Fi accept opens, and the car (the
 * head-unit stand-in) sends QDRIVE_ASSISTANT requests and reads the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class QD_LinkManagerTest {
	/**
	 * The app id that every reply frame must carry; reply() asserts it.
	 */
	private static final String APP = "QDRIVE_ASSISTANT";

	/** A small QD_LinkManagerInterface in a Service, as the app's QdriveConnService is one. */
	public static class Host extends Service implements QD_LinkManagerInterface {
		/**
		 * Filled by the listener callbacks and drained by the tests with 3 s polls, so a missing
		 * callback fails as a comparison with null.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		public IBinder onBind(Intent intent) {
			// Null is enough, because the test calls this instance directly.
			return null;
		}

		/**
		 * All seven values joined with commas and compared as one string.
		 */
		public void notifyHuInfo(String a, String b, String c, String d, String e, String f, String g) {
			events.add("huinfo " + a + "," + b + "," + c + "," + d + "," + e + "," + f + "," + g);
		}

		public void notifyConnect(int type) {
			events.add("connect " + type);
		}

		public void notifyDisconnect(int type) {
			events.add("disconnect " + type);
		}

		public void notifyLinkUpgrade(String version, String fac, String type) {
			events.add("upgrade " + version + "," + fac + "," + type);
		}

		/**
		 * The remaining callbacks are left empty because no test checks them.
		 */
		public void notifyBigDifferent(int flag) {
		}

		public void notifyAppIconByID(Object o, String id) {
		}

		public void notifyAppIconByIDList(Object o, List<String> ids) {
		}

		public void notifyAppList(Object o) {
		}

		public void notifyAppFile(Object o, String id) {
		}

		public void notifySendUpgradeRet(int ret) {
		}

		public void notifyLinkErrorMain() {
		}

		public void notifyLinkSuccessMain() {
		}

		public void notifyLinkSuccessMain(String ip) {
		}

		public void notifyPirate(boolean p) {
		}

		public void notifyPlatformMain(String p) {
		}

		public void notifyLinkWaitMain() {
		}

		public void notifyGetBTAddressMain() {
		}

		public void notifyMirrorFragment(int action) {
		}

		public void notifyShowPerms(int act) {
		}

		public void notifyPhoneToCarAdbCopy(AdbCopy msg) {
		}

		public void notifyPhoneToCarSendPackageResult(int result) {
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private LoopbackHttpServer server;
	private Host host;
	private HeadUnitWifi car;
	private ServiceController<QD_H264Service> h264;

	@Before
	public void linkUp() throws Exception {
		server = LoopbackHttpServer.start(0);
		// granted at install on a device: the manifest asks for it
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
		// One AssisService binder answers both actions. The second action is the one passed to
		// setServerActionName below.
		IBinder stub = Robolectric.buildService(AssisService.class).create().get().onBind(null);
		for (String action : new String[] { "com.neusoft.ssp.aidl.service", "com.neusoft.ssp.intlqdriveassistant.service" }) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
					new ComponentName(app, AssisService.class), stub);
		}
		h264 = Robolectric.buildService(QD_H264Service.class).create();
		// The controller is kept so that mirrorRequestsEndWithTheMirrorService can destroy the
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QD_H264Service.class), h264.get().onBind(null));
		host = Robolectric.buildService(Host.class).create().get();
		QD_LinkManager lm = QD_LinkManager.getInstance(host, Activity.class, QD_DBUtil.getInstance(app, R.raw.linkmanager, "1801.3101"));
		lm.setServerActionName("com.neusoft.ssp.intlqdriveassistant.service");
		lm.setListener(host);
		lm.init("", "", "");
		// Runs work the binds and init posted to the main looper before the car connects.
		shadowOf(Looper.getMainLooper()).idle();
		car = new HeadUnitWifi();
		car.connect(5000);
		// The Wi-Fi connect must reach the listener as type 1 within 3 s, or every test fails in
		// setup.
		assertEquals("connect 1", host.events.poll(3, TimeUnit.SECONDS));
	}

	@After
	public void linkDown() throws Exception {
		if (car != null) {
			car.close();
		}
		if (QD_LinkManager.qdlm != null) {
			QD_LinkManager.qdlm.stopLink();
		}
		// The link is stopped first, then the upgrade and H264 APIs.
		SSP_LIBUPGRADE_API.getInstance().stopWork();
		SSP_H264_A_API.getInstance().stopWork();
		// the assistant API is a singleton: back to its defaults for the next test
		SSP_ASSISTANT_QDRIVE_API.getInstance().setAllServiceName("com.neusoft.ssp.aidl.service");
		SSP_ASSISTANT_QDRIVE_API.getInstance().setOnAidlServiceConnect(null);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		// Nulling the singletons makes the next test's getInstance build new ones; nohuinfo goes
		// back to true.
		setStatic(QD_DBUtil.class, "dbu", null);
		setStatic(QD_LinkManager.class, "nohuinfo", true);
		setStatic(AssisApi.class, "instance", null);
		// headUnitInfoIsLookedUpInTheConfigDatabase sets these statics, so they are cleared here.
		QD_LinkManager.VEHICLEFACTORYNAME = "";
		QD_LinkManager.VEHICLETYPE = "";
	}

	/**
	 * Writes a private static field by reflection; null as the target selects the static field.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The car's next frame of funcId, its first payload decoded with format. */
	private Object[] reply(String funcId, String format) throws Exception {
		// Polls for up to 5 s. Each 100 ms read idles the main looper so that replies sent from it
		// go out, and frames with other funcIds are skipped.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			DataParser frame = car.next(100);
			shadowOf(Looper.getMainLooper()).idle();
			if (frame != null && funcId.equals(frame.getFuncID())) {
				assertEquals(APP, frame.getAppID());
				// A null format only waits for the frame, as for phoneinitok, which carries
				// nothing checked.
				return format == null ? new Object[0] : SSPProtocol.getInstance().sspDataGetBaseType_x64(frame.getDatas()[0], format);
			}
		}
		throw new AssertionError("no " + funcId);
	}

	private void sendHuInfo() throws Exception {
		car.send(HeadUnitWifi.request(3, APP, "HUINFO", "(sssss)", "1804.1901/1", "003", "22D", "10D", "{}"));
	}

	@Test
	public void headUnitInfoIsLookedUpInTheConfigDatabase() throws Exception {
		sendHuInfo();
		// Waiting for phoneinitok ensures HUINFO was handled before the events are polled.
		reply("phoneinitok", null);
		// The version loses its "/1" suffix, factory and type names come from the database rows
		// for codes 003 and 22D, and the raw codes and JSON follow.
		assertEquals("huinfo 1804.1901,Chery,M1D_DS,003,22D,10D,{}", host.events.poll(3, TimeUnit.SECONDS));
		assertEquals("upgrade 1804.1901,Chery,M1D_DS", host.events.poll(3, TimeUnit.SECONDS));
		assertEquals("Chery", QD_LinkManager.VEHICLEFACTORYNAME);
		assertEquals("M1D_DS", QD_LinkManager.VEHICLETYPE);
	}

	@Test
	public void activationIsRefusedByTheLicenceServer() throws Exception {
		sendHuInfo();
		reply("phoneinitok", null);
		// auth is sent only after HUINFO has been answered.
		car.send(HeadUnitWifi.request(4, APP, "auth", "(sssss)", "1234", "003", "22D", "10D", "test"));
		assertArrayEquals(new Object[] { 1 }, reply("authok", "i"));
	}

	@Test
	public void timeRequestIsAnsweredWithThePhonesTime() throws Exception {
		car.send(HeadUnitWifi.request(5, APP, "phonedatetimereq", "(s)", ""));
		Object[] time = reply("phonedatetimersp", "(iss)");
		// time[1] holds the date and time[2] holds the time with dashes, joined to match this
		// pattern.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		long sent = format.parse(time[1] + " " + time[2]).getTime();
		// Formatting now and parsing it back drops the milliseconds, as the reply has none, and
		// the two times may differ by under 5 s.
		assertTrue(Math.abs(format.parse(format.format(new Date())).getTime() - sent) < 5000);
	}

	@Test
	public void mirrorRequestsEndWithTheMirrorService() throws Exception {
		final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				asked.add(intent.getAction());
			}
		}, new IntentFilter("ACTION_MIRROR_SURPPORT"));
		car.send(HeadUnitWifi.request(6, "H264_A", "H264_SUPPORT_REQ", "(s)", ""));
		assertEquals("ACTION_MIRROR_SURPPORT", next(asked));
		// Once destroyed, the second request must give no broadcast within the 2 s that next()
		// waits.
		h264.destroy(); // unbound, the system destroys it
		car.send(HeadUnitWifi.request(7, "H264_A", "H264_SUPPORT_REQ", "(s)", ""));
		assertEquals(null, next(asked));
	}

	/** The queue's next entry within 2 s, the main looper idling meanwhile, or null. */
	private static String next(BlockingQueue<String> queue) throws Exception {
		// Each pass idles the main looper, so that broadcasts queued on it reach the receiver,
		// then waits up to 20 ms for an entry.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			String entry = queue.poll(20, TimeUnit.MILLISECONDS);
			if (entry != null) {
				return entry;
			}
		}
		return null;
	}
}
