package com.neusoft.ssp.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The AIDL service that carries SSP frames between the SSP APIs (com.neusoft.ssp.api.SSP_API)
 * and the car, written as the aidl tool generates it. The service is bound by action
 * "com.neusoft.ssp.aidl.service" in the app's own package.
 * <p>
 * An implementer extends {@link Stub} and:
 * <ul>
 * <li>{@link #send}: writes the frame (built by com.neusoft.parse.DataParser.createData) to the
 * active link. SSP APIs call it from any thread, so it must be thread-safe.</li>
 * <li>{@link #regist}: keeps the callback under the app id, replacing any earlier one; a null
 * callback removes it. SSP_API.startWork registers each API this way once bound, and stopWork
 * removes it.</li>
 * <li>For each frame that comes in from the car (on a stream, a frame starts with "A6A6" and the
 * eight hex digits at offset 6 give its whole byte length): parses it with DataParser (dropping a
 * frame that parse refuses) and calls {@link MyAIDLCallback#onRecv} of the callback registered
 * under the frame's app id with its func id, flow id and items; a frame for an id with no
 * callback is dropped. The API handles the request on the calling thread.</li>
 * </ul>
 */
public interface MyAIDL extends IInterface {

	void send(String data) throws RemoteException;

	void regist(String appId, MyAIDLCallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements MyAIDL {

		private static final String DESCRIPTOR = "com.neusoft.ssp.aidl.MyAIDL";

		static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;

		static final int TRANSACTION_regist = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local Stub itself when the service runs in this process, else a Proxy.
		 */
		public static MyAIDL asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof MyAIDL) {
				return (MyAIDL) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_send:
				data.enforceInterface(DESCRIPTOR);
				this.send(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_regist:
				data.enforceInterface(DESCRIPTOR);
				this.regist(data.readString(), MyAIDLCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements MyAIDL {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void send(String frame) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(frame);
					mRemote.transact(TRANSACTION_send, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void regist(String appId, MyAIDLCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(appId);
					data.writeStrongBinder(callback == null ? null : callback.asBinder());
					mRemote.transact(TRANSACTION_regist, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
