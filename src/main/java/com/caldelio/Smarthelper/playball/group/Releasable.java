package com.caldelio.Smarthelper.playball.group;

/**
 * 可释放资源的组件接口。
 */
public interface Releasable {
    /** 释放资源 */
    void release();
}
