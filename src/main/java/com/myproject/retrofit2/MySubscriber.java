/*
 * Bridges RxJava to the screens: each value goes straight to the listener's onNext, and any error
 * is turned into one readable message passed to onError.
 */
package com.myproject.retrofit2;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Hands the server's reply (the raw JSON text) to the listener, and any failure as a readable message.
 */
public class MySubscriber<T> extends Subscriber<T> {
	private SubscriberOnNextListener<T> listener;

	public MySubscriber(SubscriberOnNextListener<T> listener, Context context) {
		this.listener = listener;
	}

	@Override
	public void onNext(T t) {
		listener.onNext(t);
	}

	@Override
	public void onError(Throwable e) {
		String msg;
		// Order matters: SocketTimeoutException is an IOException, so it is tested before the
		// general network case to get the timeout text; an HttpException carries the status, so a
		// 500 reply gives 服务器错误 (HTTP 500).
		if (e instanceof HttpException) {
			msg = "服务器错误 (HTTP " + ((HttpException) e).code() + ")";
		} else if (e instanceof SocketTimeoutException) {
			msg = "网络连接超时 (timeout)";
		} else if (e instanceof IOException) {
			msg = "网络连接失败 (network error): " + e.getMessage();
		} else {
			msg = "请求失败 (error): " + e;
		}
		listener.onError(msg);
	}

	/**
	 * Nothing to do on completion; the single reply has already gone through onNext.
	 */
	@Override
	public void onCompleted() {
	}
}
