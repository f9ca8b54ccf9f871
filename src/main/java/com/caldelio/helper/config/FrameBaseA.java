/*
 * Ties an MVP presenter to a BaseA activity. The presenter is created and attached in onCreate
 * after BaseA's setup, and detached in onDestroy after BaseA's teardown. The cast to V is
 * unchecked, so a subclass must implement V.
 */
package com.caldelio.helper.config;

import android.os.Bundle;

import mvp.AbstractMvpPresenter;

public abstract class FrameBaseA<V, P extends AbstractMvpPresenter<V>> extends BaseA {

    protected P mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
    }

    public abstract P createPresenter();


    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.dettachView();
    }
}
