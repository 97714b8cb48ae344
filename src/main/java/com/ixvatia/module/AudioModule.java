package com.ixvatia.module;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.ixvatia.tools.Utils;

import java.io.IOException;

/**
 * Plays one asset sound at a time, and only while the Sound setting is on.
 */
public class AudioModule {
    private static AudioModule sInstance;
    private final Context mContext;
    private MediaPlayer mPlayer;

    private AudioModule(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AudioModule getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioModule(context);
        }
        return sInstance;
    }

    /** Replaces the sound playing; closes afd. */
    public synchronized void play(AssetFileDescriptor afd, boolean loop) throws IOException {
        // afd is closed in finally even when the Sound setting is off and nothing plays.
        try {
            if (!Utils.getSoundOn(mContext)) {
                return;
            }
            // Makes a new player if onStop freed the last one.
            onStart();
            // reset drops the previous sound so setDataSource can be called again.
            mPlayer.reset();
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mPlayer.setLooping(loop);
            // prepare is synchronous and blocks the caller until the data is ready.
            mPlayer.prepare();
            mPlayer.start();
        } finally {
            afd.close();
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            // reset keeps the player for reuse; only onStop releases it.
            mPlayer.reset();
        }
    }

    /** Takes a player for the screen that shows. */
    public synchronized void onStart() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
    }

    /** Stops the sound and frees the player when the screen hides. */
    public synchronized void onStop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
