/*
 * Drives the app filter end to end with a simulated head unit on USB. The car's control command
 * makes ScmanagerServer start the ApplicationFilter service, whose thread polls for the task in
 * front. When a package the car has not allowed comes to the front, the filter broadcasts a pause
 * and the input path refuses the car's touches. Once the car names that package as allowed, a
 * replay broadcast follows. tearDown destroys the service and joins its thread before stopping the
 * link, so no poll outlives the test.
 */
package com.neusoft.hclink.applicationfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.neu.ssp.mirror.screencap.managers.MiScreenCastManager;
import com.neusoft.hclink.aoa.ScmanagerServer;
import com.neusoft.hclink.aoa.message.PkgNameInfo;

import headunit.HeadUnitUsb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/** The app filter as the USB link runs it: started when the car plays, heard by ScmanagerServer. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFilterTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final HeadUnitUsb car = new HeadUnitUsb();
	private ScmanagerServer server;
	private ServiceController<ApplicationFilter> filter;

	@After
	public void tearDown() throws Exception {
		// filter is still null when the test fails before the service is built, and then only the
		// link is stopped.
		if (filter != null) {
			filter.destroy();
			// The join is bounded at 3 s so a thread that does not end cannot hang the suite.
			filter.get().filterThread.join(3000);
		}
		server.linkStop();
	}

	@Test
	public void appTheCarHasNotAllowedPausesTheCapture() throws Exception {
		car.plugIn();
		server = Robolectric.buildService(ScmanagerServer.class).create().get();
		server.setContext(app);
		server.startReceive();
		// the mirror manager the capture runs under listens for the pause and replay commands
		new MiScreenCastManager(Robolectric.buildActivity(Activity.class).setup().get(), false);
		car.send(HeadUnitUsb.control(12, 1));
		Intent started = null;
		// The start request comes from the link's receive thread, so the started-service queue is
		// polled every 20 ms for up to 2 s, and services of other classes are passed over.
		for (long end = System.currentTimeMillis() + 2000; started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null && ApplicationFilter.class.getName().equals(next.getComponent().getClassName())) {
				started = next;
			}
		}
		// a second start of the running filter must not throw
		filter = Robolectric.buildService(ApplicationFilter.class, started).create().startCommand(0, 1).startCommand(0, 2);
		Thread.sleep(200);
		assertTrue("no task in front yet: the filter keeps polling", filter.get().filterThread.isAlive());

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		awaitBroadcast("event.mirror.paused");
		assertEquals("the car's touches are held back too", -1, server.myscmanager.myinputControl.sendEvent(new byte[512], 512));

		PkgNameInfo allowed = new PkgNameInfo();
		allowed.dataType = 7;
		allowed.pkgName = "com.example.game";
		// The length must match the name: "com.example.game" gives 16.
		allowed.pkgNameLength = allowed.pkgName.length();
		// The buffer is cloned, so the array that goes to the car is separate from the one the
		// PkgNameInfo holds.
		car.send(allowed.getBuffer().clone());
		awaitBroadcast("event.mirror.replay");
	}

	/**
	 * Runs every 20 ms for up to 4 s, idling the main looper each time so posted broadcasts are
	 * delivered. It then scans every broadcast sent so far, so an action sent before the call also
	 * matches at once.
	 */
	private void awaitBroadcast(String action) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if (action.equals(sent.getAction())) {
					return;
				}
			}
		}
		// Reached only when the 4 s pass without a match.
		throw new AssertionError("no " + action);
	}
}
