/*
 * Four distinct int codes as public constants, with no behavior.
 */
package com.ixvatia.wifiadmin;

public class WTOperateEnum {
    public final static int CLOSE = 1;
    public final static int SEARCH = 2;
    public final static int CREATE = 3;
    public final static int NOTHING = 4;
}
