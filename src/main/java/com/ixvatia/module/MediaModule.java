/*
 * Drives a bound music player service for shared-file entries. It keeps one entity as the current
 * track, along with that entity's play view, background image and rotate animation. bindService
 * connects to PlayerService, and on connect the module registers a callback: the service's
 * onPrepared starts playback, and onCompletion resets the entity's play state and view. openAsync
 * resets the previous entity's visuals, swaps in the new one and asks the service to open its
 * path. pause, continuePlay and stop forward to the service, so they only work once bindService
 * has connected and set mIService.
 */
package com.ixvatia.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.service.IMusicCallBack;
import com.ixvatia.service.IMusicService;
import com.ixvatia.service.PlayerService;

public class MediaModule {
    private Context mCtx;
    private IMusicService mIService;
    private ShareFileHistroyObj mCurrentEntity;
    private View mPlayView;
    private ImageView mBgView;
    private Animation mRotateAnimation;
    private static MediaModule mMediaModule;
    /**
     * Called by the service. onPrepared starts playback as soon as an asynchronous open finishes,
     * so openAsync alone is enough to make a track play.
     */
    private IMusicCallBack.Stub mCallBack = new IMusicCallBack.Stub() {
        public void onPrepared() throws RemoteException {
            mIService.play();
        }

        @Override
        public void onCompletion() throws RemoteException {
            // Resets state and view on the entity that just finished, then clears it. After that,
            // getCurrentEntity returns null and the next openAsync skips its reset branch.
            mCurrentEntity.setPlayState(ShareFileHistroyObj.PLAYSTATE.INIT_STATE);
            mCurrentEntity.updatePlayView(mPlayView, mBgView, mRotateAnimation);
            mCurrentEntity = null;
        }
    };

    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mIService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder as the service interface. The callback is registered
            // here because mIService stays null until this point.
            mIService = IMusicService.Stub.asInterface(service);
            try {
                mIService.setCallBack(mCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Lazily creates one shared instance. The context from the first call is kept, and contexts
     * passed in later calls are not used.
     */
    public static MediaModule getInstance(Context context) {
        if (mMediaModule == null) {
            mMediaModule = new MediaModule(context);
        }

        return mMediaModule;
    }

    public MediaModule() {
    }

    public MediaModule(Context ctx) {
        this.mCtx = ctx;
        mCurrentEntity = null;
    }

    public void bindService() {
        Intent intent = new Intent(mCtx, PlayerService.class);
        boolean bind = mCtx.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        System.out.println(bind);
    }

    public void unbindService() {
        mCtx.unbindService(mConn);
    }

    public ShareFileHistroyObj getCurrentEntity() {
        return mCurrentEntity;
    }

    /**
     * Stops the service, then runs the completion path directly so the current entity's view
     * resets as if playback had ended.
     */
    public void stop() {
        try {
            mIService.stop();
            if (mCurrentEntity != null) {
                mCallBack.onCompletion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void openAsync(ShareFileHistroyObj entity, View playView, ImageView bgView, Animation rotateAnimation) {
        // Resets the previous entity's play state, animation and background before its views are
        // replaced, so only the new item shows as playing.
        if (mCurrentEntity != null) {
            mCurrentEntity.setPlayState(ShareFileHistroyObj.PLAYSTATE.INIT_STATE);
            mPlayView.clearAnimation();
            mBgView.setVisibility(View.INVISIBLE);
            mRotateAnimation.cancel();
        }

        mCurrentEntity = entity;
        mPlayView = playView;
        mBgView = bgView;
        mRotateAnimation = rotateAnimation;
        try {
            mIService.openAsync(mCurrentEntity.getPath());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            mIService.pause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void continuePlay() {
        try {
            mIService.play();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
