/*
 * Ties an MVP presenter to a BaseActivity subclass. createPresenter runs after BaseActivity's
 * onCreate, and the presenter attaches through an unchecked cast to V. It detaches after
 * BaseActivity's onDestroy.
 */
package com.caldelio.helper.config;

import android.os.Bundle;

import com.caldelio.Smarthelper.config.BaseActivity;

import mvp.AbstractMvpPresenter;

public abstract class FrameBaseActivity<V, P extends AbstractMvpPresenter<V>> extends BaseActivity {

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
