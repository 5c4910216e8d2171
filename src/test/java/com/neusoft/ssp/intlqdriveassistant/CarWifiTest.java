package com.neusoft.ssp.intlqdriveassistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.api.SSP_H264_A_API;
import com.neusoft.ssp.api.SSP_LIBUPGRADE_API;
import com.neusoft.ssp.intlqdriveassistant.activity.ConnectActivity;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.ssp.qdrive.QD_LinkManager;

import headunit.HeadUnitWifi;
import standin.LoopbackHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** A car over Wi-Fi through the app as the start joins it: mirroring, the input helper's port, a package request. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarWifiTest {
	private LoopbackHttpServer server;
	private HeadUnitWifi car;

	@Before
	public void link() throws Exception {
		server = LoopbackHttpServer.start(0);
		SSP_H264_A_API.getInstance().stopWork(); // a fresh process: an earlier start's bindings are gone
		SSP_LIBUPGRADE_API.getInstance().stopWork();
		RunApp.startApp();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows storage
		car = new HeadUnitWifi(); // finds the phone on UDP 18463, then connects over TCP
		car.connect(5000);
		RunApp.run(500);
	}

	@After
	public void unlink() throws Exception {
		if (QD_LinkManager.qdlm != null) {
			QD_LinkManager.qdlm.stopLink();
		}
		car.close();
		server.stop();
	}

	/** The app's next frame of appId and funcId, its first payload decoded with format. */
	private Object[] reply(String appId, String funcId, String format) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			DataParser frame = car.next(50);
			RunApp.run(0);
			if (frame != null && appId.equals(frame.getAppID()) && funcId.equals(frame.getFuncID())) {
				return SSPProtocol.getInstance().sspDataGetBaseType_x64(frame.getDatas()[0], format);
			}
		}
		throw new AssertionError("no " + funcId);
	}

	/** The link screen's next request of the screen capture within 3 s, or null. */
	private static ShadowActivity.IntentForResult captureRequest() throws Exception {
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
			RunApp.run(100);
			ShadowActivity.IntentForResult ask = ConnectActivity.ma == null ? null : shadowOf(ConnectActivity.ma).getNextStartedActivityForResult();
			if (ask != null && ask.requestCode == 123) {
				return ask;
			}
		}
		return null;
	}

	@Test
	public void carMirrorsOverWifi() throws Exception {
		// the user's consent to the capture is answered on the Wi-Fi link; then the car's arguments and play start it
		car.send(HeadUnitWifi.request(1, "H264_A", "H264_SUPPORT_REQ", "(s)", ""));
		// the new link screen asks when it resumes after its worker thread prepared the capture;
		// had it resumed first (a race of the app's), the user brings it to the front
		ShadowActivity.IntentForResult ask = captureRequest();
		if (ask == null) {
			RunApp.launch(new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class));
			ask = captureRequest();
		}
		assertEquals(123, ask.requestCode);
		shadowOf(ConnectActivity.ma).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
		assertEquals(1, reply("H264_A", "H264_SUPPORT_RSP", "i")[0]);
		car.send(HeadUnitWifi.request(2, "H264_A", "SCREEN_CAP_ARGS", "(iiiiiiiiii)", 1280, 720, 5, 4, 3, 0, 0, 30, 2000000, 2));
		car.send(HeadUnitWifi.request(3, "H264_A", "MIRROR_PLAY", "(s)", ""));
		RunApp.run(1000);
		assertEquals("capture 1280x720 type:983041", ShadowLog.getLogsForTag("MiScreenCapture").get(0).msg);

		// the input helper's port is free at each request, the car linking again included
		for (int flow = 4; flow < 6; flow++) {
			car.send(HeadUnitWifi.request(flow, "H264_A", "START_OMS_REQ", "(s)", ""));
			assertEquals(0, reply("H264_A", "START_OMS_RSP", "i")[0]);
		}

		// the car asks for its package when none is announced: status 1, the missing file
		car.send(HeadUnitWifi.request(6, "SSP_UPGRADE", "UPGRADE_START", "s", "com.car"));
		assertEquals(1, reply("SSP_UPGRADE", "UPG_PACKAGE", "(isiiss)")[0]);
	}
}
