package com.neusoft.hclink.aoa;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.RemoteException;

import com.neusoft.hclink.aoa.message.InputStart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class InputControl {
	private volatile boolean m_continue_cmd = true;
	private volatile boolean m_stop_cmd = true;
	private volatile boolean mRunning = true;
	private volatile boolean isPause = false;

	/**
	 * Written by the receiver thread once connected and nulled by stop; volatile so sendEvent and
	 * the listener see the current stream.
	 */
	private volatile InputStream m_Rece = null;
	private volatile OutputStream m_Send = null;

	/**
	 * Only one of the two sockets is used, chosen by the SDK level: screceiver at level 20 and
	 * below, socketScreceiver above.
	 */
	private LocalSocket screceiver = null;
	private volatile Socket socketScreceiver = null;
	// fixed set up as continue
	Header mRequest_continue = new Header();
	// fixed set up as stop
	Header mRequest_stop = new Header();

	private int sdk = 0;

	/**
	 * Set to true by start for MirrorType.H264 and not cleared in this class, so once set every
	 * later connect runs the H264 handshake.
	 */
	private boolean useH264 = false;

	/**
	 * Presets the two fixed request headers to actions 1 and 8 and records the SDK level that
	 * picks the socket type in every later step.
	 */
	InputControl() {
		mRequest_continue.action = 1;
		mRequest_stop.action = 8;
		m_continue_cmd = true;
		m_stop_cmd = true;
		mRunning = true;
		sdk = Build.VERSION.SDK_INT;
		header = new Header();

	}

	private Header header;

	public Header getHeader() {
		return header;
	}

	/**
	 * Mutable 512-byte packet header: getBuffer serializes its fields and setValueByBuffer parses
	 * into them, and both reuse the same buffer array.
	 */
	public class Header {

		public char[] format = new char[4];
		public byte mark[] = new byte[32];
		public int dataType;
		public int totalsize;
		public int headersize;
		public int commonHeaderSize;
		public int requestHeaderSize;
		public int responseHeaderSize;

		public int action;

		public short mEventNumber;
		public short event_type;
		public short event_value0;
		public short event_value1;
		public short event_value2;
		public short event_value3;
		public short type;
		public short x;
		public short y;
		public short press;// 按下抬起
		public short finger;

		byte buffer[];

		/**
		 * Copies the format bytes, the seven int fields and mark from another header; the event
		 * shorts and buffer are not copied.
		 */
		public void SeHeader(Header header) {

			for (int i = 0; i < 4; i++) {
				format[i] = header.format[i];
			}

			dataType = header.dataType;

			totalsize = header.totalsize;

			headersize = header.headersize;

			commonHeaderSize = header.commonHeaderSize;

			requestHeaderSize = header.requestHeaderSize;
			responseHeaderSize = header.responseHeaderSize;
			action = header.action;

			for (int i = 0; i < 32; i++) {
				mark[i] = header.mark[i];
			}
		}

		/**
		 * buffer is sized from headersize, 512 here, which matches the fixed 512-byte zeroing loop
		 * in getBuffer.
		 */
		Header() {
			format[0] = (char) 0x21;
			format[1] = (char) 0x42;
			format[2] = (char) 0x49;
			format[3] = (char) 0x4e;
			dataType = 2;
			totalsize = 512;
			headersize = 512;
			commonHeaderSize = 64;
			requestHeaderSize = 2;
			responseHeaderSize = 0;

			buffer = new byte[headersize];
			mark = new byte[32];

			mEventNumber = 2;

		}

		/**
		 * Clears all 512 bytes, then writes the fields at the offsets setValueByBuffer reads: ints
		 * from 4, mark at 32, shorts from 64. After mEventNumber come ten fixed values, not the
		 * event fields. The same array is returned on every call, so a later call overwrites bytes
		 * a caller still holds.
		 */
		public byte[] getBuffer() {
			for (int i = 0; i < 512; i++) {
				buffer[i] = 0;
			}
			int offset = 0;
			buffer[0] = (byte) (format[0]);
			buffer[1] = (byte) (format[1]);
			buffer[2] = (byte) (format[2]);
			buffer[3] = (byte) (format[3]);
			offset = 4;
			// Each Utilities call returns the offset after what it wrote; seven four-byte ints
			// take offset 4 to 32, where mark starts.
			offset = Utilities.intToByteArray(dataType, buffer, offset);
			offset = Utilities.intToByteArray(totalsize, buffer, offset);
			offset = Utilities.intToByteArray(headersize, buffer, offset);
			offset = Utilities
					.intToByteArray(commonHeaderSize, buffer, offset);
			offset = Utilities
					.intToByteArray(requestHeaderSize, buffer, offset);
			offset = Utilities.intToByteArray(responseHeaderSize, buffer,
					offset);
			offset = Utilities.intToByteArray(action, buffer, offset);
			for (int i = 0; i < 32; i++)
				buffer[offset + i] = mark[i];
			offset += 32;
			// Offset is 64 here; eleven two-byte shorts end at 86, and bytes 86 to 511 stay zero.
			offset = Utilities.shortToByteArray(mEventNumber, buffer, offset);
			offset = Utilities.shortToByteArray((short) 0x8000, buffer, offset);
			offset = Utilities.shortToByteArray((short) 511,
					buffer, offset);
			offset = Utilities.shortToByteArray((short) 1023,
					buffer, offset);
			offset = Utilities.shortToByteArray((short) 0x01ff, buffer, offset);
			offset = Utilities.shortToByteArray((short) (0x0000), buffer,
					offset);
			offset = Utilities.shortToByteArray((short) (0x8002), buffer,
					offset);
			offset = Utilities.shortToByteArray((short) 799, buffer,
					offset);
			offset = Utilities.shortToByteArray((short) 512,
					buffer, offset);
			offset = Utilities.shortToByteArray((short) 127,
					buffer, offset);
			offset = Utilities.shortToByteArray((short) (0x0000), buffer,
					offset);

			return buffer;
		}

		/**
		 * Reads fixed offsets regardless of size, so b needs at least 86 bytes; size must not
		 * exceed 512, the length of buffer. Format bytes 0-3 are not read back.
		 */
		public void setValueByBuffer(byte[] b, int size) {
			dataType = Utilities.byteArrayToInt(b, 4);
			totalsize = Utilities.byteArrayToInt(b, 8);
			headersize = Utilities.byteArrayToInt(b, 12);
			commonHeaderSize = Utilities.byteArrayToInt(b, 16);
			requestHeaderSize = Utilities.byteArrayToInt(b, 20);
			responseHeaderSize = Utilities.byteArrayToInt(b, 24);
			action = Utilities.byteArrayToInt(b, 28);
			for (int i = 0; i < 32; i++) {
				mark[i] = b[32 + i];
			}
			mEventNumber = Utilities.byteArrayToShort(b, 64);

			event_type = Utilities.byteArrayToShort(b, 66);
			event_value0 = Utilities.byteArrayToShort(b, 68);
			event_value1 = Utilities.byteArrayToShort(b, 70);
			event_value2 = Utilities.byteArrayToShort(b, 72);
			event_value3 = Utilities.byteArrayToShort(b, 74);
			type = Utilities.byteArrayToShort(b, 76);
			x = Utilities.byteArrayToShort(b, 78);
			y = Utilities.byteArrayToShort(b, 80);
			press = Utilities.byteArrayToShort(b, 82);
			finger = Utilities.byteArrayToShort(b, 84);
			for (int i = 0; i < size; i++) {
				buffer[i] = b[i];
			}

		}
	}

	public InputStart inputStarts;

	Thread local_receiver = new Thread() {

		public void run() {
			HCLinkLog.v("local_receiver==========socket", "mRunning=="+mRunning);
			if (sdk > 20) {
				while (mRunning && !local_receiver.isInterrupted()) {
					try {
						HCLinkLog.v("local_receiver==========socket", "sdK:"
								+ sdk);
						// On success the socket and streams are published; if stop cleared
						// mRunning during the connect, the socket is closed at once. The loop
						// exits either way.
						Socket s = new Socket("127.0.0.1",
								1235);
						socketScreceiver = s;
						s
								.setReceiveBufferSize(512);
						s
								.setSendBufferSize(512);
						m_Send = s.getOutputStream();
						m_Rece = s.getInputStream();
						if (!mRunning) {
							s.close();
						}
						HCLinkLog.v("local_receiver==========socket", "end");
						break;
					} catch (IOException e) {
						e.printStackTrace();

						HCLinkLog.v("con===", e.toString());
						try {
							Thread.sleep(300);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
					}
				}
			} else {
				// The same LocalSocket is reused for every retry; only connect is repeated.
				screceiver = new LocalSocket();
				LocalSocketAddress address = new LocalSocketAddress(
						"KORAL_20140903_OOOMSERVER");
				while (mRunning && !local_receiver.isInterrupted()) {
					try {
						HCLinkLog.v("local_receiver==========local", "sdK:"
								+ sdk);
						if (screceiver != null) {
							HCLinkLog.v("local_receiver==========screceiver",
									"" + screceiver);
							screceiver.connect(address);
							screceiver
									.setReceiveBufferSize(512);
							screceiver
									.setSendBufferSize(512);
							m_Send = screceiver.getOutputStream();
							m_Rece = screceiver.getInputStream();
							HCLinkLog.v("local_receiver==========local", "end");
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						HCLinkLog.v("con===", e.toString());
						try {
							Thread.sleep(300);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
			// Runs after the loop whether or not a connection was made.
			if (useH264) {
				h264Input();
			}
		}

		// Starts the listener first, then sends one InputStart packet; if serializing throws
		// UnsupportedEncodingException nothing is sent, but the listener keeps reading.
		private void h264Input() {
			InputStart is = new InputStart();
			new Thread(local_listener).start();
			try {
				byte[] data = is.getBuffer();
				sendEvent(data, data.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Width and height from the last InputStart reply; static, so shared by all instances and kept
	 * after stop.
	 */
	public static int wi;
	public static int hi;

	/**
	 * Runs until a reply has both wi and hi above zero, mRunning is cleared, or a read throws.
	 */
	Thread local_listener = new Thread() {
		public void run() {
			byte data[] = new byte[512];
			int ret = 0;
            while (mRunning) {
                try {
                    // An IOException ends the listener.
                    ret = m_Rece.read(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                // End of stream does not end this loop: it waits 300 ms and reads again.
                if (ret == -1){
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    continue;
                }

                // The whole 512-byte array is parsed even after a short read; e.g. if read returns
                // 20 bytes, bytes 20 to 511 still hold the previous reply, or zeros at first.
                inputStarts = new InputStart();
                inputStarts.setValueByBuffer(data, data.length);
                wi = inputStarts.wi;
                hi = inputStarts.hi;
                HCLinkLog.v("cong============", inputStarts.toString());
                HCLinkLog.v("cong============", wi + "|" + hi);
                if (hi > 0 && wi > 0)
                    break;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
		}

	};

	public void action(Context context) throws RemoteException {
	}

	/**
	 * Returns -1 only when paused; otherwise 0, also when there is no stream yet or the write
	 * fails, and those cases are only logged.
	 */
	public int sendEvent(byte[] data, int size) {
		HCLinkLog.v("keyevent==============", "sendEvent start");
		if (isPause) {
			HCLinkLog.v("keyevent==============", "isPause");
			return -1;//pause
		}
		if (m_Send != null) {
			HCLinkLog.v("keyevent==============", "write");
			try {
				m_Send.write(data, 0, size);
				m_Send.flush();
				HCLinkLog.v("keyevent============", "writeFinish");
			} catch (IOException e) {
				HCLinkLog.v("keyevent============", e.toString());
				e.printStackTrace();
			}
		} else {
			HCLinkLog.v("keyevent==============", "m_Send is null !!!");
		}
		HCLinkLog.v("keyevent==============", "sendEvent end");
		return 0;
	}

	/**
	 * Pausing only makes sendEvent drop packets; the connection stays open.
	 */
	public void pauseEvent() {
		isPause = true;
	}

	public void continueEvent() {
		isPause = false;
	}

	/**
	 * Each call wraps local_receiver in a new Thread and runs it there; a CAPIMG start does not
	 * reset useH264.
	 */
	public void start(MirrorType mirrorType) {
		HCLinkLog.v("local_receiver==========socket", "InputControl start()");
		mRunning = true;
		m_continue_cmd = true;
		m_stop_cmd = false;
		if (mirrorType == MirrorType.H264) {
			useH264 = true;
		}
		new Thread(local_receiver).start();
	}

	/**
	 * Clears mRunning before touching sockets so the connect loop and listener stop. Shutting down
	 * input makes a blocked read return; streams and socket are then closed and nulled so
	 * sendEvent sees null. Each step has its own catch, so one failure does not skip later closes.
	 */
	public void stop() {
		HCLinkLog.v("local_receiver==========socket", "InputControl stop()");
		mRunning = false;
		try {
			if (sdk > 20) {
				if (socketScreceiver != null) {
					socketScreceiver.shutdownInput();
					socketScreceiver.shutdownOutput();
				}
			}else {
				if (screceiver != null) {
					screceiver.shutdownInput();
					screceiver.shutdownOutput();
				}
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			if (m_Send != null) {
				m_Send.close();
				m_Send = null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			if (m_Rece != null) {
				m_Rece.close();
				m_Rece = null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if (sdk > 20) {
			try {
				if (socketScreceiver != null) {
					socketScreceiver.close();
					socketScreceiver = null;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else {
			try {
				if (screceiver != null) {
					screceiver.close();
					screceiver = null;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		HCLinkLog.v("exit=================", "inputControlStop");
		if (local_receiver != null && local_receiver.isAlive()){
			local_receiver.interrupt();
			local_receiver = null;
			HCLinkLog.v("inputControl", "interrupt======local_receiver.interrupt()");
		}
	}

}
