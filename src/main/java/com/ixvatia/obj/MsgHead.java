/*
 * Base message that carries a type tag, which each subclass sets in its constructor.
 */
package com.ixvatia.obj;

//包头，根据类型，确定最终的类型，做相应的处理
public class MsgHead {
	public final static int TYPE_USER = 1;

	public final static int TYPE_FILE_LIST = 2;

	public int type;
}
