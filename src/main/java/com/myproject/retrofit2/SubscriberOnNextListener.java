package com.myproject.retrofit2;

/**
 * The screen's callbacks for one server call, both on the main thread.
 */
public interface SubscriberOnNextListener<T> {
	void onNext(T t);

	void onError(String msg);
}
