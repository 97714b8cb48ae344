/*
 * History record that is stored as a FinalDb entity and passed between components as a Parcelable.
 * It also carries transient state for playing music in place. The Parcel write order and read
 * order must match field by field, so a field added to one must go in the same place in the other.
 * playState is never parcelled, so an object rebuilt from a Parcel starts at INIT_STATE.
 */
package com.ixvatia.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ixvatia.R;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * One history row (FinalDb entity): type 0 received, 1 sent; the files of one transfer share batchTime.
 */
public class ShareFileHistroyObj implements Parcelable {
	public enum PLAYSTATE {
		INIT_STATE, PLAY_STATE, PAUSE_STATE
	}

	@Id
	private int _id;
	private String name;
	private long size;
	private String path;
	private long time;
	private String fileType;
	private String packageName;
	private String relativePath;
	private int type;
	private long batchTime;
	// an apk's version name, read from the file when the history loads
	private transient String version;
	/**
	 * Every new or unparcelled object starts here.
	 */
	private transient PLAYSTATE playState = PLAYSTATE.INIT_STATE;

	public ShareFileHistroyObj() {
	}

	public int get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getBatchTime() {
		return batchTime;
	}

	public void setBatchTime(long batchTime) {
		this.batchTime = batchTime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public PLAYSTATE getPlayState() {
		return playState;
	}

	public void setPlayState(PLAYSTATE playState) {
		this.playState = playState;
	}

	/** A click's move: INIT and PAUSE go to PLAY, PLAY to PAUSE. */
	public void updatePlayState() {
		// Example: a first click gives PLAY, a second gives PAUSE, a third gives PLAY again. Only
		// setPlayState can bring the state back to INIT.
		playState = playState == PLAYSTATE.PLAY_STATE ? PLAYSTATE.PAUSE_STATE : PLAYSTATE.PLAY_STATE;
	}

	/** The music icon turns while playing; the disk behind it shows while playing or paused. */
	public void updatePlayView(View playView, ImageView bgView, Animation rotateAnimation) {
		((ImageView) playView).setImageResource(R.drawable.ixvatia_music_icon);
		// The views are not bound to this object, so this must be called again after each state
		// change to refresh them.
		if (playState == PLAYSTATE.PLAY_STATE) {
			playView.startAnimation(rotateAnimation);
		} else {
			playView.clearAnimation();
		}
		// INVISIBLE rather than GONE keeps the disk's space in the layout, so the icon does not
		// shift when playback starts.
		bgView.setVisibility(playState == PLAYSTATE.INIT_STATE ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel exactly; adding or moving a field in only one of
		// them corrupts every field read after it.
		dest.writeInt(_id);
		dest.writeString(name);
		dest.writeLong(size);
		dest.writeString(path);
		dest.writeLong(time);
		dest.writeString(fileType);
		dest.writeString(packageName);
		dest.writeString(relativePath);
		dest.writeInt(type);
		dest.writeLong(batchTime);
		dest.writeString(version);
	}

	public static final Parcelable.Creator<ShareFileHistroyObj> CREATOR = new Parcelable.Creator<ShareFileHistroyObj>() {
		@Override
		public ShareFileHistroyObj createFromParcel(Parcel in) {
			// The no-arg constructor sets playState to INIT_STATE before the stored fields are
			// read back.
			ShareFileHistroyObj obj = new ShareFileHistroyObj();
			obj._id = in.readInt();
			obj.name = in.readString();
			obj.size = in.readLong();
			obj.path = in.readString();
			obj.time = in.readLong();
			obj.fileType = in.readString();
			obj.packageName = in.readString();
			obj.relativePath = in.readString();
			obj.type = in.readInt();
			obj.batchTime = in.readLong();
			obj.version = in.readString();
			return obj;
		}

		@Override
		public ShareFileHistroyObj[] newArray(int size) {
			return new ShareFileHistroyObj[size];
		}
	};
}
