package com.ixvatia.netty;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.channel.Channel;

/**
 * The logged-in user channels by channel id, shared by the message server and the file server.
 */
public class ServerChannelGroup {
    /**
     * Static, so one map serves both servers for the life of the process.
     */
    private static final ConcurrentHashMap<Integer, Channel> sChannels = new ConcurrentHashMap<Integer, Channel>();

    public static void addChannel(Channel channel) {
        // put replaces any channel already held under the same id.
        sChannels.put(channel.getId(), channel);
    }

    public static void romoveChannelByChannelId(Integer id) {
        sChannels.remove(id);
    }

    /**
     * The user channel whose remote address is this ip, or null.
     */
    public static Channel getChannelByIp(String ip) {
        for (Channel channel : sChannels.values()) {
            SocketAddress address = channel.getRemoteAddress();
            // Only host addresses are compared; with several channels from one host, whichever the
            // map yields first is returned.
            if (address instanceof InetSocketAddress
                    && ((InetSocketAddress) address).getAddress().getHostAddress().equals(ip)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * A live view of the user channels.
     */
    public static Collection<Channel> getUserChannels() {
        return sChannels.values();
    }

    public static void close() {
        // The map's iterator tolerates changes made while it runs, such as removals by close
        // handlers.
        for (Channel channel : sChannels.values()) {
            channel.close();
        }
        sChannels.clear();
    }
}
