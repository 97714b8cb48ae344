/*
 * Declares selection operations on FileInfo items: checking emptiness and select-all, selecting or
 * unselecting one, checking or unchecking all.
 */
package com.ixvatia.fragment;

import com.ixvatia.obj.FileInfo;

public interface IFileOperationListener {

    public boolean isEmpty();
    public boolean isSelectAll();
    public void selecteItem(FileInfo mFile);

    public void unSelecteItem(FileInfo mFile);
    public void checkAll();
    public void unCheckAll();
}
