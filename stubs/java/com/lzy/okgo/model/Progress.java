/* Stand-in for OkGo 3 (com.lzy.okgo): the progress of a download. */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;
}
