/*
 * Tests `QD_DBUtil` against the bundled raw database and its update from the loopback config
 * server. Before and after each test, the static singleton `dbu` is nulled by reflection. That way
 * `getInstance` builds a new instance with the given resource and version, and talks to that
 * test's server. The update test serves a one-row database built on the spot and polls until its
 * car can be looked up.
 */
package com.neusoft.ssp.qdrive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.qdrive.DBInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoopbackHttpServer;

/** The bundled config database, and its update from the config server (the loopback stand-in). */
@RunWith(RobolectricTestRunner.class)
public class QD_DBUtilTest {
	private LoopbackHttpServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Clearing here keeps an instance built in another test, against another server, from being
	 * reused.
	 */
	@Before
	public void setUp() throws Exception {
		server = LoopbackHttpServer.start(0);
		singleton().set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		singleton().set(null, null);
		server.stop();
	}

	private static Field singleton() throws Exception {
		Field f = QD_DBUtil.class.getDeclaredField("dbu");
		f.setAccessible(true);
		return f;
	}

	@Test
	public void carIsLookedUpByIdsAndByNamesInTheBundledDatabase() {
		// `1801.3101` is the version string passed with the bundled database.
		QD_DBUtil dbu = QD_DBUtil.getInstance(context, R.raw.linkmanager, "1801.3101");

		DBInfo byIds = dbu.getDBInfo("003", "22D", "10D");
		assertEquals("Chery", byIds.getFac());
		assertEquals("M1D_DS", byIds.getType());
		assertTrue(byIds.isAndroid());
		assertEquals("com.neusoft.ssp.chery.dsm1dintl.car.assistant", byIds.getLinkappid());

		// The reverse lookup, from factory and type names back to the three ids of the same row.
		DBInfo byNames = dbu.getDBInfo("Chery", "M1D_DS");
		assertEquals("003", byNames.getFacID());
		assertEquals("22D", byNames.getTypeID());
		assertEquals("10D", byNames.getHuID());

		// An unknown car gives empty names, not null.
		DBInfo unknown = dbu.getDBInfo("999", "22D", "10D");
		assertEquals("", unknown.getFac());
		assertEquals("999", unknown.getFacID());
	}

	@Test
	public void newerConfigFromTheServerIsDownloadedCheckedAndUsed() throws Exception {
		// Set before `getInstance`, so the config check that the update relies on sees the newer
		// version and the database.
		server.configVersion = "9912.0101";
		server.configDb = database("004", "30A", "11A", "Geely", "KC2_DR");

		QD_DBUtil dbu = QD_DBUtil.getInstance(context, R.raw.linkmanager, "1801.3101");
		// Right after `getInstance`, the bundled data still answer, whether or not the download
		// has finished.
		assertEquals("Chery", dbu.getDBInfo("003", "22D", "10D").getFac());

		// Polls for up to 10 s, idling the main looper, until the car that exists only in the
		// downloaded database is found. The asserts below then confirm its type and that the
		// server's version was stored under `ConfigVersion`.
		long deadline = System.currentTimeMillis() + 10000;
		while (!"Geely".equals(dbu.getDBInfo("004", "30A", "11A").getFac()) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("KC2_DR", dbu.getDBInfo("004", "30A", "11A").getType());
		assertEquals("9912.0101", new QD_XmlUtil(context, "QDLM").get("ConfigVersion", ""));
	}

	/**
	 * Builds a SQLite file with the 16 columns of the `linkmanager` table and one row (`android`
	 * 1, `port` 0, the rest null). It returns the file's bytes for the server to serve. The delete
	 * first keeps rows from an earlier run out of the file.
	 */
	private byte[] database(String facId, String typeId, String huId, String fac, String type) throws Exception {
		File file = new File(context.getCacheDir(), "newer.db3");
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE linkmanager(factoryid TEXT, typeid TEXT, huid TEXT, factory TEXT, type TEXT, android INTEGER,"
				+ " port INTEGER, linkappid TEXT, linkappidtest TEXT, scankey TEXT, name TEXT, iconurl TEXT, noiconurl TEXT,"
				+ " linkiosver TEXT, linkandroidver TEXT, extrajson TEXT)");
		db.execSQL("INSERT INTO linkmanager(factoryid, typeid, huid, factory, type, android, port) VALUES (?,?,?,?,?,1,0)",
				new Object[] {facId, typeId, huId, fac, type});
		db.close();
		return Files.readAllBytes(file.toPath());
	}
}
