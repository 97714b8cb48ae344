package com.ixvatia.interfaces;

import android.graphics.Bitmap;

/**
 * Callbacks for one image load; item ties each event back to the item being loaded, so one callback
 * can serve several loads.
 */
public interface LoadImageCallback {

    /**
     * 开始下载图片
     * @param item 用来标示对应的图片适配器
     * @param fromLoacl 是否成功从本地加载图片死否则网络下载
     */
    public void onStart(Object item, boolean fromLoacl);

    /**
     *
     * 图片下载过程中的状态
     * @param item
     * @param state 下载的进度百分比
     */
    public void onProgress(Object item, int state);

    /**
     *
     * 图片下载结束
     * @param item  用来标示对应的图片适配器
     * @param result  需要下载的资源bitmap如果为null说明图片下载失败
     */
    public void onFinish(Object item, Bitmap result);
}
