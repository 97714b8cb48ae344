package com.ixvatia.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;

/**
 * Plays one music file at a time. The MediaPlayer is made on the main thread, so its prepared and
 * completion events, and the callbacks they fire, arrive there.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	private MediaPlayer mPlayer;
	private IMusicCallBack mCallBack;

	private final IMusicService.Stub mBinder = new IMusicService.Stub() {
		@Override
		public void setCallBack(IMusicCallBack callBack) {
			mCallBack = callBack;
		}

		@Override
		public void openAsync(String path) {
			// setDataSource is valid only in the idle state. Resetting first lets a player that
			// played, paused or stopped take the next path.
			mPlayer.reset();
			try {
				mPlayer.setDataSource(path);
				// This returns at once, and the file is ready only when onPrepared fires. play
				// belongs after that callback.
				mPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void play() {
			mPlayer.start();
		}

		@Override
		public void pause() {
			mPlayer.pause();
		}

		// reset is valid in every state, so stopping when nothing plays raises no error event.
		@Override
		public void stop() {
			mPlayer.reset();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// Both player events call mCallBack without a null check, so setCallBack has to come
			// before the first openAsync.
			mCallBack.onPrepared();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			mCallBack.onCompletion();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// This frees the native player, so no binder call may reach mPlayer after onDestroy.
		mPlayer.release();
		super.onDestroy();
	}
}
