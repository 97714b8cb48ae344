/*
 * Handles inbound events on the client's channel and relays them to the client's connection
 * listener. On connect it sends the user info. Each text message is parsed as JSON, and a
 * file-list message starts receiving those files from the client's host, then reports them to the
 * listener. Disconnects and errors both end in onClose on the listener; errors also close the
 * channel and stop the client's timer.
 */
package com.ixvatia.netty;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvatia.obj.MsgFileHead;
import com.ixvatia.obj.MsgHead;
import com.ixvatia.server.FileReceiveClient;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class CUserClientHandler extends SimpleChannelUpstreamHandler {
    private static final String TAG = CUserClientHandler.class.getName();
    private CUserClient mClient;
    public CUserClientHandler(CUserClient client) {
        this.mClient = client;
    }
    @Override
    public void channelDisconnected(ChannelHandlerContext ctx,
                                    ChannelStateEvent e) throws Exception {
        super.channelDisconnected(ctx, e);
        Log.w(TAG,"服务器主动断开");
        // The listener is optional; when it is absent, only the notice is skipped.
        if (mClient.mConnectionListener!=null){
            mClient.mConnectionListener.onClose();
        }
    }
    /**
     * 链接成功
     */
    @Override
    public void channelConnected(final ChannelHandlerContext ctx,
                                 final ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        // The user info is the first message written after the channel connects.
        mClient.sendUserMessage();

    }


    /**
     * 回执服务器返回的信息
     */
    @Override
    public void messageReceived(ChannelHandlerContext ctx, final MessageEvent e) {
        try {
            Channel channel = ctx.getChannel();
            if (channel!=null) {

                // The client's configured host is used as the file source address, not the
                // channel's remote address.
                String ipAddress = mClient.getHost();
                String jsonString = (String) e.getMessage();
                Log.v(TAG,"ipAddress:" + ipAddress);
                Log.v(TAG, "messageReceived jsonString:" + jsonString);
                JSONObject jsonObj = JSON.parseObject(jsonString);
                // getInteger gives null when the key is absent. The comparison below then unboxes
                // null and throws, and the catch prints it and drops the message.
                Integer type = jsonObj.getInteger("type");
                if (type == MsgHead.TYPE_FILE_LIST) {
                    MsgFileHead fileHead = JSON.parseObject(jsonString, MsgFileHead.class);
                    if (fileHead != null) {
                        // The file receive starts before the listener hears about the files.
                        FileReceiveClient.startReceiveFile(ipAddress,fileHead.fileInfo);
                        if (mClient.mConnectionListener!=null){
                            mClient.mConnectionListener.onReceiveFiles(fileHead.fileInfo);
                        }
                    }
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        Log.v(TAG,"Netty客户端异常," + "通道Id：" + e.getChannel());
        e.getCause().printStackTrace();
        // A connected channel's close fires channelDisconnected, which tells the listener.
        boolean connected = e.getChannel().isConnected();
        // connected was read before this close, because closing clears the connected state.
        e.getChannel().close();
        if (!connected && mClient.mConnectionListener!=null){
            mClient.mConnectionListener.onClose();
        }
        mClient.onClose();
    }
}
