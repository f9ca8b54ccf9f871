/*
 * A base activity that adds one shared loading dialog to BaseA.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail;

import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.helper.config.BaseA;

/**
 * 动态详情、举报、直播球员页的基类：BaseA 加一个加载框
 */
public abstract class BBSDetailBaseA extends BaseA {

    public LoadingDialog mDialog;

    /**
     * Each call builds and shows a fresh dialog and stores it in mDialog, so mDialog always refers
     * to the one shown last.
     */
    public void loadDialog() {
        mDialog = new LoadingDialog(this);
        mDialog.show();
    }
}
