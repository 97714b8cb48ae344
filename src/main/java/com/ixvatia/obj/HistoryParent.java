/*
 * Groups history child items under one batchTime. The item list starts empty rather than null.
 */
package com.ixvatia.obj;

import java.util.ArrayList;
import java.util.List;

/**
 description ：父节点数据类
 */
public class HistoryParent {

    public long batchTime;

    public String timeLine;
    
    public List<HistoryChildItem> items = new ArrayList<HistoryChildItem>();

}
