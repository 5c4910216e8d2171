/*
 * Robolectric tests that start the app through RunApp and drive its screens: the App page grid for
 * adding, opening and deleting apps, the help buttons and their locale pages, WebView link
 * handling, the settings rows, the About screen's hidden control-version popup, and the
 * usage-access prompt. A loopback HTTP server runs for each test. Teardown stops any
 * QD_LinkManager link and the server, and restores HCLink.controlAndroidVersion. The helpers idle,
 * page and rightOf advance the main looper, lay out one pager page by hand, and reach a title
 * bar's right-hand text, so that child views exist to click.
 */
package com.neusoft.ssp.intlqdriveassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.hclink.aoa.HCLink;
import com.neusoft.ssp.intlqdriveassistant.activity.ActAbout;
import com.neusoft.ssp.intlqdriveassistant.activity.ActWeb;
import com.neusoft.ssp.intlqdriveassistant.adapter.fragapp.AppAdapter;
import com.neusoft.ssp.intlqdriveassistant.entity.CarSysEntity;
import com.neusoft.ssp.intlqdriveassistant.util.ACache;
import com.neusoft.ssp.intlqdriveassistant.util.PreferenceUtil;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.TreeSet;

/** The app's own screens as the host starts them: App page, Help, Settings and About, usage access. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppScreensTest {
	private LoopbackHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = LoopbackHttpServer.start(0);
	}

	@After
	public void tearDown() throws Exception {
		// qdlm is static, so a link the app started is stopped here instead of running into the
		// next test.
		if (QD_LinkManager.qdlm != null) {
			QD_LinkManager.qdlm.stopLink();
		}
		server.stop();
		HCLink.controlAndroidVersion = 28; // the default, for the tests after this one
	}

	private static void idle() {
		// idleFor also advances the clock by 100 ms, which runs delayed tasks due within that time
		// as well as pending ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static TextView rightOf(Activity main, int titleBar) {
		// Looks inside the given title bar, since several bars share the same right-hand text id.
		return main.findViewById(titleBar).findViewById(R.id.qd_view_titlebar_right_tv);
	}

	/** The grid of one App page, as the pager holds it. */
	private static GridView page(Activity main, int index) {
		// The pager holds only some pages as children, so the one whose adapter reports the
		// requested position is searched for. The result is null if that page is not among them.
		ViewPager pager = main.findViewById(R.id.qd_frag_app_vp);
		pager.setCurrentItem(index);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = pager.getChildAt(i).findViewById(R.id.qd_frag_page_app_gv);
			if (((AppAdapter) grid.getAdapter()).getPagePosi() == index) {
				// A fixed 1080 by 1500 measure and layout makes the grid create its item views, so
				// getChildAt can return tiles.
				grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
				grid.layout(0, 0, 1080, 1500);
				return grid;
			}
		}
		return null;
	}

	@Test
	public void appPageAddsOpensAndDeletesLauncherApps() throws Exception {
		// Seven apps are installed so that they overflow a single six-tile page.
		for (int i = 1; i <= 7; i++) {
			installLauncherApp("com.example.app" + i, "App " + i);
		}
		Activity main = RunApp.startApp();
		GridView first = page(main, 0);
		// With nothing chosen, the only tile is the add tile and the page dots stay hidden.
		assertEquals(1, first.getAdapter().getCount()); // the add tile alone
		assertEquals(View.GONE, main.findViewById(R.id.qd_frag_app_dian).getVisibility());

		// the add tile opens the add page: the phone's launcher apps, picked ones counted
		first.performItemClick(first.getChildAt(0), 0, 0);
		idle();
		RecyclerView list = main.findViewById(R.id.qd_frag_add_app_rv);
		// The 5000-pixel height lets every row be laid out, so each installed app can be clicked.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		int picked = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			// Only rows labelled "App " are picked, which skips any other launcher entries the
			// phone lists.
			if (((TextView) item.findViewById(R.id.qd_item_add_app_tv)).getText().toString().startsWith("App ")) {
				item.performClick();
				picked++;
			}
		}
		assertEquals(7, picked);
		TextView done = rightOf(main, R.id.qd_frag_add_app_title);
		// The done button's text is the wanchengcount string formatted with the picked count of 7.
		assertEquals(main.getString(R.string.wanchengcount, 7), done.getText().toString());
		done.performClick();
		idle();

		// pages of six with the add tile after them, and the page dots
		first = page(main, 0);
		// Seven apps plus the add tile make eight tiles: six fill page 0, the other two form page
		// 1, and so the pager has 2 pages and the dots show.
		assertEquals(6, first.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.qd_frag_app_dian).getVisibility());
		assertEquals(2, ((ViewPager) main.findViewById(R.id.qd_frag_app_vp)).getAdapter().getCount());

		// a tap opens the app
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The tapped tile's package is read before the click and must match the package of the
		// started activity.
		String tapped = ((com.neusoft.ssp.intlqdriveassistant.entity.APPEntity) first.getAdapter().getItem(0)).getPackageName();
		first.performItemClick(first.getChildAt(0), 0, 0);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(tapped, opened.getComponent().getPackageName());

		// long press: edit mode, the delete badge asks and removes
		first.getOnItemLongClickListener().onItemLongClick(first, first.getChildAt(1), 1, 1);
		idle();
		assertEquals(main.getString(R.string.wancheng), rightOf(main, R.id.qd_frag_app_title).getText().toString());
		// The page is fetched and laid out again, so the badge read is the one shown in edit mode.
		first = page(main, 0);
		View badge = first.getChildAt(1).findViewById(R.id.qd_item_app_select_iv);
		assertEquals(View.VISIBLE, badge.getVisibility());
		String name = ((TextView) first.getChildAt(1).findViewById(R.id.qd_item_add_app_tv)).getText().toString();
		badge.performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// The prompt names the app, and cancel_btn_home is the button that goes on with the
		// removal, as the six stored entries below show.
		assertEquals(main.getString(R.string.shifoushanchu, name), ((TextView) dialog.findViewById(R.id.txtcontext)).getText().toString());
		dialog.findViewById(R.id.cancel_btn_home).performClick();
		idle();

		// the choice survives a restart: what is stored is read back
		TreeSet<String> stored = new TreeSet<String>(PreferenceUtil.getAppMap(main).keySet());
		// Seven picked minus one removed leaves 6.
		assertEquals(6, stored.size());
		// The label "App 3", for example, loses its first four characters and maps back to
		// "com.example.app3".
		assertTrue(!stored.contains("com.example.app" + name.substring(4)));
		// The stored keys and the application's chosen list must agree, so a restart reads back
		// the same choice.
		assertEquals(stored, new TreeSet<String>(MApplication.getInstance().getChoosedAppList().keySet()));
	}

	@Test
	public void helpButtonsOpenThePagesOfThePhonesLocaleAndTheBannerCloses() throws Exception {
		Activity main = RunApp.startApp();
		int[] buttons = {R.id.qd_frag_help_bt1, R.id.qd_frag_help_bt2, R.id.qd_frag_help_bt3};
		// In the default locale the three buttons open pages under NL3_EN.
		String[] pages = {"NL3_EN/help.html", "NL3_EN/linking_pro.html", "NL3_EN/linked_pro.html"};
		for (int i = 0; i < 3; i++) {
			assertTrue(helpPage(main, buttons[i]).endsWith(pages[i]));
		}
		// The help pages follow the current qualifiers: zh-rCN selects NL3_CH, and fr-rFR selects
		// the NL3_French folder on the help host.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		assertTrue(helpPage(main, buttons[0]).endsWith("/NL3_CH/help.html"));
		RuntimeEnvironment.setQualifiers("fr-rFR");
		String url = helpPage(main, buttons[1]);
		assertEquals("http://www.carlink-help.example/upload/file/NL3/NL3_French/linking_pro.html", url);
		// the help server (the loopback stand-in through the proxy setting) has the page
		java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, page.getResponseCode());

		// no network: the banner shows, its close button hides it
		View banner = main.findViewById(R.id.qd_frag_help_nonetwork);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network, followed by the connectivity broadcast, is what makes the screen
		// show the banner.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		main.findViewById(R.id.qd_frag_help_noNetCancel).performClick();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void helpPageLinksLeaveTheHelpSiteForTheBrowser() throws Exception {
		Activity main = RunApp.startApp();
		View bt = main.findViewById(R.id.qd_frag_help_bt1);
		bt.setEnabled(true);
		bt.performClick();
		// RunApp.launch starts the ActWeb activity from the intent the button fired.
		Activity web = RunApp.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The WebView is the first child of this container layout.
		WebView wv = (WebView) ((ViewGroup) web.findViewById(R.id.qd_frag_webview_ly)).getChildAt(0);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		String help = "http://www.carlink-help.example/upload/file/NL3/NL3_EN/linked_pro.html";
		// A URL on the help host is loaded in place, so it becomes the last loaded URL.
		client.shouldOverrideUrlLoading(wv, help);
		assertEquals(help, shadowOf(wv).getLastLoadedUrl());

		// A URL on another host is not loaded in the WebView: the last URL stays the help page,
		// and a VIEW intent carrying the URL is started instead.
		client.shouldOverrideUrlLoading(wv, "http://elsewhere.example/page.html");
		assertEquals(help, shadowOf(wv).getLastLoadedUrl());
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/page.html", browser.getDataString());
		web.finish();
	}

	/** Taps a help button and returns the page the opened ActWeb loads. */
	private static String helpPage(Activity main, int button) throws Exception {
		View bt = main.findViewById(button);
		bt.setEnabled(true);
		bt.performClick();
		// The next started activity must be ActWeb.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActWeb.class.getName(), next.getComponent().getClassName());
		Activity web = RunApp.launch(next);
		WebView wv = (WebView) ((ViewGroup) web.findViewById(R.id.qd_frag_webview_ly)).getChildAt(0);
		// The activity is finished before the URL is read, because the shadow keeps the last
		// loaded URL after that.
		web.finish();
		return shadowOf(wv).getLastLoadedUrl();
	}

	@Test
	public void settingsRowsFollowTheCarAndItsPackage() throws Exception {
		Activity main = RunApp.startApp();
		TextView car = main.findViewById(R.id.tv_car_type_state);
		TextView pkg = main.findViewById(R.id.tv_upgrade_package_state);
		// Before the car is recognised, the rows show weishibie and wu.
		assertEquals(main.getString(R.string.weishibie), car.getText().toString());
		assertEquals(main.getString(R.string.wu), pkg.getText().toString());

		// the car told its model and package version (as QdriveConnService stores it)
		PreferenceUtil.saveCarSys(main, new CarSysEntity("M1D_DS", "Chery", "1.0.1", ""));
		main.sendBroadcast(new Intent("have_recognized"));
		idle();
		assertEquals(main.getString(R.string.yishibie), car.getText().toString());
		// A recognised car with nothing on disk shows yishibie and weixiazai.
		assertEquals(main.getString(R.string.weixiazai), pkg.getText().toString());

		// The folder path is built from the entity's second value, then its first, under
		// Qdrive/car on external storage. car_down_ok then switches the row to yixiazai.
		new File(Environment.getExternalStorageDirectory(), "Qdrive/car/Chery/M1D_DS").mkdirs();
		main.sendBroadcast(new Intent("car_down_ok"));
		idle();
		assertEquals(main.getString(R.string.yixiazai), pkg.getText().toString());
	}

	@Test
	public void aboutShowsTheVersionsAndSavesTheControlVersion() throws Exception {
		RunApp.startApp();
		RunApp.plugInUsb(); // ConnectActivity opens the cache the hidden settings use
		// ActMain.ma holds the main activity that is current after the USB plug-in.
		Activity main = ActMain.ma;
		main.findViewById(R.id.ll_about).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActAbout.class.getName(), next.getComponent().getClassName());
		Activity about = RunApp.launch(next);
		TextView version = about.findViewById(R.id.version);
		assertEquals("V1.0", version.getText().toString());
		// Version and last upgrade time are read from the About screen as it opens.
		assertEquals("2020.02.10", ((TextView) about.findViewById(R.id.tv_lastUpgradeTime)).getText().toString());

		for (int i = 0; i < 5; i++) { // five quick taps open the control-version popup
			version.performClick();
		}
		idle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Spinner spinner = popup.findViewById(R.id.spinner);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 3, 3); // "25"
		popup.findViewById(R.id.btn_set).performClick();
		// btn_set applies the picked value three ways: to the popup's label, to the static
		// HCLink.controlAndroidVersion, and to the ACache entry.
		assertEquals("25", ((TextView) popup.findViewById(R.id.nowcontrolandridver)).getText().toString());
		assertEquals(25, HCLink.controlAndroidVersion);
		assertEquals("25", ACache.get(about).getAsString("ControlAndroidVersion"));
	}

	@Test
	public void usageAccessPromptOpensTheSystemSetting() throws Exception {
		// the phone has the usage-access setting screen
		ResolveInfo setting = new ResolveInfo();
		// This resolve entry lets the usage-access settings intent resolve to an activity.
		setting.activityInfo = new ActivityInfo();
		setting.activityInfo.packageName = "com.android.settings";
		setting.activityInfo.name = "com.android.settings.UsageAccess";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), setting);
		Activity main = RunApp.startApp();
		Activity web = helpActivity(main);
		Object bridge = shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.qd_frag_webview_ly)).getChildAt(0))
				.getJavascriptInterface("NativeInterface");
		// The bridge method is looked up by reflection, and setAccessible lets it be invoked even
		// when the bridge's class is not public.
		java.lang.reflect.Method check = bridge.getClass().getMethod("checkPermission");
		check.setAccessible(true);
		check.invoke(bridge); // the help page's script asks
		idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(web.getString(R.string.qingkaiqichakan), ((TextView) dialog.findViewById(R.id.txtcontext)).getText().toString());
		// In this dialog cancel_btn_home opens the usage-access settings and dismisses the dialog.
		dialog.findViewById(R.id.cancel_btn_home).performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertTrue(!dialog.isShowing());
	}

	private static Activity helpActivity(Activity main) throws Exception {
		// Opens the first help page and returns the ActWeb it started.
		main.findViewById(R.id.qd_frag_help_bt1).performClick();
		return RunApp.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void installLauncherApp(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Installing the package gives the label that the add list and the tiles show.
		shadowOf(pm).installPackage(info);
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = pkg;
		resolve.activityInfo.name = pkg + ".Main";
		resolve.activityInfo.applicationInfo = info.applicationInfo;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The app is registered for both the general launcher query and the query limited to its
		// package, so listing apps and opening one by package can both resolve.
		shadowOf(pm).addResolveInfoForIntent(launcher, resolve);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), resolve);
	}
}
