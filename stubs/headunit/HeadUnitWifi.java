package headunit;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.SSPProtocol;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the head unit's Wi-Fi side (a device), on loopback: it probes the phone on UDP
 * 18463 ("Connect_Broadcast", then "System_Info_REQ"), reads the answers on UDP 18464, connects
 * TCP to the control and mirror ports they name, and exchanges SSP frames built with DataParser
 * and SSPProtocol on the control socket.
 */
public class HeadUnitWifi implements Closeable {

	private static final String HEADER = "QDrive_SSPLink_UDP_MSG";
	private DatagramSocket udp;
	private Socket control;
	private Socket mirror;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	public int controlPort;
	public int mirrorPort;

	/** Discovery and both TCP connections, each retried until the deadline. */
	public void connect(long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 18464));
		udp.setSoTimeout(100);
		ask("Connect_Broadcast", "Broadcast_ACK", end);
		String answer = ask("System_Info_REQ", "System_Info_RSP", end);
		JSONObject info = new JSONObject(answer.substring(answer.indexOf('{')));
		connect(info.getInt("ControlPort"), info.getInt("MirrorPort"), end - System.currentTimeMillis());
	}

	/** Port mode: both TCP connections to known ports, without discovery. */
	public void connect(int controlPort, int mirrorPort, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		this.controlPort = controlPort;
		this.mirrorPort = mirrorPort;
		control = open(controlPort, end);
		mirror = open(mirrorPort, end);
	}

	/** Sends the probe until an answer holding reply comes, and returns that answer. */
	private String ask(String name, String reply, long end) throws IOException {
		String n = String.format("%02X", name.length()) + name + "0000";
		byte[] probe = (HEADER + String.format("%04X", HEADER.length() + 4 + n.length()) + n).getBytes(StandardCharsets.US_ASCII);
		byte[] buf = new byte[1024];
		while (System.currentTimeMillis() < end) {
			udp.send(new DatagramPacket(probe, probe.length, InetAddress.getByName("127.0.0.1"), 18463));
			try {
				for (;;) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					udp.receive(p);
					String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
					if (text.contains(reply)) {
						return text;
					}
				}
			} catch (SocketTimeoutException e) {
				// no answer yet: probe again
			}
		}
		throw new IOException("no " + reply);
	}

	private static Socket open(int port, long end) throws Exception {
		for (;;) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/** An SSP request frame whose one item is the SSPProtocol payload of values in format. */
	public static String request(int flowId, String appId, String funcId, String format, Object... values) {
		SSPProtocol ssp = SSPProtocol.getInstance();
		return DataParser.createData(flowId, appId, funcId, ssp.getStr_x64(ssp.sspDataNewBaseType_x64(format, values)));
	}

	public void send(String frame) throws IOException {
		control.getOutputStream().write(frame.getBytes(StandardCharsets.UTF_8));
		control.getOutputStream().flush();
	}

	/** The phone's next frame on the control socket, parsed, or null at the deadline or on a bad frame. */
	public DataParser next(long timeoutMs) throws IOException {
		long end = System.currentTimeMillis() + timeoutMs;
		InputStream in = control.getInputStream();
		byte[] buf = new byte[4096];
		for (;;) {
			byte[] all = pending.toByteArray();
			String text = new String(all, StandardCharsets.US_ASCII);
			int start = text.indexOf("A6A6");
			if (start >= 0 && all.length >= start + 14) {
				int total = Integer.parseInt(text.substring(start + 6, start + 14), 16);
				if (all.length >= start + total) {
					pending.reset();
					pending.write(all, start + total, all.length - start - total);
					DataParser parser = new DataParser();
					return parser.parse(Arrays.copyOfRange(all, start, start + total)) ? parser : null;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			control.setSoTimeout((int) left);
			int n;
			try {
				n = in.read(buf);
			} catch (SocketTimeoutException e) {
				return null;
			}
			if (n < 0) {
				return null;
			}
			pending.write(buf, 0, n);
		}
	}

	@Override
	public void close() throws IOException {
		for (Closeable c : new Closeable[] { control, mirror, udp }) {
			if (c != null) {
				c.close();
			}
		}
	}
}
