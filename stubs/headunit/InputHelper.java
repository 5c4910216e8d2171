package headunit;

import com.neusoft.hclink.aoa.Utilities;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the input helper the head unit installs on the phone: 127.0.0.1:1234 answers
 * "STSV" with "STOK"; 127.0.0.1:1235 takes 512-byte input frames and answers the InputStart
 * request (dataType 0, action 2) with the screen size at 64 and 68.
 */
public class InputHelper {

	public final LinkedBlockingQueue<byte[]> inputFrames = new LinkedBlockingQueue<byte[]>();
	private final ServerSocket monitor;
	private final ServerSocket input;
	private final int width;
	private final int height;

	public InputHelper(int width, int height) throws Exception {
		this.width = width;
		this.height = height;
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		monitor = new ServerSocket(1234, 4, lo);
		input = new ServerSocket(1235, 4, lo);
		serve(monitor, true);
		serve(input, false);
	}

	/** Accepts connections until closed; each is served on its own thread. */
	private void serve(final ServerSocket server, final boolean isMonitor) {
		daemon(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								try {
									if (isMonitor) {
										monitor(s.getInputStream(), s.getOutputStream());
									} else {
										input(s.getInputStream(), s.getOutputStream());
									}
								} catch (Exception e) {
									// the phone closed this connection
								}
							}
						});
					} catch (Exception e) {
						// server closed
					}
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "input-helper");
		t.setDaemon(true);
		t.start();
	}

	private void monitor(InputStream in, OutputStream out) throws Exception {
		byte[] b = new byte[4];
		DataInputStream din = new DataInputStream(in);
		while (true) {
			din.readFully(b);
			if ("STSV".equals(new String(b, "US-ASCII"))) {
				out.write("STOK".getBytes("US-ASCII"));
				out.flush();
			}
		}
	}

	private void input(InputStream in, OutputStream out) throws Exception {
		DataInputStream din = new DataInputStream(in);
		while (true) {
			byte[] f = new byte[512];
			din.readFully(f);
			if (Utilities.byteArrayToInt(f, 4) == 0 && Utilities.byteArrayToInt(f, 28) == 2) {
				byte[] r = new byte[512];
				Utilities.intToByteArray(width, r, 64);
				Utilities.intToByteArray(height, r, 68);
				out.write(r);
				out.flush();
			} else {
				inputFrames.offer(f);
			}
		}
	}

	public void close() throws Exception {
		monitor.close();
		input.close();
	}
}
