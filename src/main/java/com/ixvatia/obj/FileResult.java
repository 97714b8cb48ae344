/*
 * Tracks transfer progress for a set of files in a concurrent map keyed by filePath. addInfos
 * registers the entries first. setResult then updates only registered paths, silently ignoring any
 * others, and walks up the parent chain to mark each registered ancestor done.
 */
package com.ixvatia.obj;

import android.util.Log;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileResult {
    private static final String TAG = "FileResult";
    public ConcurrentHashMap<String, FileState> results = new ConcurrentHashMap<String, FileState>(4);
    public boolean allDone;
    public int numTransfered;
    public int totalLength;
    public static class FileState {
        public FileInfo info;
        public boolean done;
        public long currentLength;
        
        public FileState(FileInfo info) {
            this.info = info;
        }
        
        public FileState(FileInfo info, boolean done, long currentLength) {
            this.info = info;
            this.done = done;
            this.currentLength = currentLength;
        }
    }
    
    public FileResult() {
    }

    public void addInfos(List<FileInfo> infos) {
        for(FileInfo info: infos) {
            Log.e(TAG, "addInfos：" + info.fileName);
            // If a path is added again, a fresh state replaces the earlier one.
            results.put(info.filePath, new FileState(info));
        }
    }
    
    public void setResult(FileInfo info, boolean done, long currentLength) {
        if(info == null || info.filePath == null) {
            return;
        }
        FileState state = results.get(info.filePath);
        if(state != null) {
            state.done = done;
            state.currentLength = currentLength;

            
            FileInfo fileInfo = state.info.parent;
            while (fileInfo != null) {
                FileState parentState = results.get(fileInfo.filePath);
                Log.e(TAG, "setResult：" + fileInfo.fileName);
                if(parentState != null) {
                    // An ancestor's done flag only ever moves to true, and a not-done update never
                    // clears it. Example: finishing /a/b/c marks registered /a/b and /a done, even
                    // while their other children are still unfinished.
                    if(done) {
                        parentState.done = true;
                    }
                }                
                fileInfo = fileInfo.parent;
            }
        }
    }
}
