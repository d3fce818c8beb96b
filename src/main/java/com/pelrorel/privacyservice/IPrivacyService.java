package com.pelrorel.privacyservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of the privacy-service app: report(code, imsi, i, j) records one event.
 */
public interface IPrivacyService extends IInterface {
	void report(String code, String imsi, int i, int j) throws RemoteException;
}
