package com.neusoft.ssp.intlqdriveassistant;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.ssp.intlqdriveassistant.activity.UpgradeActivity;
import com.neusoft.ssp.qdrive.QD_LinkManager;

import standin.LoopbackHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.file.Files;

/** The phone app's own update: the check at each start, the Settings row, the download page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PhoneUpdateTest {
	private LoopbackHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = LoopbackHttpServer.start(0);
		server.phonePackages = Files.createTempDirectory("phonePackages").toFile();
	}

	@After
	public void tearDown() throws Exception {
		if (QD_LinkManager.qdlm != null) {
			QD_LinkManager.qdlm.stopLink();
		}
		server.stop();
		ActMain.phonePackage = null; // static, for the tests after this one
	}

	@Test
	public void aNewerPhonePackageIsOfferedAtTheStartAndDownloadedElseTheRowSaysLatest() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName(); // installed as 1.0
		Files.write(new File(server.phonePackages, app + "_1.0.apk").toPath(), new byte[10]);

		// none newer: the Settings row says this is the latest version
		Activity main = RunApp.startApp();
		assertNull(ActMain.phonePackage);
		main.findViewById(R.id.ll_check_version).performClick();
		CarPackageTest.dialogSaying(main.getString(R.string.zuixinbanben)).findViewById(R.id.cancel_btn_home).performClick();

		// a newer one: the next start offers it, Update downloads it and its MD5 passes
		Files.write(new File(server.phonePackages, app + "_1.1.apk").toPath(), new byte[50000]);
		main = RunApp.startApp();
		CarPackageTest.dialogSaying(main.getString(R.string.upgradeornotqdrive)).findViewById(R.id.cancel_btn_home).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		UpgradeActivity page = (UpgradeActivity) RunApp.launch(next);
		TextView message = page.findViewById(R.id.tv_message);
		CarPackageTest.waitFor(message, page.getString(R.string.phonedownloadcompleted));
	}
}
