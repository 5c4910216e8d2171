package com.neusoft.ssp.intlqdriveassistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.intlqdriveassistant.activity.ConnectActivity;
import com.neusoft.ssp.intlqdriveassistant.util.AppUtil;
import com.neusoft.ssp.intlqdriveassistant.util.PreferenceUtil;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.ssp.qdrive.QD_LinkManager;

import headunit.HeadUnitUsb;
import headunit.HeadUnitWifi;
import standin.LoopbackHttpServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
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
		org.robolectric.shadows.ShadowLog.stream = System.out;
		RunApp.startApp();
		RunApp.plugInUsb();
		car = RunApp.car;
		assertTrue(AssisApi.usbConnectFlag);
	}

	@After
	public void unplug() throws Exception {
		Constant.VEHICLEFACTORYNAME = ""; // the disable poll stops asking
		Constant.VEHICLETYPE = "";
		Thread.sleep(300);
		if (QD_LinkManager.qdlm != null) {
			QD_LinkManager.qdlm.stopLink();
		}
		AssisApi.usbConnectFlag = false; // the unplugged accessory's state, as the next start finds it
		server.stop();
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

	private void sendHuInfo() throws Exception {
		car.sendAppMessage(HeadUnitWifi.request(3, APP, "HUINFO", "(sssss)", "1804.1901/1", "003", "22D", "10D", "{\"huid\":\"10D\"}"));
		reply("phoneinitok", null);
	}

	@Test
	public void usbStartReachesTheHandshakeAndStoresTheHeadUnitInfo() throws Exception {
		assertEquals("HU-1.0", com.neusoft.hclink.aoa.HCLinkApplication.getInstance(RuntimeEnvironment.getApplication()).getCarVesion());
		sendHuInfo();
		assertEquals("Chery", Constant.VEHICLEFACTORYNAME);
		assertEquals("M1D_DS", Constant.VEHICLETYPE);
		assertEquals("Chery", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "fac", ""));
		assertEquals("10D", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "huid", ""));
	}

	@Test
	public void grantedCaptureStartsWithTheCarsArguments() throws Exception {
		car.send(HeadUnitUsb.control(16, 3)); // can the phone mirror H.264?
		RunApp.run(1500);
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(ConnectActivity.ma).getNextStartedActivityForResult();
		assertEquals(123, ask.requestCode);
		shadowOf(ConnectActivity.ma).receiveResult(ask.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
		byte[] support = car.next(0, 16, 3000);
		assertEquals(1, com.neusoft.hclink.aoa.Utilities.byteArrayToInt(support, 192));
		car.send(HeadUnitUsb.screenRequest(1, 3));
		car.send(HeadUnitUsb.control(12, 1)); // play
		RunApp.run(1000);
		// the capture is built and started with the car's arguments; the projection and encoder are the device's
		assertEquals("capture 800x480 type:983041", org.robolectric.shadows.ShadowLog.getLogsForTag("MiScreenCapture").get(0).msg);
	}

	@Test
	public void carDisconnectEndsTheSession() throws Exception {
		car.unplug();
		for (long end = System.currentTimeMillis() + 3000; QD_LinkManager.qdlm != null && System.currentTimeMillis() < end; Thread.sleep(20)) {
		}
		assertEquals(null, QD_LinkManager.qdlm);
		// the main looper is not idled: its receivers would end the process
		boolean exit = false;
		for (android.content.Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			exit |= "exitapp".equals(sent.getAction());
		}
		assertTrue(exit);
	}

	@Test
	public void appListHoldsTheChosenApps() throws Exception {
		MApplication.getInstance().addChoosedAppList(AppUtil.getAppInfos());
		car.sendAppMessage(HeadUnitWifi.request(6, APP, "ASSISTANT-01", "(s)", ""));
		Object[] list = reply("ASSISTANT-01", "(iiv)");
		assertEquals(1, list[1]);
		Object[] app = SSPProtocol.getInstance().sspDataIterLoop_x64(new Handle_x64((String) list[2]), 0, "(sisss)");
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), app[0]);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), app[2]);
	}

	@Test
	public void iconRequestGetsAPng() throws Exception {
		MApplication.getInstance().addChoosedAppList(AppUtil.getAppInfos());
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		car.sendAppMessage(HeadUnitWifi.request(7, APP, "ASSISTANT-05", "s", pkg));
		Object[] icon = reply("ASSISTANT-05", "(isis)");
		assertEquals(pkg, icon[1]);
		assertEquals(1, icon[2]);
		byte[] png = Base64.decode((String) icon[3], Base64.NO_WRAP);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
	}
}
