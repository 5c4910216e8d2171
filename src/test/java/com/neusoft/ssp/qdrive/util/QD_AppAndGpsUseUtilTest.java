/*
 * Runs the usage reporter and a USB-linked car session under Robolectric, then checks what the
 * reporter hands to its two report clients. The client singletons keep their records in lists,
 * which the test reads as `sent` and `collected`. The reporter is started and allowed to bind.
 * Then the link manager is wired to in-process services, and a simulated head unit plugs in, sends
 * its info, turns on mirroring and unplugs. After each step, `waitFor` checks the exact record
 * counts and the record fields. The `@After` method puts the static state back so that later tests
 * start fresh.
 */
package com.neusoft.ssp.qdrive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.provider.Settings;

import com.neusoft.hclink.aoa.ScmanagerServer;
import com.neusoft.ssp.api.SSP_ASSISTANT_QDRIVE_API;
import com.neusoft.ssp.api.SSP_H264_A_API;
import com.neusoft.ssp.api.SSP_LIBUPGRADE_API;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.assis2.core.AssisService;
import com.neusoft.ssp.downloadfile.bean.AliLinkEnd;
import com.neusoft.ssp.downloadfile.bean.AliLinkStart;
import com.neusoft.ssp.downloadfile.bean.AliUseApp;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.qdrive.QD_LinkManager;
import com.neusoft.ssp.qdrive.QD_LinkManagerTest;
import com.neusoft.ssp.qdrive.service.QD_H264Service;
import com.ssplink.datacollect.data.DataCollectExecutor;
import com.ssplink.datacollect.netty.bean.LinkOff;
import com.ssplink.datacollect.netty.bean.LinkOn;
import com.ssplink.datacollect.netty.bean.SubAppUse;
import com.ssplink.datacollect.take.Param;
import com.zenlara.qdriver.netty.QDriverNettyClient;

import headunit.HeadUnitUsb;
import headunit.HeadUnitWifi;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoopbackHttpServer;

/**
 * The usage reporter as the README's example sets it up in a qdrive host, then a car linked over
 * USB through QD_LinkManager: the link layer's events become the records of the report clients.
 */
@RunWith(RobolectricTestRunner.class)
public class QD_AppAndGpsUseUtilTest {

	/** A qdrive host that hands the car's head-unit info to the reporter. */
	public static class ReportingHost extends QD_LinkManagerTest.Host {
		/**
		 * Forwards everything except `fac` and `type`, so the reporter gets its car-factory,
		 * car-type and head-unit ids from the car's `HUINFO` frame.
		 */
		@Override
		public void notifyHuInfo(String version, String fac, String type, String carFactory, String carType, String huType, String extra) {
			QD_AppAndGpsUseUtil.getInstance(this).setHUINFO(version, carFactory, carType, huType, extra);
		}
	}

	/**
	 * Started inside the test and stopped in `reset`.
	 */
	private LoopbackHttpServer server;
	/**
	 * These are the singletons' own lists, not copies, so `clear()` here empties the clients'
	 * records, and records persist from one test to the next unless cleared.
	 */
	private final List<Object> sent = QDriverNettyClient.getInstance().records;
	private final List<Object> collected = DataCollectExecutor.instance().records;

