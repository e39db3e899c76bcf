package com.ralnolix.base.base;

import com.uber.autodispose.AutoDisposeConverter;

public interface BaseView {
    /** Binds a subscription to the view's lifecycle. */
    <T> AutoDisposeConverter<T> bindAutoDispose();

    void onError(Throwable throwable);
}
