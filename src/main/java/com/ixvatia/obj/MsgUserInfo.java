package com.ixvatia.obj;

/**
 * A message of type TYPE_USER that describes a peer.
 */
public class MsgUserInfo extends MsgHead {

	
	public String headImage;
	
	public String userName = "";
	
	public String userIp = "";
	
	public int versionCode = 3;
	
	public String versionName = "1.1.0";
	
	public MsgUserInfo() {
		type = TYPE_USER;
	}

	/**
	 * The hash depends only on userIp, which starts as an empty string.
	 */
	@Override
	public int hashCode() {
		return userIp.hashCode();
	}
}
