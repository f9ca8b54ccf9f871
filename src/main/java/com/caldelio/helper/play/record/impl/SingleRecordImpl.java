/*
 * Implements IRecord for single per-hole scores by handing each call to a
 * HoleSingleRecordPresenter obtained from newInstance on every call. change does nothing. over
 * takes one of two paths, depending on whether the presenter reports an upload manager, and logs
 * an event on both paths.
 */
package com.caldelio.helper.play.record.impl;

import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.play.record.abs.IRecord;
import com.caldelio.helper.play.record.action.HoleSingleRecordPresenter;

import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

public class SingleRecordImpl implements IRecord<ResultGroupScore> {
    @Override
    public void change(LoadingOverListener listener, String[] args) {

    }

    @Override
    public void goPage(LoadingOverListener listener, String[] args) {
        HoleSingleRecordPresenter.newInstance().doIntent();
    }

    @Override
    public void cache(ResultGroupScore t) {
        HoleSingleRecordPresenter.newInstance().cache(t);
    }

    @Override
    public void over(LoadingOverListener listener, ResultGroupScore data, String[] args) {
        HoleSingleRecordPresenter presenter = HoleSingleRecordPresenter.newInstance();
        // With an upload manager present, a non-null score is cached first and then
        // endMatchWithQueue runs. Without one, the presenter is marked over via setOver and the
        // score, which may be null, goes straight to upLoadScore.
        if (presenter.getUploadManager() != null) {
            if (data != null) {
                presenter.cache(data);
            }
            presenter.endMatchWithQueue();
        } else {
            presenter.setOver().upLoadScore(data);
        }
        ActionRegistry.getEventLogAction().getMessage(SmartHelperApplication.getAppContext(), null, "2012.001.4");
    }

    @Override
    public void upload(LoadingOverListener listener, ResultGroupScore data) {
        HoleSingleRecordPresenter presenter = HoleSingleRecordPresenter.newInstance();
        // upload() is called on the presenter before upLoadScore, and upLoadScore is invoked on
        // the object that upload() returns.
        presenter.upload().upLoadScore(data);
    }
}
