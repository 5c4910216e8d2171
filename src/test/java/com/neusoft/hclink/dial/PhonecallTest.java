/*
 * Checks the phone screens under Robolectric. StartPhonecall hosts three tabs, and the call log
 * and frequent-contacts screens read FakeCallLog, which is registered under the CallLog authority.
 * Dial turns key presses into a call intent. numbers() renders each adapter row and reads back the
 * number it shows, so the assertions check what the lists display, not the raw data.
 */
package com.neusoft.hclink.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.neusoft.hclink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhonecallTest {

	/** The phone's call log, newest first: number, name, type (1 in, 2 out), date, duration. */
	public static class FakeCallLog extends ContentProvider {
		/**
		 * A column's index in this list is its position in each CALLS row. query looks up
		 * projected names here, so a column that is not listed gives -1 and an index error.
		 */
		static final List<String> COLUMNS = Arrays.asList(CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION);
		/**
		 * The outgoing calls (type 2) are 100 three times (4000, 2000, 1000), 200 twice (6000,
		 * 3000) and 300 once (500). The call from 300 at 5000 is incoming, which makes the
		 * expected frequent order 100, 200, 300.
		 */
		static final Object[][] CALLS = { { "200", "Bob", 2, 6000L, 5L }, { "300", null, 1, 5000L, 5L },
				{ "100", "Ann", 2, 4000L, 5L }, { "200", "Bob", 2, 3000L, 5L }, { "100", "Ann", 2, 2000L, 5L },
				{ "100", "Ann", 2, 1000L, 5L }, { "300", null, 2, 500L, 5L } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] call : CALLS) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = call[COLUMNS.indexOf(projection[i])];
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static List<String> numbers(ListView list) {
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each index.
			View row = list.getAdapter().getView(i, null, list);
			numbers.add(((TextView) row.findViewById(R.id.frequentlycontacts_item_info_number)).getText().toString());
		}
		return numbers;
	}

	@Test
	public void startPhonecallHasThreeTabsAndOpensDial() {
		StartPhonecall group = Robolectric.buildActivity(StartPhonecall.class).setup().get();
		ShadowTabHost tabs = shadowOf((TabHost) group.findViewById(R.id.tabHost));
		Class<?>[] screens = { CallLogs.class, FrequentlyContacts.class, Dial.class };
		// Tags tab1 to tab3 map in order to CallLogs, FrequentlyContacts and Dial, and each tab's
		// indicator must show an icon drawable.
		for (int i = 0; i < 3; i++) {
			ShadowTabHost.ShadowTabSpec tab = shadowOf(tabs.getSpecByTag("tab" + (i + 1)));
			assertEquals(screens[i].getName(), tab.getContentAsIntent().getComponent().getClassName());
			assertNotNull(((ImageView) tab.getIndicatorAsView().findViewById(R.id.icon)).getDrawable());
		}
		assertEquals("tab3", tabs.getCurrentTabSpec().getTag());
	}

	@Test
	public void callLogsListsEveryCallAndFrequentlyContactsRanksOutgoingNumbers() throws Exception {
		// The provider is registered before the activities are built, because they query it during
		// setup.
		Robolectric.setupContentProvider(FakeCallLog.class, CallLog.AUTHORITY);
		ListView calls = (ListView) Robolectric.buildActivity(CallLogs.class).setup().get()
				.findViewById(R.id.calllogs_info_listview);
		// Every row is shown in provider order, incoming calls included.
		assertEquals(Arrays.asList("200", "300", "100", "200", "100", "100", "300"), numbers(calls));

		// outgoing calls only, one row a number, most called first
		ListView frequent = (ListView) Robolectric.buildActivity(FrequentlyContacts.class).setup().get()
				.findViewById(R.id.frequentlycontacts_info_listview);
		long deadline = System.currentTimeMillis() + 5000;
		// The frequent list may get its adapter after setup, so the main looper is idled every 10
		// ms until an adapter appears or 5 s pass.
		while (frequent.getAdapter() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("100", "200", "300"), numbers(frequent));
	}

	@Test
	public void dialCallsTheKeyedNumber() {
		Dial dial = Robolectric.buildActivity(Dial.class).setup().get();
		// Keys 1, 0, #, 0, 8 followed by delete leave "10#0". In the tel: URI the # is
		// percent-encoded as %23, which gives tel:10%230.
		for (String key : new String[] { "1", "0", "#", "0", "8" }) {
			ArrayList<View> found = new ArrayList<View>();
			dial.getWindow().getDecorView().findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
			for (View view : found) {
				// findViewsWithText matches any view whose text contains the key, ignoring case,
				// so only a Button whose whole label equals the key is clicked.
				if (view instanceof Button && key.equals(((Button) view).getText().toString())) {
					view.performClick();
				}
			}
		}
		dial.findViewById(R.id.dial_delete).performClick();
		dial.findViewById(R.id.dial_call).performClick();
		Intent call = shadowOf(dial).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10%230", call.getDataString());
	}
}
