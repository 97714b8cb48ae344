package com.ixvatia.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hand-written binder interface of PlayerService; the service runs in the app's process, so
 * asInterface hands back the local Stub.
 */
public interface IMusicService extends IInterface {
	void setCallBack(IMusicCallBack callBack) throws RemoteException;

	void openAsync(String path) throws RemoteException;

	void play() throws RemoteException;

	void pause() throws RemoteException;

	void stop() throws RemoteException;

	abstract class Stub extends Binder implements IMusicService {
		private static final String DESCRIPTOR = "com.ixvatia.service.IMusicService";

		public Stub() {
			// Registering the descriptor is what lets queryLocalInterface in asInterface find this
			// object.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Only a binder made in this process answers to DESCRIPTOR. A binder from another process
		 * gives null here, because no proxy class exists.
		 */
		public static IMusicService asInterface(IBinder obj) {
			return (IMusicService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
