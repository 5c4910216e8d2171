/*
 * Feeds frames to HCLinkContactServer through shadowed local sockets. The shadow's accept()
 * returns the LocalSockets that connect() queues, each reading from a pipe whose write end the
 * test keeps. A frame is an LsHead from head() followed by its payload. The listener appends
 * statuses, accepted app names and frames in order to heard, and await() polls heard. The accept
 * broadcast is answered before any client connects.
 */
package com.neusoft.hclink.service.extapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric has no local sockets (LocalServerSocket's bind fails with "socket not created"), so the
 * server socket is shadowed: accept() hands out the client sockets the test queues.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HCLinkContactServerTest.ShadowLocalServerSocket.class)
public class HCLinkContactServerTest {

	@Implements(LocalServerSocket.class)
	public static class ShadowLocalServerSocket {
		/**
		 * The queue is static, so a client a test queues but the server never takes stays for the
		 * next accept in the same JVM.
		 */
		static final LinkedBlockingQueue<LocalSocket> clients = new LinkedBlockingQueue<LocalSocket>();

		/**
		 * The empty constructor keeps any real socket from being created.
		 */
		@Implementation
		protected void __constructor__(String name) {
		}

		@Implementation
		protected LocalSocket accept() throws IOException {
			try {
				// A 3 s wait with no client ends in an IOException, so the server's accept call
				// fails instead of blocking forever.
				LocalSocket client = clients.poll(3, TimeUnit.SECONDS);
				if (client == null) {
					throw new IOException("no client");
				}
				return client;
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}

		@Implementation
		protected void close() {
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The listener runs on the server's thread while the test reads, which is why a copy-on-write
	 * list is used.
	 */
	private final List<Object> heard = new CopyOnWriteArrayList<Object>();

	@Test
	public void frameWrittenToTheLocalSocketReachesTheListener() throws Exception {
		HCLinkContactServer server = new HCLinkContactServer(app);
		server.start(new HCLinkContactServer.HCLinkContactListener() {
			public void onStatusChange(int status) {
				heard.add(status);
			}

			public void onAccept(String app) {
				heard.add(app);
			}

			public void onSnapFrame(byte[] frame, int width, int height, int formate) {
				heard.add(frame.clone());
				heard.add(width + "x" + height + "/" + formate);
			}
		});
		// an app asks by broadcast and is accepted by broadcast
		app.sendBroadcast(new Intent("com.neusoft.hclink.localsocket.accept").putExtra("name", "com.example.cam"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The answer is taken as the last broadcast sent, after the accept request itself.
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("com.neusoft.hclink.localsocket.connect", answer.getAction());
		assertEquals(1, answer.getIntExtra("op", 0));
		assertEquals("com.example.cam", answer.getStringExtra("name"));

		// Each byte is i*7 cut to 8 bits, so the 5000 bytes vary. The size is also more than the
		// 1024 the socket reports as its receive buffer.
		byte[] image = new byte[5000];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7);
		}
		PipedOutputStream client = connect();
		client.write(head(image.length, 640, 480, 17, (byte) 0));
		client.write(image);
		// Closing the write end ends the pipe's stream, and the server then goes on to the next
		// client.
		client.close();
		await(4);
		// Two entries are heard before the frame, so the frame sits at index 2 and its size string
		// at 3.
		assertArrayEquals(image, (byte[]) heard.get(2));
		assertEquals("640x480/17", heard.get(3));

		// once the first client closed, the next one is served: its end-of-connection head is heard
		connect().write(head(0, 0, 0, 0, LsHead.END_CONNECT));
		await(5);
		assertEquals((int) HCLinkContactServer.STATUS_CLIENT_SOTP, heard.get(4));
		server.close();
	}

	private PipedOutputStream connect() throws IOException {
		PipedOutputStream out = new PipedOutputStream();
		// The 64 KiB pipe holds the head plus 5000 bytes, so the writes do not block before the
		// server reads.
		final InputStream in = new PipedInputStream(out, 1 << 16);
		ShadowLocalServerSocket.clients.add(new LocalSocket() {
			@Override
			public InputStream getInputStream() {
				return in;
			}

			@Override
			public int getReceiveBufferSize() {
				return 1024;
			}

			@Override
			public void close() {
			}
		});
		return out;
	}

	private static byte[] head(int dataLen, int width, int height, int format, byte status) {
		LsHead head = new LsHead();
		head.setDataLen(dataLen);
		// Width, height and format are written as 4-byte fields at offsets 10, 14 and 18, and the
		// status byte goes at 22.
		head.setIntDataToByteArray(width, head.getHead(), 10, 4);
		head.setIntDataToByteArray(height, head.getHead(), 14, 4);
		head.setIntDataToByteArray(format, head.getHead(), 18, 4);
		head.getHead()[22] = status;
		return head.getHead();
	}

	private void await(int count) throws InterruptedException {
		// Returns quietly on timeout, and the index lookups that follow then fail.
		for (long end = System.currentTimeMillis() + 3000; heard.size() < count && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
