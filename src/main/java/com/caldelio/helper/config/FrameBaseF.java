/*
 * Ties an MVP presenter to a BaseF fragment. It is created and attached in onCreate, before
 * onActivityCreated loads vooCache and player, and detached after onDestroy.
 */
package com.caldelio.helper.config;

import android.os.Bundle;

import mvp.AbstractMvpPresenter;

public abstract class FrameBaseF<V, P extends AbstractMvpPresenter<V>> extends BaseF {

    public P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView((V) this);
    }

    public abstract P createPresenter();


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dettachView();
    }
}
