/*
 * The kinds of file that FileAdapter maps to row icons.
 */
package com.ixvatia.fragment.adapter;

public enum FileCategory {
    Music,
    Video,
    Picture,
    Doc,
    Apk,
    Other,
    Albums,
    PicBack,
    FileDir
}
