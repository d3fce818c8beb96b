/*
 * Marshals IPrivacyService.report between processes by hand. The Proxy writes the interface token
 * and the four arguments into a Parcel and transacts TRANSACTION_report. On the service side,
 * onTransact checks the token, reads the arguments back and calls the subclass's report. Both
 * sides must use the same argument order: string, string, int, int.
 */
package com.pelrorel.privacyservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder stub of IPrivacyService. asInterface gives the local object when the binder lives in
 * this process, else a Proxy that transacts each call to the other app.
 */
public abstract class PrivacyServiceStub extends Binder implements IPrivacyService {
	private static final String DESCRIPTOR = "com.pelrorel.privacyservice.IPrivacyService";
	static final int TRANSACTION_report = IBinder.FIRST_CALL_TRANSACTION;

	public PrivacyServiceStub() {
		// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return
		// it directly when caller and service share a process, so no Parcel round trip happens.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null.
	 */
	public static IPrivacyService asInterface(IBinder ibinder) {
		if (ibinder == null)
			return null;
		IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
		if (iinterface instanceof IPrivacyService)
			return (IPrivacyService) iinterface;
		return new Proxy(ibinder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			// INTERFACE_TRANSACTION asks the binder for its descriptor, so the reply is just
			// DESCRIPTOR.
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_report:
			// Throws SecurityException when the token the Proxy wrote first does not match
			// DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			report(data.readString(), data.readString(), data.readInt(), data.readInt());
			// Writes the no-exception header that the Proxy's reply.readException reads before
			// report returns to the caller.
			reply.writeNoException();
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}

	private static final class Proxy implements IPrivacyService {
		private final IBinder remote;

		Proxy(IBinder ibinder) {
			remote = ibinder;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public void report(String code, String imsi, int i, int j) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(code);
				data.writeString(imsi);
				data.writeInt(i);
				data.writeInt(j);
				remote.transact(TRANSACTION_report, data, reply, 0);
				// Rethrows on the calling side any exception the service wrote into the reply.
				reply.readException();
			} finally {
				// Both Parcels go back to the pool even when transact throws.
				reply.recycle();
				data.recycle();
			}
		}
	}
}
