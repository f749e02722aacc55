/*
 * Subscriber that asks for unbounded items, passes each item to onSuccess and any error to
 * onFailure, and logs both under the tag okhttp; completion does nothing.
 */
package com.zaldatia.kkl.net;

import android.util.Log;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public abstract class ApiSubscriberCallBack<T> implements Subscriber<T> {

    private T lastValue;

    @Override

    public void onSubscribe(Subscription s) {

        // Long.MAX_VALUE means unbounded demand, so the source never waits for further request
        // calls.
        s.request(Long.MAX_VALUE);

    }
    @Override
    public void onNext(T t) {

        Log.v("okhttp","onNext");
        onSuccess(t);

    }

    @Override
    public void onError(Throwable t) {
        Log.v("okhttp","error");
        onFailure(t);

    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable t);
}
