package com.ralsalor.http;

/**
 * 网络访问回调
 *
 */
public abstract class Callback<T> {

    /**
     * 网络访问回调，可以从此接口拿到网络访问结果的原因
     *
     * @param response 结果
     */
    protected void onResponse(Response<T> response) {
    }

    /**
     * 拿到数据
     */
    protected abstract void onSuccess(T data);

    /**
     * 网络访问失败
     */
    protected abstract void onFailure(Throwable cause);
}
