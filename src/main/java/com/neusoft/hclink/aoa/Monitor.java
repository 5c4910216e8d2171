package com.neusoft.hclink.aoa;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class Monitor {
	
	private Scmanager mScmanager = null;
	private HCLinkApplication hcApplication = null;

	/**
	 * Set by start and cleared only by disConnectMonitor; ends both the connect retries and the
	 * listener loop.
	 */
	private volatile boolean mRunning = true;

	public void SetScmanager(Scmanager scmanager) {
		this.mScmanager = scmanager;
	}

	public Scmanager getmScmanager() {
		return mScmanager;
	}

	/**
	 * Set by the receiver thread after connecting and nulled by disConnectMonitor.
	 */
	InputStream m_Rece = null;
	OutputStream m_Send = null;

	private int sdk = 0;

	/**
	 * The request arrays are field-initialized before this body runs, even though they are
	 * declared further down, so filling them here works.
	 */
	public Monitor() {
		mRunning = true;
		statRequestBytes[0] = 0x53;
		statRequestBytes[1] = 0x54;
		statRequestBytes[2] = 0x53;
		statRequestBytes[3] = 0x56;
		restatRequestBytes[0] = 0x52;
		restatRequestBytes[1] = 0x53;
		restatRequestBytes[2] = 0x53;
		restatRequestBytes[3] = 0x56;
		sdk = Build.VERSION.SDK_INT;
	}

	private MirrorType mirrorType;

	/**
	 * Reads m_Send once into a local so that disConnectMonitor nulling the field between the check
	 * and the write cannot throw a NullPointerException. Logs the whole array, not just size
	 * bytes, and returns 0 whether or not anything was written.
	 */
	public int sendEvent(byte[] data, int size) {
		OutputStream send = m_Send;
		if (send != null)
			try {
				HCLinkLog.v("contrl sendEvent====", "" + Arrays.toString(data));
				HCLinkLog.v("contrl sendEvent====size","" + size);
				send.write(data, 0, size);
				send.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return 0;
	}

	private byte statRequestBytes[] = new byte[4];

	/**
	 * Both requests go out as exactly four bytes through sendEvent, which writes nothing until the
	 * receiver thread has set m_Send.
	 */
	public void statServerReq() {
		HCLinkLog.v("contrl statServerReq====", "start");
		sendEvent(statRequestBytes, 4);
	}

	private byte restatRequestBytes[] = new byte[4];

	public void restatServerReq() {
		HCLinkLog.v("restatServerReq====", "start");
		sendEvent(restatRequestBytes, 4);
	}

	Thread local_listener = new Thread() {
		public void run() {
			HCLinkLog.v("contrl=========", "local_listenercomin");
			byte data[] = new byte[4];
			int ret = 0;
			while (mRunning) {

				HCLinkLog.v("contrl=========", "local_listenerread");
				try {
					// Reads until all 4 bytes of a reply have arrived.
					ret = 0;
					// One read may deliver fewer bytes than asked, so this loops until four have
					// arrived; e.g. reads of 1 and then 3 bytes give ret 1, then 4.
					while (ret < data.length) {
						int n = m_Rece.read(data, ret, data.length - ret);
						if (n == -1) {
							ret = -1;
							break;
						}
						ret += n;
					}
				} catch (IOException e) {
					ret = -1;
					e.printStackTrace();
				}
				// End of stream or an IOException ends this listener after a 300 ms pause; only
				// another start launches a new one.
				if (ret == -1) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					HCLinkLog.v("contrl=========", "local_listener connection closed");
					break;
				}
				// Decoded with the platform default charset; any 4-byte reply other than "STOK" is
				// only logged.
				String ss = new String(data);
				HCLinkLog.v("contrl============", ss);
				if (ss.equals("STOK")) {
					// mScmanager must be set by now. A missing application object is fetched with
					// the Scmanager's context and cleared before the status is set to 1.
					if (mScmanager.hcLinkApplication == null) {
						mScmanager.hcLinkApplication = HCLinkApplication.getInstance(mScmanager.context);
						mScmanager.hcLinkApplication.clear();
					}
					mScmanager.hcLinkApplication.setOoomserverStatus(1);
					// 执行Ooomserver
					if (mScmanager.hcLinkApplication.getPlayStatus() == 1) {
						HCLinkLog.v("contrl============setOoomserverStatus", ""+ mScmanager.hcLinkApplication.getOoomserverStatus());
						Scmanager.linkStatus = 0;
						
						mScmanager.start(mirrorType);
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	};

	Thread local_receiver = new Thread() {
		public void run() {
			HCLinkLog.v("contrl=========", "startmonitor");
			if (sdk > 20) {
				// disConnectMonitor clearing mRunning ends the retries. Each failed attempt waits
				// 300 ms.
				while (mRunning && !Thread.currentThread().isInterrupted()) {
					try {
						HCLinkLog.v("nn=========", "connectmonitor:" + sdk);
						// Buffers are sized to the 4-byte message length.
						socketScreceiver = new Socket("127.0.0.1", 1234);
						socketScreceiver.setReceiveBufferSize(4);
						socketScreceiver.setSendBufferSize(4);
						break;
					} catch (UnknownHostException e1) {
						e1.printStackTrace();
						HCLinkLog.v("con===", e1.toString());
						try {
							Thread.sleep(300);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						HCLinkLog.v("con===", e1.toString());
						try {
							Thread.sleep(300);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
					}
				}
				// If disConnectMonitor cleared mRunning during the connect, the socket is closed
				// right after its streams are taken.
				try {
					Socket s = socketScreceiver;
					if (s != null) {
						m_Send = s.getOutputStream();
						m_Rece = s.getInputStream();
						if (!mRunning) {
							s.close();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// The LocalSocket is created once and connect is retried on it; a null screceiver
				// exits the loop at once.
				screceiver = new LocalSocket();
				LocalSocketAddress address = new LocalSocketAddress("APK_MONITOR_LOCAL_SOCK");
				while (mRunning && !Thread.currentThread().isInterrupted()) {
					try {
						HCLinkLog.v("nn=========", "connectmonitor:" + sdk);
						if (screceiver != null) {
							screceiver.connect(address);
							screceiver.setReceiveBufferSize(4);
							screceiver.setSendBufferSize(4);
						}
						break;
					} catch (IOException e1) {
						e1.printStackTrace();
						HCLinkLog.v("con===", e1.toString());
						try {
							Thread.sleep(300);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
					}
				}
				try {
					if (screceiver != null) {
						m_Send = screceiver.getOutputStream();
						m_Rece = screceiver.getInputStream();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs after either path, even without a connection; statServerReq then writes nothing
			// while m_Send is null.
			HCLinkLog.v("contrl=========", "local_listener");
			new Thread(local_listener).start();
			statServerReq();
		};
	};

	/**
	 * 断开监视连接
	 */
	public void disConnectMonitor() {
		HCLinkLog.v("cmd============", "disConnectMonitor");
		// The thread fields stay set, so that start can run them again.
		if(local_listener != null) {
			local_listener.interrupt();
			HCLinkLog.v("exit============monitor", "interrupt======local_listener.interrupt()");
		}
		if (local_receiver != null) {
			local_receiver.interrupt();
			HCLinkLog.v("exit============monitor", "interrupt======local_receiver.interrupt()");
		}
		// Cleared after the interrupts and before the shutdowns, so a loop woken by a shutdown
		// sees it false.
		mRunning = false;

		// Shutting down both directions makes a blocked read in the listener return, which it
		// treats as a closed connection. Streams and socket are then closed and nulled, each in
		// its own catch.
		if (sdk > 20) {
			if (socketScreceiver != null) {
				try {
					HCLinkLog.v("cmd============", "shutdownInput");
					socketScreceiver.shutdownInput();
					socketScreceiver.shutdownOutput();
				} catch (IOException e1) {
					e1.printStackTrace();
					HCLinkLog.v("cmd============", e1.toString());
				}
			}
		} else {
			if (screceiver != null) {
				try {
					HCLinkLog.v("cmd============", "shutdownInput");
					screceiver.shutdownInput();
					screceiver.shutdownOutput();
				} catch (IOException e1) {
					e1.printStackTrace();
					HCLinkLog.v("cmd============", e1.toString());
				}
			}
		}
		
		if (m_Send != null) {
			try {
				m_Send.close();
				m_Send = null;
				HCLinkLog.v("cmd============", "m_Send.close()");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if (m_Rece != null) {
			try {
				m_Rece.close();
				m_Rece = null;
				HCLinkLog.v("cmd============", "\tm_Rece.close();");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		HCLinkLog.v("cmd============", "" + screceiver);
		if (sdk > 20) {
			if (socketScreceiver != null) {
				try {
					HCLinkLog.v("cmd============", "\tsocketScreceiver.close()");
					socketScreceiver.close();
					socketScreceiver = null;
					HCLinkLog.v("cmd============", "\tsocketScreceiver.close()");
				} catch (IOException e1) {
					e1.printStackTrace();
					HCLinkLog.v("cmd============IOException", e1.toString());
				}
			} else {
				HCLinkLog.v("cmd============", "\tnull");
			}
		} else {
			if (screceiver != null) {
				try {
					HCLinkLog.v("cmd============", "\tscreceiver.close()");
					screceiver.close();
					screceiver = null;
					HCLinkLog.v("cmd============", "\tscreceiver.close()");
				} catch (IOException e1) {
					e1.printStackTrace();
					HCLinkLog.v("cmd============IOException", e1.toString());
				}
			} else {
				HCLinkLog.v("cmd============", "\tnull");
			}
		}
		
		HCLinkLog.v("exit=================", "monitorStop");
	}

	LocalSocket screceiver = null;
	volatile Socket socketScreceiver = null;

	/**
	 * The stored mirror type is what the listener passes to Scmanager on "STOK"; each call wraps
	 * local_receiver in a new Thread.
	 */
	public void start(MirrorType mirrorType) {
		this.mirrorType = mirrorType;
		HCLinkLog.v("Monitor====", "start");
		mRunning = true;
		new Thread(local_receiver).start();
	}
	
	/**
	 * Levels 14 and 15 give '0', 16 to 18 give '1' to '3', 19 and above give '4', and anything
	 * below 14 gives 'v'. The level is read afresh, not from the sdk field.
	 */
	public char getVersion(){
		
		int sdk = Build.VERSION.SDK_INT;
		if (sdk == 14 || sdk == 15) {
			return '0';
		}
		switch (sdk) {
		case 16:
			return '1';
		case 17:
			return '2';
		case 18:
			return '3';
		case 19:
			return '4';
		default:
			if (sdk > 19) {
				return '4';
			}
			return 'v';
		}
	}
}
