/*
 * Shows the files queued for sending over Wi‑Fi and the peers connected to the local server,
 * switching between a first tip screen, a scan view and an overflow list. When the view is
 * created, every shared FileInfo is stamped with one batch time, the same collection is given to
 * both SendScanView and SendMoreView, and the two views are linked to each other. A stored
 * invite-screen flag decides whether the tip screen is skipped. Past that screen, already
 * connected channels go into the scan view while it reports free seats, and into the overflow view
 * otherwise. Later arrivals and departures come as EventBus Message posts, received only between
 * onResume and onPause and applied on the UI thread.
 */
package com.ixvatia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvatia.InviteActivity;
import com.ixvatia.R;
import com.ixvatia.module.AudioModule;
import com.ixvatia.netty.ServerChannelGroup;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.SendMoreView;
import com.ixvatia.view.SendScanView;

import de.greenrobot.event.EventBus;

import java.util.Collection;

import org.jboss.netty.channel.Channel;

public class WIFISendFragment extends Fragment implements View.OnClickListener
{
    public static final int STATUS_SEND = 0;
    /**
     * STATUS_MORE is 1 and STATUS_SEND is 0; these are the only values updateSendView acts on, and
     * any other value leaves the screen unchanged.
     */
    public static final int STATUS_MORE = STATUS_SEND + 1;

    private Context mContext;
    /**
     * Registered in onResume and unregistered in onPause, so onEvent only runs while the fragment
     * is resumed.
     */
    private EventBus mEventBus = EventBus.getDefault();

    /**
     * 选中文件界面
     */
    private SendScanView mSendView;
    /**
     * 第一个界面
     */
    private View mFirstLL;
    /**
     * 确认发送按钮
     */
    private Button mBtnNext;
    /**
     * 右上角文字
     */
    private TextView mRightTv;
    /**
     * 标题
     */
    private TextView mTitleTv;
    /**
     * WIFI提示
     */
    private TextView mWifiTipTv;
    /**
     * wifi提示checkbox
     */
    private CheckBox mWifiTipCheckBox;
    /**
     * Cached in onCreate and used by show and showTotalFileAndSize to load the format strings they
     * fill in.
     */
    private Resources resources;
    /**
     * 标题布局
     */
    private RelativeLayout mTitleRL;

    /**
     * 邀请好友layout
     */
    private View mInvateLayout;
    /**
     * 邀请好友字符串
     */
    private TextView mInviteString;

    /**
     * 其它用户列表
     */
    private SendMoreView mSendMoreView;