	/**
	 * Polls every 20 ms for up to 5 s, idling the main looper on each turn so that posted work
	 * (such as the collector's bind callback) runs. It stops early once both lists reach their
	 * counts. It then asserts exact equality, so an extra record fails too. For example,
	 * `waitFor(2, 2)` passes only when each list holds exactly two records.
	 */
	private void waitFor(int sentCount, int collectedCount) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; (sent.size() < sentCount || collected.size() < collectedCount)
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(sentCount, sent.size());
		assertEquals(collectedCount, collected.size());
	}

	/**
	 * Undoes the static state one test leaves behind in the listeners, workers and service names.
	 */
	@After
	public void reset() throws Exception {
		AssisApi.setAppUseListener(null);
		SSP_LIBUPGRADE_API.getInstance().stopWork();
		SSP_H264_A_API.getInstance().stopWork();
		SSP_ASSISTANT_QDRIVE_API.getInstance().setAllServiceName("com.neusoft.ssp.aidl.service");
		SSP_ASSISTANT_QDRIVE_API.getInstance().setOnAidlServiceConnect(null);
		server.stop();
		QD_LinkManager.VEHICLEFACTORYNAME = QD_LinkManager.VEHICLETYPE = "";
		// Each row holds a class, a static field name and the value to restore. Nulling a
		// singleton field makes the next `getInstance` build a new object.
		for (Object[] f : new Object[][] { { QD_DBUtil.class, "dbu", null }, { QD_LinkManager.class, "nohuinfo", true }, { AssisApi.class, "instance", null } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, f[2]);
		}
	}

	@Test
	public void linkStartMirroringAndLinkEndReachTheReportClientsWithTheHeadUnitsId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = LoopbackHttpServer.start(0);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.READ_PHONE_STATE);
		// the host starts: the reporter, as in the README
		QD_AppAndGpsUseUtil reporter = QD_AppAndGpsUseUtil.getInstance(app);
		// The factory, type and head-unit ids given here are the same ones the car later sends in
		// `HUINFO`.
		reporter.getInfo("003", "22D", "10D", "");
		reporter.setAppUseSituation();
		waitFor(3, 1); // the collect service bound: the last run's app end, this app start, the last link end
		// After clearing, the link's records start at index 0 in both lists.
		sent.clear();
		collected.clear();

		// then its link manager, as QD_LinkManagerTest joins it, over USB
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AssisService.class),
				Robolectric.buildService(AssisService.class).create().get().onBind(null));
		// These two services are matched by their `Intent` rather than by component only.
		for (Class<? extends Service> cls : new Class[] { QD_H264Service.class, ScmanagerServer.class }) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls),
					Robolectric.buildService(cls).create().get().onBind(null));
		}
		ReportingHost host = Robolectric.buildService(ReportingHost.class).create().get();
		// The database is the bundled raw `linkmanager` resource, with version string `1801.3101`.
		QD_LinkManager lm = QD_LinkManager.getInstance(host, Activity.class, QD_DBUtil.getInstance(app, R.raw.linkmanager, "1801.3101"));
		lm.setServerActionName("com.neusoft.ssp.intlqdriveassistant.service");
		lm.setListener(host);
		lm.init("", "", "");
		// Lets the posted bind callbacks run before the link starts.
		shadowOf(Looper.getMainLooper()).idle();

		// the car is plugged in
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		UsbAccessory accessory = new UsbAccessory("car", "headunit", "", "1.0", "", "1");
		// The accessory counts as attached and already permitted, so opening it needs no dialog.
		shadowOf(usb).setAttachedUsbAccessory(accessory);
		shadowOf(usb).grantPermission(accessory);
		Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
		HeadUnitUsb car = new HeadUnitUsb();
		lm.startLink();
		car.plugIn();
		// Polls for up to 3 s, idling the looper, until the USB connection is flagged. The assert
		// below fails if it never is.
		for (long end = System.currentTimeMillis() + 3000; !AssisApi.usbConnectFlag && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(AssisApi.usbConnectFlag);

		// the car's first frame, its head-unit info, starts the link
		car.sendAppMessage(HeadUnitWifi.request(3, "QDRIVE_ASSISTANT", "HUINFO", "(sssss)", "1804.1901/1", "003", "22D", "10D", "{\"huid\":\"HU-7F3A\"}"));
		// One link-start record reaches each client, and both give `10D` as `HU`.
		waitFor(1, 1);
		assertEquals("10D", ((AliLinkStart) sent.get(0)).HU);
		assertEquals("10D", ((LinkOn) collected.get(0)).hU);
		// Waits, without asserting, until the reporter no longer reports missing head-unit info.
		for (long end = System.currentTimeMillis() + 3000; QD_AppAndGpsUseUtil.nohuinfo && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}

		// mirroring turns on: a use of the mirror app AF0
		car.send(HeadUnitUsb.screenRequest(1, 3));
		car.send(HeadUnitUsb.control(12, 1));
		// The two frames together lead to one use record of app `AF0` in each client.
		waitFor(2, 2);
		assertEquals("AF0 10D", ((AliUseApp) sent.get(1)).AppId + " " + ((AliUseApp) sent.get(1)).HU);
		SubAppUse use = (SubAppUse) collected.get(1);
		// Only the collector's record carries `hUID`, which is taken from the `HUINFO` JSON.
		assertEquals("AF0 10D HU-7F3A", use.appId + " " + use.hU + " " + use.hUID);

		// the car is unplugged: the link ends
		car.unplug();
		waitFor(3, 3);
		assertEquals("HU-7F3A", ((AliLinkEnd) sent.get(2)).HUID);
		LinkOff off = (LinkOff) collected.get(2);
		// The session id is the one `DataCollectExecutor.start` wrote into `Param.sessionId` when
		// the reporter bound.
		assertEquals("HU-7F3A " + Param.sessionId, off.hUID + " " + off.sessionID);
	}
}
