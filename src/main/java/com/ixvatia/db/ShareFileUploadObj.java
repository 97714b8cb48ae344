package com.ixvatia.db;

/**
 * A sent file's upload record; FileTransferThread.shareFileUploadObj takes it, and nothing creates one yet.
 */
public class ShareFileUploadObj {
}
