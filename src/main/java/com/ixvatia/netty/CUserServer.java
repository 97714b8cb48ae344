/*
 * Runs a Netty 3 server that accepts client connections, together with a file transfer server on a
 * separate port, and tracks transfer results per channel. run binds the port and starts the file
 * server only after the bind succeeds; close tears both down. sendMessage queues a MsgFileHead for
 * a channel on a shared static pool, recording a FileResult for that channel before writing the
 * JSON. getResult, called when a client logs out, saves finished top-level files to history. The
 * channel-to-result map and the send pool are static, so every server instance shares them.
 */
package com.ixvatia.netty;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.FileResult;
import com.ixvatia.obj.MsgFileHead;
import com.ixvatia.server.FileTransferServer;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.DBUtils;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

public class CUserServer {
    private static final String TAG = "IxvaTia";
    /**
     * Every channel in this group is closed together in close, which waits for all the closes to
     * finish.
     */
    private ChannelGroup allChannels = new DefaultChannelGroup();
    public static final ExecutorService serverExector;
    private final int port;
    private ServerBootstrap bootstrap;
    private FileTransferServer fileServer;
    EventBus mEventBus = EventBus.getDefault();
    private Timer timer = new HashedWheelTimer();
    static {
        try {
            if (Build.VERSION.SDK_INT <= 8) {
                System.setProperty("java.net.preferIPv4Stack", "true");
                System.setProperty("java.net.preferIPv6Addresses", "false");
            }
        } catch (Throwable ignore) {
        }

        serverExector = Executors.newCachedThreadPool();
    }

    /**
     * Shared across instances and threads and keyed by channel, so a second send on the same
     * channel replaces the earlier result.
     */
    static ConcurrentHashMap<Channel, FileResult> userFiles ;

    static {
        userFiles = new ConcurrentHashMap<Channel, FileResult>(4);
    }

    public CUserServer(int port) {
        this.port = port;
        // Configure the server.
        bootstrap = new ServerBootstrap(
                new NioServerSocketChannelFactory(
                        Executors.newCachedThreadPool(),
                        Executors.newCachedThreadPool()));
        // Set up the event pipeline factory.
        bootstrap.setPipelineFactory(new ServerPipelineFactory(this,timer));
        // The child prefix applies TCP_NODELAY and keep-alive to each accepted connection rather
        // than to the listening socket.
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.keepAlive", true);

        // Created here but started only after a successful bind in run.
        fileServer = new FileTransferServer(this, Constant.FILE_SERVER_PORT);
    }

    /**
     * Shutdown order: file server, open channels, the channel group, Netty thread pools, then the
     * timer; any exception is swallowed.
     */
    public void close() {
        try {
            // A throw at any step skips every step after it.
            fileServer.close();
            if (allChannels!=null) {
                allChannels.close().awaitUninterruptibly();
            }
            ServerChannelGroup.close();
            if (bootstrap!=null) {
                bootstrap.releaseExternalResources();
            }
            timer.stop();
        }catch (Exception ex){
        }

    }

    /**
     * 给单个连接客户机发送消息
     * @param connection
     * @param obj
     */
    public static void sendMessage(Channel connection, Object obj) {
        // A null or disconnected channel, or a null payload, is dropped without queuing anything.
        if (connection != null && connection.isConnected()) {
            if (obj!=null) {
                serverExector.execute(new SendMessageRunnable(connection,obj));
            }
        }
    }
    private static class SendMessageRunnable implements Runnable {
        private Object mObj;
        private Channel mConnnection;
        public SendMessageRunnable(Channel connection, Object obj) {
            this.mObj = obj;
            mConnnection = connection;
        }

        @Override
        public void run() {
            if (mConnnection!=null) {
                // The cast requires every payload to be a MsgFileHead; any other object throws
                // ClassCastException on the pool thread.
                MsgFileHead msg = (MsgFileHead) mObj;
                FileResult result = new FileResult();
                result.addInfos(msg.fileInfo);
                // The result is stored before the write, so lookups keyed by this channel find it
                // by the time the message is sent.
                userFiles.put(mConnnection,result);
                String jsonString = JSON.toJSONString(mObj);
                Log.v(TAG,"SendMessageRunnable：" + jsonString);
                mConnnection.write(jsonString);
            }
        }

    }

    public void run() {
        try {
            // A bind error is printed and nothing more starts: no success log, no file server.
            bootstrap.bind(new InetSocketAddress(port));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG,"Netty服务器端接收消息服务开启成功,端口号为：" + port);

        fileServer.start();
    }

    public void setResult(Channel channel, FileInfo info, boolean isSuccess, long fileLength) {
        FileResult result = userFiles.get(channel);
        if (result != null) {
            result.setResult(info, isSuccess, fileLength);
        }
    }

    /**
     * Walks every file state and saves the done ones to history when relativePath is empty or
     * equals fileName. For example, relativePath "a.txt" with fileName "a.txt" is saved, while
     * "dir/a.txt" is not. The result is returned even when it is null.
     */
    public FileResult getResult(Channel channel) {
        FileResult result = userFiles.get(channel);
        if (result != null) {
            Iterator<FileResult.FileState> iterator = result.results.values().iterator();
            while (iterator.hasNext()) {
                FileResult.FileState next = iterator.next();
                FileInfo info = next.info;
                String relativePath = info.relativePath;
                if (next.done) {
                    Log.e(TAG,"getResult：" + next.info.fileName);
                    if (TextUtils.isEmpty(relativePath)) {
                        DBUtils.saveFileHistoryInfo(DBUtils.buildShareFileHistroyObj(info,1));
                    } else {
                        if (relativePath.equals(info.fileName)){
                            DBUtils.saveFileHistoryInfo(DBUtils.buildShareFileHistroyObj(info,1));
                        }
                    }
                }
            }
        }
        return result;
    }
}
