package com.ixvatia.netty;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.handler.timeout.ReadTimeoutHandler;
import org.jboss.netty.util.CharsetUtil;
import org.jboss.netty.util.Timer;

/**
 * Server pipeline: UTF-8 JSON strings in 4-byte length frames. A client silent for three of its
 * "==" heartbeat periods is closed, which logs it out.
 */
public class ServerPipelineFactory implements ChannelPipelineFactory {
    private final CUserServer mServer;
    private final Timer mTimer;

    public ServerPipelineFactory(CUserServer server, Timer timer) {
        mServer = server;
        mTimer = timer;
    }

    /**
     * The framing and string codecs both sides share; a file list can be about 1 MB of JSON.
     */
    static ChannelPipeline framed() {
        ChannelPipeline pipeline = Channels.pipeline();
        // At most 16 MB per frame, a 4-byte length at offset 0, no adjustment, and those 4 bytes
        // stripped so the decoder gets only the body; a longer frame raises TooLongFrameException.
        pipeline.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(16 * 1024 * 1024, 0, 4, 0, 4));
        // Prepends the 4-byte body length the decoder above expects.
        pipeline.addLast("frameEncoder", new LengthFieldPrepender(4));
        pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
        pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
        return pipeline;
    }

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = framed();
        // 3 × 10 s = 30 s with nothing read; the client's heartbeat every 10 s keeps a live
        // connection under it.
        pipeline.addLast("timeout", new ReadTimeoutHandler(mTimer, 3 * CUserClientPipelineFactory.HEARTBEAT_SECONDS));
        pipeline.addLast("msg", new MSGServerHandler(mServer));
        // Upstream events reach msg first, then logout.
        pipeline.addLast("logout", new LogoutServerHandler(mServer));
        return pipeline;
    }
}
