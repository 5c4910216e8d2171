/*
 * Checks how MiScreenCapture hands encoded H.264 data to the simulated head unit. Each frame
 * leaves on the USB link with a 512-byte ScreenHeader in front. After the SPS flag is reset, a key
 * frame has to come first before any other frame is let through.
 */
package com.neu.ssp.mirror.screencap.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.neusoft.hclink.aoa.HCLink;
import com.neusoft.hclink.aoa.ScmanagerServer;
import com.neusoft.hclink.aoa.ScreenHeader;

import headunit.HeadUnitUsb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Encoded frames leave through ScmanagerServer, the USB sink, with the ScreenHeader in front. */
@RunWith(RobolectricTestRunner.class)
public class MiScreenCaptureTest {

	private HeadUnitUsb car = new HeadUnitUsb();
	private ScmanagerServer server;
	private MiScreenCapture capture = new MiScreenCapture(800, 480, 1152000, 1, 24, null, 4, 983041);

	@Before
	public void setUp() {
		car.plugIn();
		server = Robolectric.buildService(ScmanagerServer.class).create().get();
		server.setContext(RuntimeEnvironment.getApplication());
		// The first test expects this value back as the header's encoding type.
		HCLink.capType = 3;
		capture.setDataWriteChannel(server);
		// The flag is static, so it is reset before each test; otherwise one test's key frame
		// would let the other test's first non-key frame through.
		MiScreenCapture.resetSpsFlag();
	}

	@After
	public void tearDown() {
		server.linkStop();
	}

	@Test
	public void mirrorFrameGoesOutWithItsScreenHeader() throws Exception {
		byte[] h264 = new byte[600];
		for (int i = 0; i < h264.length; i++) {
			h264[i] = (byte) (i + 1);
		}
		capture.encoded(h264, true);
		byte[] frame = car.next(1, -1, 2000);
		// The 512 header bytes plus the 600 payload bytes make 1112, and the frame is padded with
		// zeros to 1536.
		assertEquals(1536, frame.length);
		ScreenHeader header = server.getObjFromBuffer(frame, 4);
		assertEquals(frame.length, header.totalsize);
		assertEquals(600, header.oCaptureDataSize);
		assertEquals(3, header.oCaptureEncodingType);
		assertArrayEquals(h264, Arrays.copyOfRange(frame, 512, 1112));
		assertArrayEquals(new byte[1536 - 1112], Arrays.copyOfRange(frame, 1112, 1536));
	}

	@Test
	public void afterAKeyFrameRequestOnlyAKeyFrameGoesOut() throws Exception {
		capture.encoded(new byte[] { 0, 0, 0, 1, 0x41 }, false);
		assertNull(car.next(1, -1, 200));
		capture.encoded(new byte[] { 0, 0, 0, 1, 0x65 }, true);
		capture.encoded(new byte[] { 0, 0, 0, 1, 0x41 }, false);
		// Byte 516 is the 512-byte header plus the 4-byte start code, so it holds the NAL header
		// byte. The key frame (0x65) comes out first, then the later non-key frame (0x41).
		assertEquals(0x65, car.next(1, -1, 2000)[516]);
		assertEquals(0x41, car.next(1, -1, 2000)[516]);
	}
}
