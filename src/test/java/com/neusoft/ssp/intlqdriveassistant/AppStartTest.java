package com.neusoft.ssp.intlqdriveassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** The app as the host starts it: launcher, main screen, config database, link service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {
	private LoopbackHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = LoopbackHttpServer.start(0); // before the application checks its config server
	}

	@After
	public void tearDown() throws Exception {
		if (QD_LinkManager.qdlm != null) {
			QD_LinkManager.qdlm.stopLink();
		}
		server.stop();
	}

	@Test
	public void launcherOpensTheMainScreenOnTheAppTab() throws Exception {
		Activity main = RunApp.startApp();

		assertTrue(main instanceof ActMain);
		ViewGroup tabs = main.findViewById(R.id.qd_tab_layout);
		String[] titles = {main.getString(R.string.bangzhu), main.getString(R.string.yingyongzhongxinxin), main.getString(R.string.shezhi)};
		assertEquals(3, tabs.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			assertEquals(i == 1, tabs.getChildAt(i).isSelected());
		}
		assertEquals(1, ((ViewPager) main.findViewById(R.id.qd_tab_vp)).getCurrentItem());
		assertEquals(View.VISIBLE, main.findViewById(R.id.qd_frag_app_title).getVisibility());
		// MApplication loaded the bundled config database; ActMain started the link service
		assertEquals("M1D_DS", MApplication.dbu.getDBInfo("003", "22D", "10D").getType());
		assertTrue(QD_LinkManager.initok);
	}

	@Test
	public void linkUpgradeScreenShowsTheErrorAndClosesWhenDone() {
		ActLLSJ screen = Robolectric.buildActivity(ActLLSJ.class).setup().get();
		TextView text = screen.findViewById(R.id.qd_llsj_tv);
		assertEquals(screen.getString(R.string.qd_llsj_updating), text.getText().toString());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("actionupdateerror"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.qd_llsj_error), text.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.qd_llsj_progress).getVisibility());
		assertFalse(screen.isFinishing());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("finishlinking"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
