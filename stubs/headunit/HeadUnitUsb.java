package headunit;

import com.neusoft.hclink.aoa.Config;
import com.neusoft.parse.DataParser;
import com.neusoft.hclink.aoa.ScreenHeader;
import com.neusoft.hclink.aoa.Utilities;
import com.neusoft.hclink.aoa.message.License;
import com.neusoft.hclink.aoa.message.PlayStatus;
import com.neusoft.hclink.aoa.message.StartApp;
import com.neusoft.hclink.aoa.message.Upgrade;
import com.neusoft.hclink.aoa.message.UpgradeData;
import com.neusoft.hclink.aoa.message.Version;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the head unit's USB accessory side (a device): it plays the car through the
 * accessory streams in Config, writing car frames built with the project's message classes and
 * Utilities, and reading the phone's frames. Like an AOA bulk pipe, each write stays one read.
 */
public class HeadUnitUsb {

	private static final byte[] EOF = new byte[0];
	private final LinkedBlockingQueue<byte[]> toPhone = new LinkedBlockingQueue<byte[]>();
	private final LinkedBlockingQueue<byte[]> fromPhone = new LinkedBlockingQueue<byte[]>();

	/** The phone's accessory input: blocks until the car writes, like a silent USB pipe. */
	private final FileInputStream phoneIn = new FileInputStream(new FileDescriptor()) {
		private byte[] chunk;
		private int pos;

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			try {
				if (chunk == null || pos == chunk.length) {
					chunk = toPhone.take();
					pos = 0;
				}
			} catch (InterruptedException e) {
				return -1;
			}
			if (unplugged) {
				throw new IOException("No such device");
			}
			if (chunk == EOF) {
				toPhone.offer(EOF);
				return -1;
			}
			int n = Math.min(len, chunk.length - pos);
			System.arraycopy(chunk, pos, b, off, n);
			pos += n;
			return n;
		}

		@Override
		public void close() {
			toPhone.offer(EOF);
		}
	};

	private final FileOutputStream phoneOut = new FileOutputStream(new FileDescriptor()) {
		@Override
		public void write(byte[] b, int off, int len) {
			fromPhone.offer(Arrays.copyOfRange(b, off, off + len));
		}

		@Override
		public void close() {
		}
	};

	private volatile boolean unplugged;

	/** Pulls the cable: the phone's next read fails, as on a detached accessory. */
	public void unplug() {
		unplugged = true;
		toPhone.offer(EOF);
	}

	/** Puts the car's streams where the phone's reader and writer use them. */
	public void plugIn() {
		Config.mAccessoryInput = phoneIn;
		Config.mAccessoryOutput = phoneOut;
	}

	public void send(byte[] frame) {
		toPhone.offer(frame.clone());
	}

	/** The next phone frame of this dataType (and cmd at 68 when cmd >= 0), or null at the deadline. */
	public byte[] next(int dataType, int cmd, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
			byte[] f = fromPhone.poll(left, TimeUnit.MILLISECONDS);
			if (f != null && f.length >= 512 && Utilities.byteArrayToInt(f, 4) == dataType
					&& (cmd < 0 || Utilities.byteArrayToInt(f, 68) == cmd)) {
				return f;
			}
		}
		return null;
	}

	/** An SSP frame as a car app message: dataType 3, action 1, its size at 64, then the frame. */
	public void sendAppMessage(String frame) {
		byte[] data = frame.getBytes(StandardCharsets.UTF_8);
		byte[] head = new byte[512];
		System.arraycopy(new byte[] { '!', 'B', 'I', 'N' }, 0, head, 0, 4);
		int offset = Utilities.intToByteArray(3, head, 4);
		offset = Utilities.intToByteArray(512 + data.length, head, offset);
		Utilities.intToByteArray(512, head, offset);
		Utilities.intToByteArray(1, head, 28);
		Utilities.intToByteArray(data.length, head, 64);
		send(head);
		send(data);
	}

	/** The SSP frame in the phone's next app message, parsed, or null at the deadline or on a bad frame. */
	public DataParser nextAppMessage(long timeoutMs) throws InterruptedException {
		byte[] f = next(3, -1, timeoutMs);
		DataParser parser = new DataParser();
		return f != null && parser.parse(Arrays.copyOfRange(f, 512, 512 + Utilities.byteArrayToInt(f, 64))) ? parser : null;
	}

	/** A car request (action 1) with cmd at 68 and value at 72. */
	public static byte[] control(int cmd, int value) throws Exception {
		PlayStatus m = new PlayStatus();
		m.action = 1;
		m.cmd = cmd;
		m.value = value;
		return m.getBuffer().clone();
	}

	public static byte[] version(String carVersion, String carType) throws Exception {
		Version v = new Version();
		v.action = 1;
		v.cmd = 3;
		byte[] f = v.getBuffer().clone();
		Utilities.stringToByteArray(carVersion, f, 72, 32);
		Utilities.stringToByteArray(carType, f, 104, 16);
		return f;
	}

	public static byte[] startApp(String pkg) throws Exception {
		StartApp s = new StartApp();
		s.pkgName = pkg;
		s.pkgNameLength = pkg.length();
		return s.getBuffer().clone();
	}

	/** dataType 4 vehicle info; the body's fields are {vehicleFactoryName, vehicleType, ..., license, vehicleVersion}. */
	public static byte[][] license(String... fields) throws Exception {
		int[] at = { 0, 64, 96, 160, 224, 228, 260, 292, 308 };
		byte[] body = new byte[at[8]];
		for (int i = 0; i < fields.length; i++) {
			Utilities.stringToByteArray(fields[i], body, at[i], at[i + 1] - at[i]);
		}
		License l = new License();
		l.action = 1;
		l.dataSize = body.length;
		l.totalsize = 512 + body.length;
		return new byte[][] { l.getBuffer().clone(), body };
	}

	/** The car's answer to the phone's upgrade offer: ret 1 agree, 2 refuse. */
	public static byte[] upgradeAnswer(int ret) throws Exception {
		Upgrade u = new Upgrade();
		u.action = 2;
		u.cmd = 13;
		u.ret = ret;
		return u.getBuffer().clone();
	}

	/** Upgrade status (dataType 5): 0 ready for the next packet, 2 package checked. */
	public static byte[] upgradeStatus(int status) {
		UpgradeData d = new UpgradeData();
		d.ResponseStatus = status;
		return d.getBuffer().clone();
	}

	/** Capture request (dataType 1): action 1 start, 8 stop; encoding 3 = H.264. */
	public static byte[] screenRequest(int action, int encodingType) {
		ScreenHeader h = new ScreenHeader();
		h.totalsize = 512;
		h.action = action;
		h.mEncodingType = encodingType;
		h.mCaptureWidth = 800;
		h.mCaptureHeight = 480;
		return h.getBuffer().clone();
	}

	/** A touch (dataType 2): event type at 66 (0x8000 down), x and y at 70 and 68. */
	public static byte[] touch(int x, int y) {
		byte[] f = new byte[512];
		System.arraycopy(new byte[] { '!', 'B', 'I', 'N' }, 0, f, 0, 4);
		int offset = Utilities.intToByteArray(2, f, 4);
		offset = Utilities.intToByteArray(512, f, offset);
		Utilities.intToByteArray(512, f, offset);
		Utilities.shortToByteArray((short) 0x8000, f, 66);
		Utilities.shortToByteArray((short) y, f, 68);
		Utilities.shortToByteArray((short) x, f, 70);
		return f;
	}
}
