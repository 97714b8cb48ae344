/*
 * Callback contract from the music player to its client. The Stub lets a local object travel as an
 * IBinder and be recovered by asInterface.
 */
package com.ixvatia.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hand-written binder interface for PlayerService's callbacks, used in-process only.
 */
public interface IMusicCallBack extends IInterface {
	void onPrepared() throws RemoteException;

	void onCompletion() throws RemoteException;

	abstract class Stub extends Binder implements IMusicCallBack {
		private static final String DESCRIPTOR = "com.ixvatia.service.IMusicCallBack";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMusicCallBack asInterface(IBinder obj) {
			// queryLocalInterface returns the object only when it was created in this process with
			// the same DESCRIPTOR; otherwise this returns null, because no proxy is provided.
			return (IMusicCallBack) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
