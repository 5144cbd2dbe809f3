/*
 * Stand-in for RxLife (rxlife-rxjava3)'s com.rxjava.rxlife.RxConverter: the converter that
 * Observable.to(...) takes (only the Observable side is used).
 */
package com.rxjava.rxlife;

import io.reactivex.rxjava3.core.ObservableConverter;

public interface RxConverter<T> extends ObservableConverter<T, ObservableLife<T>> {
}
