/*
 * Connects to a Netty 3 server at a given host and port on a background thread, keeps the
 * resulting channel and sends JSON text over it. Once the connection is up, the pipeline's handler
 * calls sendUserMessage, so the stored user info goes out first. Connection events reach the
 * registered listener through that handler. Connect and send tasks share one cached pool, and both
 * run and each write lock on the client, so a write that starts while run holds the lock waits
 * until the channel is set. close shuts the channel, timer and pool; onClose stops the timer and
 * channel but leaves the pool running.
 */
package com.ixvatia.netty;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.ixvatia.obj.MsgUserInfo;
import com.ixvatia.server.ClientConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

public class CUserClient {
    private Channel channel;//包含了链接的所有信息，读、写、关闭

    ClientConnection.IClientConnectionListener mConnectionListener;
    /**
     * 设置回调监听，在Connection
     *
     * @param listener
     */
    public void setConnectionListener(ClientConnection.IClientConnectionListener listener) {
        this.mConnectionListener = listener;
    }

    /**
     * Runs both connect and send tasks. close shuts it down, after which connect and sendMessage
     * have their tasks rejected.
     */
    private ExecutorService exector = Executors.newCachedThreadPool();

    /**
     * Handed to the pipeline factory; both close and onClose stop it.
     */
    Timer timer = new HashedWheelTimer();
    static {
        try {
            // On API level 8 and below, makes the JVM prefer IPv4 sockets. Any error from setting
            // the properties is ignored.
            if (Build.VERSION.SDK_INT <= 8) {
                System.setProperty("java.net.preferIPv4Stack", "true");
                System.setProperty("java.net.preferIPv6Addresses", "false");
            }
        } catch (Throwable ignore) {
        }
    }
    private MsgUserInfo mInfo;
    private String mHost;
    public String getHost(){
        return mHost;
    }
    public CUserClient(MsgUserInfo info,String host) {
        mInfo = info;
        mHost = host;
    }


    /**
     * 连接对应的服务器
     *
     * @param port
     */
    public void connect(int port) {
        // Returns at once. The connect runs on the pool, and an IOException from run is only
        // printed.
        exector.execute(new ConnectRunnable(this, port));
    }

    private class ConnectRunnable implements Runnable{
        int mPort;
        CUserClient mClient;
        public ConnectRunnable(CUserClient client,int port){
            mPort = port;
            mClient = client;
        }

        @Override
        public void run() {
            try {
                mClient.run(mHost,mPort);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * netty是否连接
     *
     * @return
     */
    public boolean isClose() {
        // Returns true when no channel has been made yet, or when the channel is no longer
        // connected.
        if (channel == null) {
            return true;
        }

        if (channel.isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 给服务器发送数据
     *
     * @param msg
     */
    public void sendMessage(String msg) {
        exector.execute(new SendMessageRunnable(this, msg));
    }

    public void sendUserMessage(){
        if (mInfo!=null) {
            // fastjson serializes the user info to a JSON string; nothing is sent when the info is
            // null.
            sendMessage(JSON.toJSONString(mInfo));
        }
    }

    /**
     * 发送数据线程
     *
     */
    private static class SendMessageRunnable implements Runnable {

        private String mMessage;
        private CUserClient mClient;

        public SendMessageRunnable(CUserClient client, String message) {
            this.mMessage = message;
            mClient = client;
        }

        @Override
        public void run() {
            try {
                // Locks the same monitor that run holds, so the write waits for run to finish
                // assigning the channel.
                synchronized (mClient) { mClient.channel.write(mMessage); }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called from the handler's exceptionCaught. Unlike close, it leaves the executor running.
     */
    void onClose() {
        timer.stop();
        if (channel != null) {
            channel.close();
        }
    }

    public void close() {
        if (channel != null) {
            channel.close();
        }
        timer.stop();
        exector.shutdown();
    }


    /**
     * Builds a fresh bootstrap with its own thread pools on each call, holding the client's lock
     * throughout.
     */
    private synchronized void run(String host,int port) throws IOException {

        // Configure the client.
        ClientBootstrap bootstrap = new ClientBootstrap(
                new NioClientSocketChannelFactory(
                        Executors.newCachedThreadPool(),
                        Executors.newCachedThreadPool()));

        // Configure the pipeline factory.
        bootstrap.setPipelineFactory(new CUserClientPipelineFactory(this, timer));
        ChannelFuture connect =bootstrap.connect(new InetSocketAddress(host, port));
        // Blocks until the attempt completes. A failed future still carries a channel; it is
        // stored but not connected, so isClose reports true.
        channel = connect.awaitUninterruptibly().getChannel();
    }
}
