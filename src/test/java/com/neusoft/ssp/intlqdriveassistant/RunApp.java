package com.neusoft.ssp.intlqdriveassistant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.hclink.aoa.Config;
import com.neusoft.hclink.aoa.ScmanagerServer;
import com.neusoft.ssp.assis2.AssisApi;
import com.neusoft.ssp.assis2.core.AssisService;
import com.neusoft.ssp.intlqdriveassistant.activity.ActSplash;
import com.neusoft.ssp.qdrive.service.QD_H264Service;

import headunit.HeadUnitUsb;
import headunit.HeadUnitWifi;
import standin.LoopbackHttpServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The start, with Robolectric as the host: main() hands this class to JUnit, whose runner builds
 * the Android sandbox, and start() does Android's part: it starts the loopback HTTP stand-in
 * before the application exists, launches the launcher activity and follows the activities it
 * starts, creates the services the app starts or binds, idles the main looper while the link
 * threads run and prints the view tree. With "usb" a head unit is plugged in as a car would be.
 * The application is lazy so that nothing runs before the stand-in is up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RunApp {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false"); // as surefire's argLine
		System.setProperty("runapp.link", args.length > 0 ? args[0] : "");
		Result result = new JUnitCore().run(RunApp.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric's main thread is not a daemon: exit, or exec:java waits forever
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		LoopbackHttpServer server = LoopbackHttpServer.start(0);
		String link = System.getProperty("runapp.link", "");
		Activity top = startApp();
		HeadUnitWifi wifiCar = null;
		if ("usb".equals(link)) {
			top = plugInUsb();
			car.sendAppMessage(HUINFO);
			run(1000);
			System.out.println("USB link: usbConnectFlag=" + AssisApi.usbConnectFlag + ", head unit " + Constant.VEHICLEFACTORYNAME + " " + Constant.VEHICLETYPE);
		} else if ("wifi".equals(link)) {
			wifiCar = new HeadUnitWifi(); // finds the phone on UDP 18463, then connects over TCP
			wifiCar.connect(5000);
			wifiCar.send(HUINFO);
			run(2000);
			System.out.println("Wi-Fi link: wifiConnectFlag=" + AssisApi.wifiConnectFlag + ", head unit " + Constant.VEHICLEFACTORYNAME + " " + Constant.VEHICLETYPE);
		}
		System.out.println("Started " + top.getClass().getName() + " in " + top.getApplication().getClass().getName());
		dump(top.getWindow().getDecorView(), "");
		if (wifiCar != null) {
			wifiCar.close();
		}
		server.stop();
	}

	private static final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static Activity top;
	/** The car's head-unit info (factory 003, type 22D, unit 10D: Chery M1D_DS in the config database). */
	static final String HUINFO = HeadUnitWifi.request(3, "QDRIVE_ASSISTANT", "HUINFO", "(sssss)", "1804.1901/1", "003", "22D", "10D", "{\"huid\":\"10D\"}");
	/** The head unit plugged in by plugInUsb. */
	static HeadUnitUsb car;

	/** Launches the launcher activity, waits out the splash and returns the screen it opened. */
	public static Activity startApp() throws Exception {
		activities.clear();
		services.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as a phone: unbinding calls no onServiceDisconnected
		grantInstallPermissions(app);
		serveBoundServices(app);
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActSplash.SPLASH_MS));
		run(1000);
		return top;
	}

	/** The manifest's normal permissions, which the installer grants (Robolectric grants none). */
	private static void grantInstallPermissions(Application app) throws Exception {
		List<String> normal = Arrays.asList(Manifest.permission.BLUETOOTH, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK,
				Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.REORDER_TASKS, Manifest.permission.GET_TASKS,
				Manifest.permission.RECEIVE_BOOT_COMPLETED);
		for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
			if (normal.contains(permission)) {
				shadowOf(app).grantPermissions(permission);
			}
		}
	}

	/** The services the app binds. */
	@SuppressWarnings("unchecked")
	private static final Class<? extends Service>[] BOUND = new Class[] {AssisService.class, QD_H264Service.class, ScmanagerServer.class};

	/** The services the app binds, created here, their binders handed to its bindService calls. */
	private static void serveBoundServices(Application app) {
		for (Class<? extends Service> cls : BOUND) {
			serve(app, cls);
		}
	}

	private static void serve(Application app, Class<? extends Service> cls) {
		Intent intent = new Intent(app, cls);
		ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
		services.put(cls.getName(), controller);
		if (cls == AssisService.class) { // the SSP APIs bind it by action
			shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), controller.get().onBind(intent));
		} else {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), controller.get().onBind(intent));
		}
	}

	/** Starts an activity as the system would: the manifest resolves it; a live one gets onNewIntent. */
	@SuppressWarnings("unchecked")
	static Activity launch(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null) { // no activity of the app answers: the system's
			System.out.println("(a system screen: " + intent.getAction() + ")");
			return top;
		}
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
		ActivityController<? extends Activity> controller = activities.get(name);
		if (controller != null && !controller.get().isFinishing()) {
			controller.pause().newIntent(intent).resume(); // brought to the front, as the system does
		} else {
			controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
			activities.put(name, controller);
		}
		if (!controller.get().isFinishing()) {
			top = controller.get();
		}
		return top;
	}

	/** Idles the main looper for ms, its clock following the time waited, and follows the activities and services the app starts. */
	@SuppressWarnings("unchecked")
	static void run(long ms) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long last = System.currentTimeMillis();
		for (long end = last + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			for (Class<? extends Service> cls : BOUND) { // stopped by itself and unbound, it is destroyed: the next bind creates a new one
				ServiceController<? extends Service> controller = services.get(cls.getName());
				if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
					controller.destroy();
					serve(app, cls);
				}
			}
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
				launch(intent);
			}
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
				if (info == null) { // no activity of the app answers: the system's
					System.out.println("(no service answers " + intent.getAction() + ")");
					continue;
				}
				String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.serviceInfo.name;
				ServiceController<? extends Service> controller = services.get(name);
				if (controller == null) {
					controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, controller);
				}
				controller.withIntent(intent).startCommand(0, services.size());
			}
		}
	}

	/** Plugs the head unit into the USB port: the attached accessory opens ConnectActivity. */
	static Activity plugInUsb() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		UsbAccessory accessory = new UsbAccessory("car", "headunit", "head unit", "1.0", "", "1");
		shadowOf(usb).setAttachedUsbAccessory(accessory);
		shadowOf(usb).grantPermission(accessory);
		// the phone has USB debugging on (the link needs it) and the user allows storage access
		Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		car = new HeadUnitUsb();
		launch(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).setPackage(app.getPackageName())
				.putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
		for (long end = System.currentTimeMillis() + 5000; Config.mAccessoryInput == null && System.currentTimeMillis() < end; ) {
			run(20);
		}
		car.plugIn();
		Thread answer = new Thread(new Runnable() {
			public void run() {
				try {
					if (car.next(0, 1, 5000) != null) {
						car.send(HeadUnitUsb.version("HU-1.0", "M1D_DS"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "head-unit");
		answer.start();
		run(3000);
		return top;
	}

	/** Prints the views on screen with their texts. */
	static void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		String id = view.getId() > 0 && (view.getId() >>> 24) != 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isSelected() ? " [selected]" : ""));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
