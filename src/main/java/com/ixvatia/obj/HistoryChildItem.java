/*
 * Links one stored share-history record to the HistoryParent group that holds it.
 */
package com.ixvatia.obj;

import com.ixvatia.db.ShareFileHistroyObj;

/**
 * 子节点数据类
 */
public class HistoryChildItem {

    public ShareFileHistroyObj item;
    public HistoryParent parent;
}
