package com.ixvatia.netty;

import android.os.Message;
import android.util.Log;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * Handles a client leaving: removes it from the group, records finished files, and posts what=12
 * with the channel.
 */
public class LogoutServerHandler extends SimpleChannelUpstreamHandler {
    private static final String TAG = LogoutServerHandler.class.getName();
    private final CUserServer mServer;

    public LogoutServerHandler(CUserServer server) {
        mServer = server;
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e)
            throws Exception {
        Log.v(TAG,"断开一个连接，该连接的channelID:" + e.getChannel().getId());
        ServerChannelGroup.romoveChannelByChannelId(ctx.getChannel().getId());

        // Runs after a normal disconnect, and after an error on a connected channel, whose close
        // fires this; so each logout posts 12 once.
        handleLLogout(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        Log.v(TAG,"服务器端异常，关闭["+e.getChannel().getId()+"]通道");
        // A connected channel's close below fires channelDisconnected, which logs it out.
        if (!e.getChannel().isConnected()) {
            handleLLogout(ctx);
        }
        e.getChannel().close();
    }

    /**
     * Results are saved before the event is posted, so subscribers see the history already
     * written.
     */
    private void handleLLogout(ChannelHandlerContext ctx) {
        ServerChannelGroup.romoveChannelByChannelId(ctx.getChannel().getId());
        mServer.getResult(ctx.getChannel());
        Message msg = new Message();
        msg.obj = ctx.getChannel();
        msg.what = 12;
        mServer.mEventBus.post(msg);
    }


}
