/*
 * Robolectric tests that start the app through RunApp and check the main screen's tabs, the config
 * database and the link service, the link-upgrade screen ActLLSJ and the broadcasts that drive it,
 * and the repeat of the mirror-support request. Each test starts its own loopback HTTP server in
 * setUp. tearDown stops any link that QD_LinkManager.qdlm still holds before it stops that server.
 */
package com.neusoft.ssp.intlqdriveassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.ssp.intlqdriveassistant.activity.ActLLSJ;
import com.neusoft.ssp.qdrive.QD_LinkManager;

import standin.LoopbackHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The app as the host starts it: launcher, main screen, config database, link service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {
	/**
	 * A new server for each test, created in setUp and stopped in tearDown.
	 */
	private LoopbackHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = LoopbackHttpServer.start(0); // before the application checks its config server
	}

	@After
	public void tearDown() throws Exception {
		// qdlm is static and shared, and stays null in a test that never starts the link service,
		// such as the ActLLSJ test, which builds only that screen.
		if (QD_LinkManager.qdlm != null) {
			QD_LinkManager.qdlm.stopLink();
		}
		server.stop();
	}

	@Test
	public void launcherOpensTheMainScreenOnTheAppTab() throws Exception {
		// startApp hands back the activity the launcher led to, which must be ActMain.
		Activity main = RunApp.startApp();

		assertTrue(main instanceof ActMain);
		ViewGroup tabs = main.findViewById(R.id.qd_tab_layout);
		String[] titles = {main.getString(R.string.bangzhu), main.getString(R.string.yingyongzhongxinxin), main.getString(R.string.shezhi)};
		assertEquals(3, tabs.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			// Only the middle tab is selected: i=0 expects false, i=1 true, i=2 false.
			assertEquals(i == 1, tabs.getChildAt(i).isSelected());
		}
		// Page 1 of the pager matches the selected middle tab, the one whose title is
		// qd_frag_app_title.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.qd_tab_vp)).getCurrentItem());
		assertEquals(View.VISIBLE, main.findViewById(R.id.qd_frag_app_title).getVisibility());
		// MApplication loaded the bundled config database; ActMain started the link service
		assertEquals("M1D_DS", MApplication.dbu.getDBInfo("003", "22D", "10D").getType());
		assertTrue(QD_LinkManager.initok);
	}

	@Test
	public void linkUpgradeScreenShowsTheErrorAndClosesWhenDone() {
		// Built on its own, without startApp: setup() runs create, start and resume, so no link or
		// main screen exists here.
		ActLLSJ screen = Robolectric.buildActivity(ActLLSJ.class).setup().get();
		TextView text = screen.findViewById(R.id.qd_llsj_tv);
		assertEquals(screen.getString(R.string.qd_llsj_updating), text.getText().toString());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("actionupdateerror"));
		// A sent broadcast reaches the screen's receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.qd_llsj_error), text.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.qd_llsj_progress).getVisibility());
		// The error changes the text and hides the progress but leaves the screen open; only
		// "finishlinking" closes it.
		assertFalse(screen.isFinishing());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("finishlinking"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void onlyTheAppItselfOpensTheLinkUpgradeScreen() throws Exception {
		RunApp.startApp();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// The package must be installed, or createPackageContext for it would fail.
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("actionupdate"));
		// 1500 ms of looper time, so a delayed start of ActLLSJ would already have been posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// No started activity means "actionupdate" sent from the other package was ignored.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent("actionupdate")); // the link service's, as the push starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(ActLLSJ.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mirrorSupportStopsRepeatingOnceTheMainScreenHasIt() throws Exception {
		RunApp.startApp();
		Application app = RuntimeEnvironment.getApplication();
		// Counts the ACTION_SURPPORT_START_USBA broadcasts the app sends for each mirror-support
		// request it repeats.
		final AtomicInteger repeats = new AtomicInteger();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				repeats.incrementAndGet();
			}
		}, new IntentFilter("ACTION_SURPPORT_START_USBA"));
		// the car asks twice before the main screen has the first request
		app.sendBroadcast(new Intent("ACTION_MIRROR_SURPPORT"));
		app.sendBroadcast(new Intent("ACTION_MIRROR_SURPPORT"));
		RunApp.run(800);
		int seen = repeats.get();
		assertTrue(seen > 0);
		RunApp.run(500);
		// An unchanged count over the second 500 ms shows the repeats had stopped once the main
		// screen took the request.
		assertEquals(seen, repeats.get());
	}
}