    /**
     * No arguments bundle is attached; the fragment reads nothing from one.
     */
    public static WIFISendFragment newInstance()
    {
        WIFISendFragment f = new WIFISendFragment();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host activity is captured once here and later used for AudioModule and for the
        // invite Intent.
        mContext = getActivity();
        resources = getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null parent means the root element's layout_ attributes are not applied
        // against any container.
        View view = inflater.inflate(R.layout.ixvatia_activity_wifisend, null);

        /**
         * 选中文件界面
         * 		|
         * 		|
         * 		--------------->mSendMoreView
         * 		|
         * 		|
         * 		--------------->mMoreViewLL
         */
        mSendView = (SendScanView) view.findViewById(R.id.sendViewLayout);
        // The LinearLayout is assigned straight into the public field before the two views are
        // linked, so SendMoreView has it from the start.
        mSendMoreView = (SendMoreView) view.findViewById(R.id.moreViewsl);
        mSendMoreView.mMoreViewLL = (LinearLayout) view.findViewById(R.id.moreViewll);
        // The scan view and the overflow view each hold a reference to the other, so either one
        // can reach its counterpart.
        mSendView.setmSendMoreView(mSendMoreView);
        mSendMoreView.setmSendScanView(mSendView);

        /**
         * 第一个界面
         */
        mFirstLL = view.findViewById(R.id.firstLayout);

        /**
         * 确认发送按钮
         */
        mBtnNext = (Button) view.findViewById(R.id.btnNext);

        /**
         * WIFI提示
         */
        mWifiTipTv = (TextView) view.findViewById(R.id.textView4);

        /**
         * wifi提示checkbox
         */
        mWifiTipCheckBox = (CheckBox) view.findViewById(R.id.wifiTipCheckBox);

        /**
         * 邀请好友布局
         */
        mInvateLayout = view.findViewById(R.id.invite_layout);

        /**
         * 邀请好友字符串
         */
        mInviteString = (TextView) view.findViewById(R.id.invitestring);

        /**
         * 右上角文字
         */
        mRightTv = (TextView) getActivity().findViewById(R.id.rightTextView);

        /**
         * 标题
         */
        mTitleTv = (TextView) getActivity().findViewById(R.id.titleTextView);

        /**
         * 标题layout
         */
        mTitleRL = (RelativeLayout) getActivity().findViewById(R.id.commonTitleLayout);

        //添加下划线
        TextPaint paint = mInviteString.getPaint();
        paint.setAntiAlias(true);//去除锯齿
        paint.setFilterBitmap(true);//对位图进行滤波处理
        // setFlags replaces every flag set so far with just these two, which is what gives the
        // invite text its underline.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置下划线并加清晰
        mInviteString.setText(R.string.ixvatia_invite_button_text);

        // show() writes into mSendView, mSendMoreView and mWifiTipTv, so it must run after all
        // three have been found above.
        show();

        // The flag is stored as true when btnNext is pressed with the checkbox ticked; while it is
        // true, the tip screen is skipped on later openings.
        if (Utils.getInviteScreenFlag(getActivity()))
        {
            /**
             * 隐藏初始化界面
             */
            mFirstLL.setVisibility(View.GONE);
            /**
             * 显示选中文件界面
             */
            mSendView.setVisibility(View.VISIBLE);

            /**
             * 检查当前有没有其它用户添加到本地服务器上
             */
            Collection<Channel> userInfos = ServerChannelGroup.getUserChannels();
            // This is the only place that dereferences getUserChannels() without a null check; the
            // onClick path checks for null first.
            if (userInfos.size() > 0)
            {
                // The sound plays once for the whole batch of existing channels, not once per
                // channel.
                Utils.playAudio(getActivity(), "user_coming.mp3", false);
                for (Channel channel : userInfos)
                {
                    //创建好友视图
                    if (mSendView.getSeatCount() > 0)
                    {
                        // getSeatCount is checked again for each channel, so once it reports zero,
                        // the remaining channels go to the overflow view.
                        mSendView.addClient(channel);
                    }
                    else
                    {
                        mSendMoreView.addClient(channel);
                    }
                }
            }
            else
            {
                // No peers are connected yet, so the scan view is put in its searching state.
                mSendView.updateStatus(SendScanView.STATUS_SEARCHING);
            }

            // This runs after all placements, so the top-right text reflects whether the overflow
            // view received anyone.
            updateMoreTv();
        }
        else
        {
            /**
             * 初始界面布局颜色
             */
            mTitleRL.setBackgroundColor(getResources().getColor(R.color.loading_bg_color));
            /**
             * 初始界面
             */
            mFirstLL.setVisibility(View.VISIBLE);
            // In this branch the title bar keeps the loading colour until btnNext makes it
            // transparent.
            mSendView.setVisibility(View.GONE);
        }

        mBtnNext.setOnClickListener(this);
        mInvateLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // AudioModule start and stop are paired with this fragment's onStart and onStop.
        AudioModule.getInstance(mContext).onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AudioModule.getInstance(mContext).onStop();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        mEventBus.unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mEventBus.register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Utils.playAudio(getActivity(), null, false);
    }

