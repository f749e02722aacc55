/*
 * Untyped callback pair: onSuccess receives any Object, which the implementer must cast, and
 * onFail carries nothing.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;

/**
 * 用于返回是String 或者是某个bean对象
 */
public interface ObjectView extends BaseView {

    void onSuccess(Object o);


    void onFail();
}
