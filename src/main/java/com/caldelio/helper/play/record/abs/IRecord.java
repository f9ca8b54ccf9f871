/*
 * Contract for ending, caching, uploading, changing and paging a record of type T. Four of its
 * five calls report completion through a LoadingOverListener.
 */
package com.caldelio.helper.play.record.abs;

import app.callback2.LoadingOverListener;

public interface IRecord<T> {
	public abstract void over(LoadingOverListener loadingOverListener,T data ,String[] tip);
	public abstract void cache(T data );
	public abstract void upload(LoadingOverListener loadingOverListener,T data);
	public abstract void change(LoadingOverListener loadingOverListener, String[] tip);
	public abstract void goPage(LoadingOverListener loadingOverListener, String[] tip);
}
