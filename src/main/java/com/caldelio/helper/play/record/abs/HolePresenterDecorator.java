/*
 * Wraps another BaseHolePresenter and forwards pre, next and current to it unchanged. Its load and
 * start do nothing and are not passed on to the wrapped presenter.
 */
package com.caldelio.helper.play.record.abs;

/**
 * 装饰者模式
 *
 * @param <V>
 */
public class HolePresenterDecorator<V> extends BaseHolePresenter<V> {

	private BaseHolePresenter baseHolePresenter;
	public HolePresenterDecorator(BaseHolePresenter baseHolePresenter) {
		this.baseHolePresenter = baseHolePresenter;
	}

	@Override
	public void load() {
	}

	@Override
	public void start() {
	}

	@Override
	public void pre() {
		baseHolePresenter.pre();
	}

	@Override
	public void next() {
		baseHolePresenter.next();
	}

	@Override
	public void current(int holeIndex) {
		baseHolePresenter.current(holeIndex);
	}

}
