/*
 * Reads each text message from a client channel. For a user message, it attaches the user info to
 * that channel, adds the channel to the server group and posts a Message with what 11 and the
 * channel on the server's event bus. An exception closes the channel.
 */
package com.ixvatia.netty;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvatia.obj.MsgHead;
import com.ixvatia.obj.MsgUserInfo;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * 接受handler
 */
public class MSGServerHandler extends SimpleChannelUpstreamHandler {
    private static final String TAG = MSGServerHandler.class.getName();
    private CUserServer mServer;

    public MSGServerHandler(CUserServer server) {
        mServer = server;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, final MessageEvent e) {
        try {
            String jsonString = (String) e.getMessage();
            // The exact string "==" is returned before any JSON parsing.
            if (jsonString.equals("==")) {
                return;
            }

             // A null parse result skips all handling.
             JSONObject jsonObj = JSON.parseObject(jsonString);
            if (jsonObj != null) {
                Integer type = jsonObj.getInteger("type");

                // A message without a type key makes type null, and this comparison then throws on
                // unboxing; the catch prints it and nothing else happens.
                if (type == MsgHead.TYPE_USER) {
                    MsgUserInfo info = JSON.parseObject(jsonString, MsgUserInfo.class);
                    if (info != null) {
                        // Each user message creates a fresh attachment, so a second one on the
                        // same channel replaces the user info and resets the counters.
                        ClientAttacheObject ca = new ClientAttacheObject();
                        ca.userInfo = info;
                        // The attachment is set before the channel is added and the event is
                        // posted, so anything reading it after the post finds the user info.
                        ctx.getChannel().setAttachment(ca);
                        ServerChannelGroup.addChannel(ctx.getChannel());
                        Message msg = new Message();
                        msg.obj = ctx.getChannel();
                        msg.what = 11;
                        mServer.mEventBus.post(msg);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        Log.v(TAG,"服务器端异常，关闭["+e.getChannel().getId()+"]通道");
        e.getChannel().close();
    }
}
