/*
 * Binder plumbing for the callback direction: the service holds a Proxy that packs onRecv into a
 * transaction, and the API's Stub unpacks it in onTransact and runs its own onRecv. Both sides
 * share the descriptor and transaction code, and must write and read the four arguments in the
 * same order.
 */
package com.neusoft.ssp.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What an SSP API registers with {@link MyAIDL#regist}: the service calls onRecv with each
 * frame that comes in for the API's app id, parsed. datas holds the frame's items.
 */
public interface MyAIDLCallback extends IInterface {

	void onRecv(String appID, String funcID, int flowID, String[] datas) throws RemoteException;

	public static abstract class Stub extends Binder implements MyAIDLCallback {

		private static final String DESCRIPTOR = "com.neusoft.ssp.aidl.MyAIDLCallback";

		static final int TRANSACTION_onRecv = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the Stub itself when the binder lives in this process, so onRecv becomes a
		 * direct call; otherwise it wraps the binder in a Proxy. A null binder gives null.
		 */
		public static MyAIDLCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof MyAIDLCallback) {
				return (MyAIDLCallback) iin;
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
			case TRANSACTION_onRecv:
				data.enforceInterface(DESCRIPTOR);
				// Reads in the order the Proxy writes: app id, func id, flow id, items. A null
				// items array arrives as null, which SSP_API's callback turns into an empty array.
				this.onRecv(data.readString(), data.readString(), data.readInt(), data.createStringArray());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements MyAIDLCallback {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onRecv(String appID, String funcID, int flowID, String[] datas) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(appID);
					data.writeString(funcID);
					data.writeInt(flowID);
					data.writeStringArray(datas);
					// Flags 0 make a two-way call: the service's thread waits here until the API's
					// onTransact has run onRecv and written its reply.
					mRemote.transact(TRANSACTION_onRecv, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
