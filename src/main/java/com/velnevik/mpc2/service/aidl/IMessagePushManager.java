/*
 * Binder interface for the push service. asInterface gives callers either the local Stub or a
 * Proxy that marshals each call into a Parcel. The Stub's onTransact unpacks the same layout,
 * which is the interface token followed by an optional string argument. It then writes an
 * exception header and, for register and getDeviceToken, the string result. Proxy and Stub must
 * agree on the transaction codes and on the order of arguments and results.
 */
package com.velnevik.mpc2.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * MessagePushService的Binder接口（AIDL接口的Java形式）
 */
public interface IMessagePushManager extends IInterface {
	String register(String appCode) throws RemoteException;

	void unregister(String appCode) throws RemoteException;

	String getDeviceToken() throws RemoteException;

	abstract class Stub extends Binder implements IMessagePushManager {
		private static final String DESCRIPTOR = "com.velnevik.mpc2.service.aidl.IMessagePushManager";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, and both sides of the process boundary must
		 * use the same value for each method.
		 */
		static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getDeviceToken = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 同进程时返回Service里的Stub本身，跨进程时返回代理
		 */
		public static IMessagePushManager asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMessagePushManager) {
				return (IMessagePushManager) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case TRANSACTION_register:
					// Rejects a parcel whose interface token is not DESCRIPTOR before any argument
					// is read.
					data.enforceInterface(DESCRIPTOR);
					String appToken = register(data.readString());
					reply.writeNoException();
					reply.writeString(appToken);
					return true;
				case TRANSACTION_unregister:
					data.enforceInterface(DESCRIPTOR);
					unregister(data.readString());
					reply.writeNoException();
					return true;
				case TRANSACTION_getDeviceToken:
					data.enforceInterface(DESCRIPTOR);
					String deviceToken = getDeviceToken();
					reply.writeNoException();
					reply.writeString(deviceToken);
					return true;
			}
			// Codes not listed above go to the default Binder handling, which answers the system
			// transaction codes.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMessagePushManager {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String register(String appCode) throws RemoteException {
				return call(TRANSACTION_register, appCode);
			}

			@Override
			public void unregister(String appCode) throws RemoteException {
				call(TRANSACTION_unregister, appCode);
			}

			@Override
			public String getDeviceToken() throws RemoteException {
				return call(TRANSACTION_getDeviceToken, null);
			}

			/**
			 * Serves all three methods: getDeviceToken writes no argument and unregister reads no
			 * result, which matches what onTransact reads and writes for each code.
			 */
			private String call(int code, String arg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (code != TRANSACTION_getDeviceToken) {
						data.writeString(arg);
					}
					remote.transact(code, data, reply, 0);
					// Rethrows an exception that the remote side wrote in place of
					// writeNoException.
					reply.readException();
					return code == TRANSACTION_unregister ? null : reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
