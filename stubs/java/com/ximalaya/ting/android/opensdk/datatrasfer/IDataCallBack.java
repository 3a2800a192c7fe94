package com.ximalaya.ting.android.opensdk.datatrasfer;

/**
 * Stand-in for the track-list SDK's callback (not served by any registry here): the reply or an
 * error, on the main thread.
 */
public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
