package com.ixvatia.netty;

import com.ixvatia.obj.MsgUserInfo;

/**
 * Per-channel state attached by MSGServerHandler; the transfer counter is updated from several
 * threads.
 */
public class ClientAttacheObject {
    public MsgUserInfo userInfo;
    //存在多个线程
    private long currentTransferLength =0;
    public long sumLength = 0;

    /**
     * Despite the name this adds to the total, so a 4096 then 1024 call gives 5120.
     */
    public synchronized void setCurrentTransferLength(long currentTransferLength){
        this.currentTransferLength += currentTransferLength;
    }
    public synchronized void minCurrentTransferLength(long currentTransferLength){
        this.currentTransferLength -= currentTransferLength;
    }

    public synchronized void resetCurrentLength(){
        this.currentTransferLength=0;
    }
    public synchronized long getCurrentLength(){
        return currentTransferLength;
    }
}
