/*
 * Robolectric tests that drive several SSP API singletons end to end, from the car's request to
 * the car's reply. Setup binds one AssisService binder to both service actions, connects AssisApi
 * and opens a HeadUnitWifi link, then waits for connectSuccess. Each test installs a proxy
 * listener that answers one notify method, starts the API with start, has the car send a request
 * frame, and decodes the reply payload with SSPProtocol format strings. The started list is shared
 * state: start fills it, and teardown stops each entry before closing the car link and
 * disconnecting AssisApi.
 */
package com.neusoft.ssp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.assis2.core.AssisService;
import com.neusoft.ssp.assis2.core.LinkListener;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;

import headunit.HeadUnitWifi;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SSP APIs other phone apps use, as such an app joins them: set a listener, startWork, and
 * the car's requests for the app id come over the running Wi-Fi link (AssisService's AssisStub)
 * and the replies go back to the stand-in car.
 */
@RunWith(RobolectricTestRunner.class)
public class SSP_LibraryAPITest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SSPProtocol ssp = SSPProtocol.getInstance();
	/**
	 * Holds the APIs this test started, for disconnect to stop. start appends only after startWork
	 * has returned true, so an API whose start failed the assertion is never stopped.
	 */
	private final List<SSP_API> started = new ArrayList<>();
	private AssisApi api;
	private HeadUnitWifi car;

	@Before
	public void connectTheCar() throws Exception {
		// Creates AssisService once and keeps its binder, so both actions registered below resolve
		// to this same service instance.
		IBinder stub = Robolectric.buildService(AssisService.class).create().get().onBind(null);
		for (String action : new String[] { "com.neusoft.ssp.aidl.service", "com.neusoft.ssp.intlqdriveassistant.service" }) {
			// The shadow hands this stub back for a bindService call whose intent has this action
			// and is limited to the app's own package.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()),
					new ComponentName(app, AssisService.class), stub);
		}
		api = AssisApi.getInstance(app, app.getPackageName());
		api.setSystemType("android");
		// This action must be one of the two registered above, or the bind would find no service.
		api.setServiceAction("com.neusoft.ssp.intlqdriveassistant.service");
		// Idling the main looper runs the pending bind callbacks, so the service connection exists
		// before connectDevice is called.
		shadowOf(Looper.getMainLooper()).idle();
		// Only connectSuccess counts this latch down, and the other link callbacks ignore their
		// events.
		final CountDownLatch connected = new CountDownLatch(1);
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
		// Setup fails unless connectSuccess arrives within three seconds of the car connecting.
		assertTrue(connected.await(3, TimeUnit.SECONDS));
	}

	@After
	public void disconnect() throws Exception {
		// Stops each started API while the link is still up, before the car socket closes.
		for (SSP_API started : this.started) {
			started.stopWork();
		}
		// The car is still null when setup failed before creating it.
		if (car != null) {
			car.close();
		}
		api.disconnectDevice();
	}

	/** A listener that runs reply with the arguments of the one method named; others do nothing. */
	private static <T> T listener(Class<T> type, final String method, final Consumer<Object[]> reply) {
		// The proxy matches by method name alone, so overloads share the reply, and every call
		// returns null. A method name is never empty, so passing an empty name gives a listener
		// that ignores every call.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
			if (m.getName().equals(method)) {
				reply.accept(args);
			}
			return null;
		}));
	}

	private void start(SSP_API sspApi) {
		sspApi.setContext(app);
		// startWork must report success, and idling then lets any work it posted to the main
		// looper run before the car sends anything.
		assertTrue(sspApi.startWork());
		shadowOf(Looper.getMainLooper()).idle();
		started.add(sspApi);
	}

	/** The car's next frame: the reply on flowId under appId and funcId; returns its payload. */
	private String reply(int flowId, String appId, String funcId) throws Exception {
		// The assertNotNull fails the test when no frame arrived within the wait.
		DataParser reply = car.next(3000);
		// Flow, app and function ids must all match the request, because the reply is routed back
		// on them.
		assertNotNull(reply);
		assertEquals(flowId, reply.getFlowID());
		assertEquals(appId, reply.getAppID());
		assertEquals(funcId, reply.getFuncID());
		// Only the first data element is returned, and it holds the whole encoded reply struct.
		return reply.getDatas()[0];
	}

	@Test
	public void weatherDetailRequestIsAnswered() throws Exception {
		final SSP_WEATHER_API weather = SSP_WEATHER_API.getInstance();
		// args[0] is the request token handed back to reply, while args[1] and args[2] are the
		// string and int of the "(si)" request. With "101010100" and 2 the week field becomes
		// "101010100/2".
		weather.setListener(listener(Weather_RequestListener.class, "notifyWeatherDetail", args -> {
			SSP_WEATHER_API.WeatherDetailData detail = weather.newWeatherDetailData();
			detail.week = args[1] + "/" + args[2];
			detail.maxTemp = "31";
			weather.replyWeatherDetailInfo(args[0], 0, detail);
		}));
		start(weather);
		car.send(HeadUnitWifi.request(11, "Weather", "WEATHER-C-06", "(si)", "101010100", 2));
		// The reply struct is one int followed by eleven strings: index 0 is the status 0, index 2
		// the week and index 7 maxTemp.
		Object[] values = ssp.sspDataGetBaseType_x64(reply(11, "Weather", "WEATHER-S-06"), "(isssssssssss)");
		assertEquals(0, values[0]);
		assertEquals("101010100/2", values[2]);
		assertEquals("31", values[7]);
	}

	@Test
	public void weatherWarningRequestIsAnswered() throws Exception {
		final SSP_WEATHER_API weather = SSP_WEATHER_API.getInstance();
		// args[1] is the single string field of the "s" request, copied into effectCity.
		weather.setListener(listener(Weather_RequestListener.class, "notifyWarnInfo", args -> {
			SSP_WEATHER_API.WarnData warn = weather.newWarnData();
			warn.effectCity = (String) args[1];
			warn.warnTitle = "storm";
			weather.replyWarnInfo(args[0], 0, warn);
		}));
		start(weather);
		car.send(HeadUnitWifi.request(12, "Weather", "WEATHER-C-08", "s", "101010100"));
		// The struct is one int and six strings, with effectCity at index 3 and warnTitle at index
		// 5.
		Object[] values = ssp.sspDataGetBaseType_x64(reply(12, "Weather", "WEATHER-S-08"), "(issssss)");
		assertEquals("101010100", values[3]);
		assertEquals("storm", values[5]);
	}

	@Test
	public void smsSendRequestGetsItsExecutionStatus() throws Exception {
		final SSP_MESSAGE_API sms = SSP_MESSAGE_API.getInstance();
		// args[1] arrives as a list decoded from the request's array, and args[2] is the text.
		// Each number yields one MsgExeData with exeStatus 1, and all of them go back with the
		// count 3.
		sms.setListener(listener(Message_RequestListener.class, "notifySendMsg", args -> {
			List<SSP_MESSAGE_API.MsgExeData> status = new ArrayList<>();
			for (Object number : (List<?>) args[1]) {
				SSP_MESSAGE_API.MsgExeData one = sms.newMsgExeData();
				one.msgNumber = (String) number;
				one.name = (String) args[2];
				one.exeStatus = 1;
				status.add(one);
			}
			sms.replyMsgSendExeStatus(args[0], status, 3);
		}));
		start(sms);
		// The numbers travel as an array handle whose elements are each a base "s" value, filling
		// the "v" slot of "(vs)".
		Handle_x64 numbers = ssp.sspDataNewArrayType_x64();
		ssp.dataAddArrayType_x64(numbers, ssp.sspDataNewBaseType_x64("s", "10086"));
		ssp.dataAddArrayType_x64(numbers, ssp.sspDataNewBaseType_x64("s", "10010"));
		car.send(HeadUnitWifi.request(12, "sms", "C-10-01", "(vs)", numbers, "on my way"));
		// "(vi)" splits the reply into the encoded status array and the int 3 passed to
		// replyMsgSendExeStatus.
		Object[] values = ssp.sspDataGetBaseType_x64(reply(12, "sms", "S-10-02"), "(vi)");
		assertEquals(3, values[1]);
		Handle_x64 status = new Handle_x64((String) values[0]);
		for (int i = 0; i < 2; i++) {
			// Each element decodes as "(sssiis)". Its first five fields must be the number, the
			// text that was set as name, an empty string, 0, and the exeStatus 1.
			Object[] one = ssp.sspDataIterLoop_x64(status, i, "(sssiis)");
			assertEquals(Arrays.asList(i == 0 ? "10086" : "10010", "on my way", "", 0, 1), Arrays.asList(one).subList(0, 5));
		}
	}

	@Test
	public void callLogRequestGetsTheLogs() throws Exception {
		final SSP_Call_New_API call = SSP_Call_New_API.getInstance();
		call.setListener(listener(Call_RequestListener.class, "notifyHCCallLog", args -> {
			SSP_Call_New_API.CallLogsBean log = call.callLogsBean();
			log.date = "2024-05-01 08:00";
			log.name = "Li";
			log.number = "13800000000";
			log.numType = "mobile";
			call.replyHCCallLogs(args[0], 1, new ArrayList<>(Arrays.asList(log)));
		}));
		start(call);
		// A frame with no data fields, because this call log request carries no arguments.
		car.send(DataParser.createData(13, "Call", "callinglog_HC"));
		// "(iv)" gives the status 1 and an array of logs, and its element 0 decodes as date, name,
		// number and numType, in that order.
		Object[] values = ssp.sspDataGetBaseType_x64(reply(13, "Call", "callinglog_HC"), "(iv)");
		assertEquals(1, values[0]);
		assertArrayEquals(new Object[] { "2024-05-01 08:00", "Li", "13800000000", "mobile" },
				ssp.sspDataIterLoop_x64(new Handle_x64((String) values[1]), 0, "(ssss)"));
	}

	@Test
	public void localApiGetsTheAssistantsRequestAndRepliesUnderItsAppId() throws Exception {
		// The assistant API is started with both Bluetooth permissions already granted.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
		SSP_ASSISTANT_QDRIVE_API assistant = SSP_ASSISTANT_QDRIVE_API.getInstance();
		assistant.setAppId("QDRIVE_ASSISTANT");
		assistant.setListener(listener(ASSISTANT_QDRIVE_RequestListener.class, "", args -> {
		}));
		start(assistant);
		final SSP_Calendar_API calendar = SSP_Calendar_API.getInstance();
		// The calendar API is tied to the assistant here, so the car addresses it as
		// QDRIVE_ASSISTANT and its reply goes out under that id rather than a calendar id of its
		// own.
		calendar.setAppId(assistant);
		calendar.setListener(listener(Calendar_RequestListener.class, "notifyCalendarStart", args -> calendar.replyCalendarStart(args[0], 5)));
		start(calendar);
		car.send(DataParser.createData(14, "QDRIVE_ASSISTANT", "CalendarStart"));
		// The "i" payload must decode to the single int 5 passed to replyCalendarStart.
		assertArrayEquals(new Object[] { 5 }, ssp.sspDataGetBaseType_x64(reply(14, "QDRIVE_ASSISTANT", "CalendarStart"), "i"));
	}
}
