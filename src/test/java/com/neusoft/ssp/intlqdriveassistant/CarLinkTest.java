package com.neusoft.ssp.intlqdriveassistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.neusoft.hclink.aoa.HCLink;
import com.neusoft.hclink.aoa.Utilities;
import com.neusoft.parse.DataParser;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.intlqdriveassistant.activity.ConnectActivity;
import com.neusoft.ssp.intlqdriveassistant.service.QdriveConnService;
import com.neusoft.ssp.intlqdriveassistant.util.AppUtil;
import com.neusoft.ssp.intlqdriveassistant.util.PreferenceUtil;
import com.neusoft.ssp.intlqdriveassistant.util.ServerControlUtil;
import com.neusoft.ssp.intlqdriveassistant.widget.PiratedDialog;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.ssp.qdrive.QD_LinkManager;
import com.neusoft.ssp.qdrive.util.QD_ServerControlUtil;

import headunit.HeadUnitUsb;
import headunit.HeadUnitWifi;
import standin.LoopbackHttpServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The car through the app as the start joins it: USB start, QdriveConnService's answers to the head unit. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarLinkTest {
	private static final String APP = "QDRIVE_ASSISTANT";
	private LoopbackHttpServer server;
	private HeadUnitUsb car;

	@Before
	public void plugIn() throws Exception {
		server = LoopbackHttpServer.start(0);
		RunApp.startApp();
		RunApp.plugInUsb();
		car = RunApp.car;
		assertTrue(AssisApi.usbConnectFlag);
	}

	@After
	public void unplug() throws Exception {
		Constant.VEHICLEFACTORYNAME = ""; // the disable poll stops asking
		Constant.VEHICLETYPE = "";
		field(ServerControlUtil.class, "runningFlag").set(field(ServerControlUtil.class, "instance").get(null), false); // this start's poll ends
		Thread.sleep(300);
		if (QD_LinkManager.qdlm != null) { // answers still on their way land while the car is there
			shadowOf(Looper.getMainLooper()).idle();
			QD_LinkManager.qdlm.stopLink();
		}
		// the next start finds a fresh process: no accessory, no server verdict, no car-side poll
		Object carPoll = field(QD_ServerControlUtil.class, "instance").get(null);
		if (carPoll != null) {
			field(QD_ServerControlUtil.class, "lm").set(carPoll, null);
			field(QD_ServerControlUtil.class, "runningFlag").set(carPoll, false);
			field(QD_ServerControlUtil.class, "instance").set(null, null);
		}
		field(QD_LinkManager.class, "nohuinfo").set(null, true);
		AssisApi.usbConnectFlag = false;
		AssisApi.serverControl = HCLink.serverControl = false;
		server.stop();
	}

	private static java.lang.reflect.Field field(Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The app's next QDRIVE_ASSISTANT message of funcId over USB, its first payload decoded with format. */
	private Object[] reply(String funcId, String format) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			DataParser frame = car.nextAppMessage(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (frame != null && APP.equals(frame.getAppID()) && funcId.equals(frame.getFuncID())) {
				return format == null ? null : SSPProtocol.getInstance().sspDataGetBaseType_x64(frame.getDatas()[0], format);
			}
		}
		throw new AssertionError("no " + funcId);
	}

	/**
	 * One USB session through every job (each plugged-in session leaves link threads behind, and
	 * the app's own disconnect path ends the process): mirroring, app list, icon, head-unit info,
	 * the licence check, the car's disconnect.
	 */
	@Test
	public void carThroughTheApp() throws Exception {
		// the USB start reached the handshake
		assertEquals("HU-1.0", com.neusoft.hclink.aoa.HCLinkApplication.getInstance(RuntimeEnvironment.getApplication()).getCarVesion());

		// the car ends the session with ASSISTANT-EXIT; plugged in again, it links again
		car.sendAppMessage(HeadUnitWifi.request(2, APP, "ASSISTANT-EXIT", "(s)", ""));
		for (long end = System.currentTimeMillis() + 3000; QD_LinkManager.qdlm != null && System.currentTimeMillis() < end; ) {
			RunApp.run(20);
		}
		assertFalse(AssisApi.usbConnectFlag);
		RunApp.plugInUsb();
		car = RunApp.car;
		assertTrue(AssisApi.usbConnectFlag);

		// mirroring: the user grants the capture, the car's play starts it with the car's arguments
		car.send(HeadUnitUsb.control(16, 3)); // can the phone mirror H.264?
		RunApp.run(1500);
		ShadowActivity.IntentForResult ask = shadowOf(ConnectActivity.ma).getNextStartedActivityForResult();
		assertEquals(123, ask.requestCode);
		shadowOf(ConnectActivity.ma).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
		RunApp.run(200); // the answer goes to the USB link as a broadcast
		assertEquals(1, Utilities.byteArrayToInt(car.next(0, 16, 3000), 192));
		car.send(HeadUnitUsb.screenRequest(1, 3));
		car.send(HeadUnitUsb.control(12, 1)); // play
		RunApp.run(1000);
		// MediaProjection and the encoder are the device's: the path ends at the capture thread
		assertEquals("capture 800x480 type:983041", ShadowLog.getLogsForTag("MiScreenCapture").get(0).msg);

		// the car's app list holds the apps chosen in the App page
		MApplication.getInstance().addChoosedAppList(AppUtil.getAppInfos());
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		car.sendAppMessage(HeadUnitWifi.request(6, APP, "ASSISTANT-01", "(s)", ""));
		Object[] list = reply("ASSISTANT-01", "(iiv)");
		assertEquals(1, list[1]);
		Object[] app = SSPProtocol.getInstance().sspDataIterLoop_x64(new Handle_x64((String) list[2]), 0, "(sisss)");
		assertEquals(pkg, app[0]);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), app[2]);

		// an icon request gets a PNG
		car.sendAppMessage(HeadUnitWifi.request(7, APP, "ASSISTANT-05", "s", pkg));
		Object[] icon = reply("ASSISTANT-05", "(isis)");
		assertEquals(pkg, icon[1]);
		byte[] png = Base64.decode((String) icon[3], Base64.NO_WRAP);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));

		// the car's head-unit info is stored
		car.sendAppMessage(RunApp.HUINFO);
		reply("phoneinitok", null);
		assertEquals("Chery", Constant.VEHICLEFACTORYNAME);
		assertEquals("M1D_DS", Constant.VEHICLETYPE);
		assertEquals("10D", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "huid", ""));

		// the car is known: the disable poll asks the licence server, which refuses
		for (long end = System.currentTimeMillis() + 8000; !(ShadowDialog.getLatestDialog() instanceof PiratedDialog) && System.currentTimeMillis() < end; ) {
			RunApp.run(100);
		}
		assertTrue(ShadowDialog.getLatestDialog() instanceof PiratedDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(HCLink.serverControl);

		// the car goes away: notifyDisconnect's uninitConn stops the link and its service
		car.unplug();
		for (long end = System.currentTimeMillis() + 3000; QD_LinkManager.qdlm != null && System.currentTimeMillis() < end; Thread.sleep(20)) {
		}
		assertEquals(null, QD_LinkManager.qdlm);
		boolean stopped = false;
		for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
			stopped |= service.getComponent() != null && QdriveConnService.class.getName().equals(service.getComponent().getClassName());
		}
		assertTrue(stopped);
		// then the app is told to exit (its receivers would end the process: the looper is not run),
		// from the link thread, right after the service stops
		boolean exit = false;
		for (long end = System.currentTimeMillis() + 3000; !exit && System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (Intent sent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
				exit |= "exitapp".equals(sent.getAction());
			}
		}
		assertTrue(exit);
	}
}
