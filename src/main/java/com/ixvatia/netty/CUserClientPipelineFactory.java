/*
 * Builds each client channel's pipeline on top of the framing shared with the server, adding a
 * write-idle heartbeat and the client's message handler.
 */
package com.ixvatia.netty;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.Timer;

/**
 * Client pipeline: the server's framing, a "==" heartbeat after HEARTBEAT_SECONDS without a write
 * (the server skips it), then CUserClientHandler.
 */
public class CUserClientPipelineFactory implements ChannelPipelineFactory {
    /**
     * The server's read timeout is three times this value, so about 30 seconds without a write or
     * heartbeat closes a client.
     */
    static final int HEARTBEAT_SECONDS = 10;
    private final CUserClient mClient;
    private final Timer mTimer;

    public CUserClientPipelineFactory(CUserClient client, Timer timer) {
        mClient = client;
        mTimer = timer;
    }

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = ServerPipelineFactory.framed();
        // The reader-idle and all-idle times are 0, which disables them, so only a quiet outbound
        // side triggers the ping.
        pipeline.addLast("heartbeat", new IdleStateHandler(mTimer, 0, HEARTBEAT_SECONDS, 0) {
            @Override
            protected void channelIdle(ChannelHandlerContext ctx, IdleState state, long lastActivityTimeMillis) {
                // The heartbeat passes through the string and length encoders like any other
                // message.
                ctx.getChannel().write("==");
            }
        });
        pipeline.addLast("handler", new CUserClientHandler(mClient));
        return pipeline;
    }
}