    public void onEvent(final Message message)
    {
        // greenrobot EventBus calls onEvent on the posting thread, so the view updates are moved
        // onto the UI thread here.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Values of what other than 11 and 12 change no client views, though updateMoreTv
                // below still runs.
                switch (message.what)
                {
                    case 11: ///< 用戶添加
                    {
                        Utils.playAudio(getActivity(), "user_coming.mp3", false);

                        // message.obj must be a Channel; any other type makes this cast throw
                        // ClassCastException.
                        Channel channel = (Channel) message.obj;

                        if (mSendView.getSeatCount() > 0)
                        {
                            //创建好友视图
                            mSendView.addClient(channel);
                        }
                        else
                        {
                            mSendMoreView.addClient(channel);
                        }
                    }
                    break;
                    case 12:///< 用戶刪除
                    {
                        Channel channel = (Channel) message.obj;
                        // Removal picks the view by membership rather than by seat count, so any
                        // channel not held by the scan view is handed to the overflow view.
                        if (mSendView.isContainClient(channel))
                        {
                            //移除好友视图
                            mSendView.removeClient(channel);
                        }
                        else
                        {
                            mSendMoreView.removeClient(channel);
                        }

                    }
                    break;
                }

                // This runs after every message, including the unhandled what values.
                updateMoreTv();
            }
        });
    }

    /**
     * 更新右上角更多数量
     */
    private void updateMoreTv()
    {
        // Both conditions are required: if the overflow view has users but STATUS_MORE has hidden
        // the scan view, the text becomes INVISIBLE, which keeps its layout space.
        if (mSendMoreView.isContainUser() && mSendView.getVisibility() == View.VISIBLE)
        {
            /**
             * 显示更多数量
             */
            mRightTv.setVisibility(View.VISIBLE);
        }
        else
        {
            /**
             * 隐藏更多
             */
            mRightTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新显示界面
     *
     * @param status
     */
    public void updateSendView(int status)
    {
        // STATUS_SEND recomputes the top-right text through updateMoreTv, while STATUS_MORE hides
        // it regardless, because the overflow view is then on screen itself.
        if (status == STATUS_SEND)
        {
            //隐藏更多
            mSendMoreView.setVisibility(View.GONE);
            //显示选中文件
            mSendView.setVisibility(View.VISIBLE);
            mTitleTv.setText(R.string.ixvatia_Send);

            /**
             * 更新更多显示
             */
            updateMoreTv();

        }
        else if (status == STATUS_MORE)
        {
            //显示更多
            mSendMoreView.setVisibility(View.VISIBLE);
            //隐藏选中文件
            mSendView.setVisibility(View.GONE);
            mTitleTv.setText(R.string.more_text);

            /**
             * 隐藏更多
             */
            mRightTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // This only opens InviteActivity on top of this screen; no state in this fragment
            // changes.
            case R.id.invite_layout:
                //跳转到邀请好友界面
                Intent intent = new Intent(mContext, InviteActivity.class);
                startActivity(intent);
                break;

            case R.id.btnNext:
                /**
                 * 设置标题布局背景为透明白色
                 */
                mTitleRL.setBackgroundColor(0x00ffffff);
                /**
                 * 隐藏第一个初始化界面
                 */
                mFirstLL.setVisibility(View.GONE);
                /**
                 * 显示选中文件界面
                 */
                mSendView.setVisibility(View.VISIBLE);
                /**
                 * 表示第一个初始化界面下一步已经点过了
                 */
                if (mWifiTipCheckBox.isChecked())
                {
                    // The flag is only ever written as true here, so an unticked box leaves
                    // whatever value was stored before.
                    Utils.setInviteScreenFlag(getActivity(), mWifiTipCheckBox.isChecked());
                }
                /**
                 * 检查当前有没有其它用户添加到本地服务器上
                 */
                Collection<Channel> userInfos = ServerChannelGroup.getUserChannels();
                // A null collection is treated like an empty one and leads to the searching state.
                if (userInfos != null && userInfos.size() > 0)
                {
                    Utils.playAudio(getActivity(), "user_coming.mp3", false);
                    for (Channel channel : userInfos)
                    {
                        //创建好友视图
                        if (mSendView.getSeatCount() > 0)
                        {
                            mSendView.addClient(channel);
                        }
                        else
                        {
                            mSendMoreView.addClient(channel);
                        }
                    }
                }
                else
                {
                    // With no connected peers, the scan view is put in its searching state
                    // instead.
                    mSendView.updateStatus(SendScanView.STATUS_SEARCHING);
                }

                updateMoreTv();
                break;
        }
    }

    /**
     * 设置显示添加文件信息
     */
    private void show()
    {
        // The same collection is given to both views, so the batchTime written in the loop below
        // is seen through either view.
        Collection<FileInfo> shareInfos = ShareList.getShareInfos();

        // All files shown in this view get one shared timestamp, which marks them as a single
        // batch.
        long batchTime = System.currentTimeMillis();

        for (FileInfo fileInfo : shareInfos)
        {
            fileInfo.batchTime = batchTime;
        }

        mSendView.setSendFileInfos(shareInfos);

        mSendMoreView.setSendFileInfos(shareInfos);

        // The total is summed from fileSize; for example, files of 1000 and 2500 bytes give 3500,
        // which Utils.convertStorage then formats.
        long totalLength = 0;
        for (FileInfo shareInfo : shareInfos)
        {
            totalLength += shareInfo.fileSize;
        }

        String sendFileString = resources.getString(R.string.ixvatia_send_files_info_string);
        // The format string receives the file count first and the formatted size second.
        sendFileString = String.format(sendFileString, shareInfos.size(), Utils.convertStorage(totalLength));
        mSendView.getTotalTv().setText(sendFileString);

        /**
         * 显示发送文件大小
         */
        showTotalFileAndSize();
    }

    /**
     * 显示发送文件大小
     */
    private void showTotalFileAndSize()
    {
        // The same total as in show() is computed again here rather than passed in.
        Collection<FileInfo> shareInfos = ShareList.getShareInfos();
        long totalLength = 0;
        for (FileInfo shareInfo : shareInfos)
        {
            totalLength += shareInfo.fileSize;
        }

        String wifiTipString = "";

        // Exactly one file uses the singular string; zero or two or more files use the plural one,
        // with the same two arguments in both cases.
        if (shareInfos.size() == 1)
        {
            wifiTipString = resources.getString(R.string.ixvatia_wifi_send_tip);
            wifiTipString = String.format(wifiTipString, shareInfos.size(), Utils.convertStorage(totalLength));
        }
        else
        {
            wifiTipString = resources.getString(R.string.ixvatia_wifi_send_tips);
            wifiTipString = String.format(wifiTipString, shareInfos.size(), Utils.convertStorage(totalLength));
        }

        mWifiTipTv.setText(wifiTipString);
    }
}
