/*
 * Tests ClientAPI_ against a HeadUnitAppStore that serves a temporary folder holding two apk
 * files. Reflection points the client's private download path into another temporary folder. The
 * callbacks push strings or counts into one queue, and the test polls that queue with a ten second
 * wait, so both the values and their order are checked.
 */
package com.neusoft.ssp.assis2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.neusoft.ssp.mobil.lib.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import headunit.HeadUnitAppStore;

/** The head unit's app store client against the stand-in head unit: list and download. */
@RunWith(RobolectricTestRunner.class)
public class ClientAPI_Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HeadUnitAppStore store;
	private ClientAPI_ client;
	private File downloads;
	private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	@Before
	public void setUp() throws Exception {
		File apps = tmp.newFolder("headunit");
		// 20000 zero bytes, so the size reported on download and the saved content can both be
		// checked exactly.
		Files.write(new File(apps, "navi.apk").toPath(), new byte[20000]);
		Files.write(new File(apps, "music.apk").toPath(), "music".getBytes("UTF-8"));
		store = new HeadUnitAppStore(apps);
		client = new ClientAPI_("127.0.0.1", store.getPort(), RuntimeEnvironment.getApplication());
		// the download folder is the phone's /mnt/sdcard, here a temporary one
		downloads = tmp.newFolder("sdcard");
		Field path = ClientAPI_.class.getDeclaredField("downLoadFilePath");
		path.setAccessible(true);
		// The client appends the id straight onto this path: for id "5" the file lands in
		// "appid5/navi.apk", with no separator.
		path.set(client, downloads.getPath() + "/appid");
	}

	@After
	public void tearDown() {
		store.stop();
	}

	@Test
	public void listsAndDownloadsAnApp() throws Exception {
		client.requestAppList(new ClientAPI_.RequestListObserver() {
			public void onSuccess(List<AppInfo> appInfoList) {
				events.add(appInfoList.size());
			}

			public void onFailure() {
				events.add("failure");
			}
		});
		// Both files listed give a size of 2. A failure queues the string "failure" instead, which
		// fails the equality.
		assertEquals(2, events.poll(10, TimeUnit.SECONDS));

		client.downLoadApp("/navi.apk", "5", new ClientAPI_.DownLoadObserver() {
			public void onRecvHead(String filePath, long fileSization) {
				events.add(filePath + " " + fileSization);
			}

			public void onRecvData(byte[] buffer, int dataSize) {
			}

			public void onFinish() {
				events.add("finish");
			}

			public void onCancel() {
				events.add("cancel");
			}

			public void getBitmapIcon(Bitmap bitmap) {
			}

			public void onFailure() {
				events.add("failure");
			}
		});
		// onRecvHead must come first, with the requested path and the full 20000-byte size, and
		// then onFinish.
		assertEquals("/navi.apk 20000", events.poll(10, TimeUnit.SECONDS));
		assertEquals("finish", events.poll(10, TimeUnit.SECONDS));
		File saved = new File(downloads, "appid5/navi.apk");
		assertTrue(saved.isFile());
		assertArrayEquals(new byte[20000], Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void unzipsTheNamedArchive() throws Exception {
		// The archive sits where "5/pack.zip" resolves once appended to the "appid" prefix.
		File archive = new File(downloads.getPath() + "/appid5/pack.zip");
		archive.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
		zip.putNextEntry(new ZipEntry("readme.txt"));
		zip.write("hello".getBytes("UTF-8"));
		zip.close();
		// The extraction target "appid" is created first, and the entry is expected to land
		// directly inside it.
		new File(downloads, "appid").mkdirs();
		// A result of 0 goes with the entry extracted and the archive removed, as the next two
		// checks show.
		assertEquals(0, client.upZipFile("5/pack.zip"));
		assertEquals("hello", new String(Files.readAllBytes(new File(downloads, "appid/readme.txt").toPath()), "UTF-8"));
		assertFalse(archive.exists());
	}
}
