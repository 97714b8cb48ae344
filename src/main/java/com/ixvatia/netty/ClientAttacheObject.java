/*
 * Per-channel attachment holding the user info and byte counters; the current transfer length is
 * only read or changed under the object's lock.
 */
package com.ixvatia.netty;

import com.ixvatia.obj.MsgUserInfo;

public class ClientAttacheObject {
    public MsgUserInfo userInfo;
    //存在多个线程
    private long currentTransferLength =0;
    public long sumLength = 0;

    public synchronized void addCurrentTransferLength(long length){
        this.currentTransferLength += length;
    }
    /**
     * There is no lower bound, so subtracting more than was added leaves a negative length.
     */
    public synchronized void minCurrentTransferLength(long length){
        this.currentTransferLength -= length;
    }

    public synchronized void resetCurrentLength(){
        this.currentTransferLength=0;
    }
    public synchronized long getCurrentLength(){
        return currentTransferLength;
    }
}
