/*
 * Stand-in for the LG billing socket service's interface (not the real service): the calls
 * EzLGPurchase makes on the bound service. The host registers an implementation's binder for the
 * bind; Stub.asInterface hands back that local object.
 */
package com.lguplus.common.bill;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBillSocket extends IInterface {
	boolean connect(String aid, String address, int port) throws RemoteException;

	boolean writeBytes(byte[] data) throws RemoteException;

	int readBytes(byte[] buffer) throws RemoteException;

	String getLastErrorMsg() throws RemoteException;

	void close() throws RemoteException;

	public static abstract class Stub extends Binder implements IBillSocket {
		public Stub() {
			attachInterface(this, IBillSocket.class.getName());
		}

		public static IBillSocket asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			return (IBillSocket) binder.queryLocalInterface(IBillSocket.class.getName());
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
