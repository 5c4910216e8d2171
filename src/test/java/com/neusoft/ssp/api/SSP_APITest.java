/*
 * The SSP API singletons bind a service by the action "com.neusoft.ssp.aidl.service", and
 * Robolectric resolves that bind to Link. Link records callbacks per app id and the frames sent.
 * fromCar parses a car frame and calls onRecv on the callback registered under its app id, so a
 * reply made inside the listener is already in link.sent when fromCar returns. Each API gets its
 * context and listener before startWork, and the main looper is idled so the bind completes and
 * registration happens.
 */
package com.neusoft.ssp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.aidl.MyAIDL;
import com.neusoft.ssp.aidl.MyAIDLCallback;
import com.neusoft.ssp.protocol.SSPProtocol;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SSP APIs bind the app's AIDL service, register under their app id, get the car's
 * requests through it and reply through it.
 */
@RunWith(RobolectricTestRunner.class)
public class SSP_APITest {

	/**
	 * Test-only service binder, until the link layer's AssisStub exists: keeps what is registered
	 * and sent, and hands a car's frame to the callback under its app id as MyAIDL asks.
	 */
	static class Link extends MyAIDL.Stub {
		/**
		 * A null callback removes the app id, and the stopWork check depends on that.
		 */
		final Map<String, MyAIDLCallback> callbacks = new HashMap<>();
		final List<String> sent = new ArrayList<>();

		@Override
		public void send(String frame) {
			sent.add(frame);
		}

		@Override
		public void regist(String appId, MyAIDLCallback callback) {
			if (callback == null) {
				callbacks.remove(appId);
			} else {
				callbacks.put(appId, callback);
			}
		}

		void fromCar(String frame) throws RemoteException {
			DataParser parser = parse(frame);
			// A frame whose app id has no registered callback fails with a NullPointerException.
			callbacks.get(parser.getAppID()).onRecv(parser.getAppID(), parser.getFuncID(), parser.getFlowID(), parser.getDatas());
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private final Link link = new Link();

	private final SSPProtocol ssp = SSPProtocol.getInstance();

	static DataParser parse(String frame) {
		DataParser parser = new DataParser();
		assertTrue(frame, parser.parse(frame.getBytes(StandardCharsets.UTF_8)));
		return parser;
	}

	@Before
	public void serveTheLink() {
		// The bind intent carries the app's own package and must match the intent the APIs bind
		// with, or no binder is handed back.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.neusoft.ssp.aidl.service").setPackage(app.getPackageName()),
				new ComponentName(app, "com.neusoft.ssp.assis2.core.AssisService"), link);
	}

	@Test
	public void aRequestReachesTheListenerAndTheReplyGoesBackOnItsFlow() throws Exception {
		final SSP_LIBUPGRADE_API api = SSP_LIBUPGRADE_API.getInstance();
		api.setContext(app);
		api.setListener(new LIBUPGRADE_RequestListener() {
			@Override
			public void notifyAppFileToCar(Object data) {
				api.replyAppFileToCar(data, 0, "pkg", 10, 4, "lib.bin", "QUJD");
			}

			@Override
			public void notifyUPGRADE_RESULT(Object data, int htb) {
			}

			@Override
			public void notifyUPG_PACKAGE_ACK(Object data) {
			}
		});
		assertTrue(api.startWork());
		shadowOf(Looper.getMainLooper()).idle();

		// The single datum is a string "com.car", encoded with format "s" and turned into text by
		// getStr_x64.
		link.fromCar(DataParser.createData(9, "SSP_UPGRADE", "UPGRADE_START", ssp.getStr_x64(ssp.sspDataNewBaseType_x64("s", "com.car"))));
		DataParser reply = parse(link.sent.get(0));
		assertEquals(9, reply.getFlowID());
		assertEquals("SSP_UPGRADE", reply.getAppID());
		assertEquals("UPG_PACKAGE", reply.getFuncID());
		// Decoding with "(isiiss)" gives int, string, int, int, string, string, matching the reply
		// arguments 0, "pkg", 10, 4, "lib.bin", "QUJD" in order.
		assertArrayEquals(new Object[] { 0, "pkg", 10, 4, "lib.bin", "QUJD" }, ssp.sspDataGetBaseType_x64(reply.getDatas()[0], "(isiiss)"));

		api.stopWork();
		assertFalse(link.callbacks.containsKey("SSP_UPGRADE"));
	}

	@Test
	public void theAssistantRegistersUnderItsAppIdAndPassesOnFuncIdsItDoesNotKnow() throws Exception {
		final List<String> calls = new ArrayList<>();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
		SSP_ASSISTANT_QDRIVE_API assistant = SSP_ASSISTANT_QDRIVE_API.getInstance();
		assistant.setContext(app);
		assistant.setAppId("CHERY_ASSISTANT");
		// The proxy records the name of each listener method called, so the test needs no
		// knowledge of the interface's other methods.
		assistant.setListener((ASSISTANT_QDRIVE_RequestListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ASSISTANT_QDRIVE_RequestListener.class }, (proxy, method, args) -> calls.add(method.getName())));
		SSP_VOICE_API voice = SSP_VOICE_API.getInstance();
		voice.setContext(app);
		// The voice API takes its app id from the assistant, so voice requests arrive in frames
		// under CHERY_ASSISTANT.
		voice.setAppId(assistant);
		voice.setListener(new VOICE_RequestListener() {
			@Override
			public void notifyStartVR(Object data) {
				calls.add("voice notifyStartVR");
			}

			@Override
			public void notifyStopVR(Object data) {
			}

			@Override
			public void notifyEndVR(Object data) {
			}
		});
		assertTrue(assistant.startWork());
		assertTrue(voice.startWork());
		shadowOf(Looper.getMainLooper()).idle();

		link.fromCar(DataParser.createData(1, "CHERY_ASSISTANT", "ASSISTANT-EXIT"));
		link.fromCar(DataParser.createData(2, "CHERY_ASSISTANT", "startvr_req"));
		// ASSISTANT-EXIT reaches the assistant's notifyConnectExit. The assistant does not handle
		// startvr_req itself, and it ends at the voice listener.
		assertEquals("[notifyConnectExit, voice notifyStartVR]", calls.toString());
		assistant.stopWork();
		voice.stopWork();
	}
}
